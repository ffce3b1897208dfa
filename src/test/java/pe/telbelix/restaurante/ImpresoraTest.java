/*
 * Tests the printer chooser reached from the MESERO navigation menu, which lists bonded Bluetooth
 * devices from Robolectric's shadow adapter. With no device bonded, a single placeholder row is
 * shown and tapping it is refused. With one bonded printer, a tap opens a dialog: its negative
 * button unbonds the printer, and its positive button stores the address and returns it as the
 * activity result.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
    public void desvinculaOEligeLaImpresoraYDevuelveSuDireccion() throws Exception {
        // Granted before the screen opens, so the screen may read bonded devices and their names.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A shadow device at a fixed address, bonded and registered as the adapter's only bonded
        // device.
        BluetoothDevice impresora = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora cocina");
        shadowOf(impresora).setCreatedBond(true);
        shadowOf(impresora).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        ListView lista = dispositivos();
        Activity actividad = (Activity) lista.getContext();
        assertEquals("Impresora cocina", texto(fila(lista, 0), R.id.tv_device_bluetooth));

        tocar(lista, fila(lista, 0), 0);
        // The negative button removes the bond and keeps the chooser open.
        elegir(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BluetoothDevice.BOND_NONE, impresora.getBondState());
        assertFalse(actividad.isFinishing());

        tocar(lista, fila(lista, 0), 0);
        // The positive button saves the address in AppPreferences, sets RESULT_OK with a
        // DeviceAddress extra, and finishes the activity.
        elegir(DialogInterface.BUTTON_POSITIVE);
        assertEquals("00:11:22:33:44:55", new AppPreferences(app()).getPrinterBluetoth());
        assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(actividad).getResultIntent().getStringExtra("DeviceAddress"));
        assertTrue(actividad.isFinishing());
    }

    private static void elegir(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // Runs any work posted by the click before the asserts read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
