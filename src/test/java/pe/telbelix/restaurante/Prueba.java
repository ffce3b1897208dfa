package pe.telbelix.restaurante;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorRestaurante;

/**
 * Base de las pruebas: un servidor de reemplazo por sandbox, al que apunta la app (restaurante.url
 * se fija antes de que cargue CONFIGURACION.API), vuelto a su estado inicial y marcado como pagado
 * antes de cada prueba.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
    protected static final String MESERO = "a1b2c3d4e5f60001";
    protected static final String CAJA = "a1b2c3d4e5f60003";
    protected static final String COCINA = "a1b2c3d4e5f60004";
    protected static final ServidorRestaurante servidor;
    private static final String url;
    private static String tokenAyudante;

    static {
        try {
            servidor = new ServidorRestaurante();
            url = servidor.iniciar(0);
            System.setProperty("restaurante.url", url);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void reiniciarServidor() throws Exception {
        servidor.reiniciar();
        servidor.setPagado(true);
        tokenAyudante = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Abre la actividad lanzadora del manifest en un dispositivo con ese ANDROID_ID. */
    protected static Activity lanzar(String uuid) throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, uuid);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return abrir(intent);
    }

    /** Inicia sesion desde Login y devuelve la pantalla que abre. */
    protected static Activity iniciarSesion(String uuid) throws Exception {
        lanzar(uuid);
        return siguiente();
    }

    protected static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Espera a que la app abra otra pantalla y la construye. */
    protected static Activity siguiente() throws Exception {
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return abrir(intent[0]);
    }

    /** Atiende el hilo principal (donde Volley entrega) hasta que se cumpla la condicion. */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("La condicion no se cumplio a tiempo");
    }

    protected static void esperarToast(String texto) throws InterruptedException {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hilos de red de Volley vivos; una cola que nadie detiene deja los suyos para siempre. */
    protected static long hilosVolley() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(h -> h.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** La lista de mesas de MainActivity, cuando ya muestra las cuatro del servidor. */
    protected static AbsListView mesas(Activity main) throws InterruptedException {
        AbsListView lista = main.findViewById(R.id.lv_mesas);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 4);
        return lista;
    }

    /** Una fila de la lista, como la dibuja su adapter. */
    protected static View fila(AbsListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    protected static void tocar(AbsListView lista, View fila, int posicion) {
        lista.performItemClick(fila, posicion, lista.getAdapter().getItemId(posicion));
    }

    /** Lo que hace el gesto de tirar hacia abajo: avisa a su OnRefreshListener. */
    protected static void refrescar(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        assertNotNull(listener);
        listener.onRefresh();
    }

    /** Prepara el estado del servidor como lo haria otro mesero (Bruno) desde su equipo. */
    protected static JSONObject api(String ruta, String... campos) throws Exception {
        if (tokenAyudante == null) tokenAyudante = post("api/login", "UUID=a1b2c3d4e5f60002", "").getString("token");
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(campos[i]).append('=')
                    .append(URLEncoder.encode(campos[i + 1], StandardCharsets.UTF_8));
        }
        return post(ruta, form.toString(), tokenAyudante);
    }

    private static JSONObject post(String ruta, String form, String token) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url + ruta).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("token", token);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
