package pe.telbelix.restaurante;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servidor.ServidorRestaurante;

/**
 * El arranque de la app en su anfitrion, Robolectric (no es una prueba): levanta el servidor de
 * reemplazo de stubs/, apunta la app a el, da al dispositivo emulado un ANDROID_ID que sus datos
 * conocen y abre la actividad lanzadora del manifest. Cuando el servidor responde, imprime la
 * pantalla que ve el usuario con sus textos visibles y la guarda en target/pantalla.png.
 * Se inicia con: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void iniciar() throws Exception {
        ServidorRestaurante servidor = new ServidorRestaurante();
        System.setProperty("restaurante.url", servidor.iniciar(0));
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60001");

        Activity pantalla = abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent siguiente = null;
        for (int i = 0; i < 500 && siguiente == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente == null) Thread.sleep(20);
        }
        if (siguiente != null) pantalla = abrir(siguiente);

        View raiz = pantalla.getWindow().getDecorView();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        imprimir(raiz);
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File png = new File("target/pantalla.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen: " + png.getAbsolutePath());
        servidor.detener();
    }

    private static Activity abrir(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static void imprimir(View vista) {
        if (!vista.isShown()) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
