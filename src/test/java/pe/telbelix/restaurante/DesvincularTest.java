/*
 * Walks the unlink flow for the MESERO device from the navigation menu. Ticking the checkbox shows
 * a five-character code, and the unlink button is enabled only while the verification field
 * matches that code exactly. After the server confirms, the app returns to Login, and a new login
 * for the same id is answered with NEW.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import pe.telbelix.restaurante.ACTIVITIES.Desvincular;
import pe.telbelix.restaurante.ACTIVITIES.Login;

public class DesvincularTest extends Prueba {

    @Test
    public void elCodigoHabilitaElBotonYElDispositivoQuedaDesvinculado() throws Exception {
        NavigationView menu = iniciarSesion(MESERO).findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(R.id.nav_desvincular, 0);
        Activity desvincular = siguiente();
        assertTrue(desvincular instanceof Desvincular);
        TextView codigo = desvincular.findViewById(R.id.tv_desvincular_code);
        EditText verificacion = desvincular.findViewById(R.id.tv_desvincular_verificacion);
        // Verification stays disabled until the checkbox is ticked.
        assertFalse(verificacion.isEnabled());

        desvincular.findViewById(R.id.cb_confirmacion).performClick();
        assertEquals(5, codigo.getText().length());
        // A partial entry keeps the button disabled; copying the shown code enables it.
        verificacion.setText("1");
        assertFalse(desvincular.findViewById(R.id.action_desvintular).isEnabled());
        verificacion.setText(codigo.getText());
        assertTrue(desvincular.findViewById(R.id.action_desvintular).isEnabled());

        desvincular.findViewById(R.id.action_desvintular).performClick();
        esperarToast("Dispositivo desvinculado");
        assertTrue(siguiente() instanceof Login);
        assertTrue(desvincular.isFinishing());
        assertEquals("NEW", api("api/login", "UUID", MESERO).getString("code"));
    }
}
