/*
 * Drives the launcher screen against the test server under different device IDs. A known ID
 * reaches the screen for its role. An ID the server does not know keeps Login open until a long
 * press on the logo retries. An unpaid restaurant sends the user to NoService. Each test starts
 * from the reset, paid server that Prueba prepares.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import pe.telbelix.restaurante.ACTIVITIES.Cocina;
import pe.telbelix.restaurante.ACTIVITIES.Login;
import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.ACTIVITIES.NoService;
import pe.telbelix.restaurante.UTILS.Usuario;

public class LoginTest extends Prueba {

    @Test
    public void abreLaPantallaDeCadaRol() throws Exception {
        Activity login = lanzar(MESERO);
        assertTrue(login instanceof Login);
        // lanzar stores MESERO as ANDROID_ID, and the label shows it after two spaces, so the text
        // is compared exactly.
        assertEquals("UUID:  " + MESERO, texto(login.getWindow().getDecorView(), R.id.tv_uuid_device));
        Activity mesas = siguiente();
        assertTrue(mesas instanceof MainActivity);
        assertEquals("Restaurante de prueba", mesas.getTitle().toString());
        // iniciarSesion relaunches Login with the kitchen ID, and Usuario is a single shared
        // instance, so keyRol reflects this last login.
        assertTrue(iniciarSesion(COCINA) instanceof Cocina);
        assertEquals("cocina", Usuario.getInstance().keyRol);
    }

    @Test
    public void dispositivoNuevoSeQuedaYReintentaConPulsacionLarga() throws Exception {
        Activity login = lanzar("0000000000000000");
        // The sleep lets the login reply arrive off the main thread; idling the looper then
        // delivers it, so the null check below sees the outcome and not a pending request.
        Thread.sleep(300);
        shadowOf(login.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(!login.isFinishing());

        // The retry is expected to read ANDROID_ID again, so switching it to a known waiter ID
        // before the long press lets the second attempt succeed.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, MESERO);
        login.findViewById(R.id.img_logo_login).performLongClick();
        assertTrue(siguiente() instanceof MainActivity);
    }

    @Test
    public void restauranteSinPagarAbreNoService() throws Exception {
        // Overrides the setPagado(true) that Prueba applies before every test.
        servidor.setPagado(false);
        Activity login = lanzar(CAJA);
        assertTrue(siguiente() instanceof NoService);
        // Login finishes itself, so it is not left underneath NoService.
        assertTrue(login.isFinishing());
    }
}
