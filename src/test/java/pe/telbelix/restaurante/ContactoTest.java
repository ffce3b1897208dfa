/*
 * Checks the contact form's validation order and its successful send, starting from the login
 * screen. Required fields are checked in form order, and the first missing one is named in a
 * toast. The @ rule on the email runs only once every required field is filled.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.ACTIVITIES.Contacto;

public class ContactoTest extends Prueba {

    private static void escribir(Activity contacto, int id, String texto) {
        ((EditText) contacto.findViewById(id)).setText(texto);
    }

    @Test
    public void nombraElPrimerCampoVacioYEnviaLaSolicitud() throws Exception {
        Activity login = lanzar("0000000000000000");
        login.findViewById(R.id.tv_enlace_contacto).performClick();
        Activity contacto = siguiente();
        assertTrue(contacto instanceof Contacto);
        Runnable enviar = () -> contacto.findViewById(R.id.btn_contacto_enviar).performClick();

        enviar.run();
        assertEquals("Falta completar el campo Nombre", ShadowToast.getTextOfLatestToast());
        escribir(contacto, R.id.tv_contacto_nombres, "Rosa Huaman");
        // Spaces alone count as empty, so Telefono is the field named next.
        escribir(contacto, R.id.tv_contacto_telefono, "   ");
        enviar.run();
        assertEquals("Falta completar el campo Telefono", ShadowToast.getTextOfLatestToast());
        escribir(contacto, R.id.tv_contacto_telefono, "987654321");
        // The email lacks @, yet the toast names Ciudad first, because every field is checked for
        // emptiness before the @ rule runs.
        escribir(contacto, R.id.tv_contacto_correo, "rosa.correo.pe");
        escribir(contacto, R.id.tv_contacto_razonsocial, "Polleria Rosa SAC");
        escribir(contacto, R.id.tv_contacto_ruc, "20111111111");
        escribir(contacto, R.id.tv_contacto_pais, "Peru");
        enviar.run();
        assertEquals("Falta completar el campo Ciudad", ShadowToast.getTextOfLatestToast());
        escribir(contacto, R.id.tv_contacto_ciudad, "Arequipa");
        enviar.run();
        assertEquals("El campo correo debe contener @", ShadowToast.getTextOfLatestToast());
        // Validation failures leave the form open; only a successful send closes it.
        assertFalse(contacto.isFinishing());

        escribir(contacto, R.id.tv_contacto_correo, "rosa@correo.pe");
        enviar.run();
        esperarToast("Se envio correctamente sus datos");
        assertTrue(contacto.isFinishing());
    }
}
