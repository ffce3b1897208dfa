package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.UTILS.AppPreferences;

public class ImpresoraTest extends Prueba {

    private static ListView dispositivos() throws Exception {
        NavigationView menu = iniciarSesion(MESERO).findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(R.id.nav_printer, 0);
        return siguiente().findViewById(R.id.paired_devices);
    }

    @Test
    public void sinDispositivosApareadosLaFilaUnicaSeRechaza() throws Exception {
        ListView lista = dispositivos();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("No existen dispositivos apareados.", texto(fila(lista, 0), R.id.tv_device_bluetooth));
        tocar(lista, fila(lista, 0), 0);
        assertEquals("Dispositivo no disponible", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elegirUnaImpresoraGuardaYDevuelveSuDireccion() throws Exception {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora cocina");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        ListView lista = dispositivos();
        Activity actividad = (Activity) lista.getContext();
        assertEquals("Impresora cocina", texto(fila(lista, 0), R.id.tv_device_bluetooth));
        tocar(lista, fila(lista, 0), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:55", new AppPreferences(app()).getPrinterBluetoth());
        assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(actividad).getResultIntent().getStringExtra("DeviceAddress"));
        assertTrue(actividad.isFinishing());
    }
}
