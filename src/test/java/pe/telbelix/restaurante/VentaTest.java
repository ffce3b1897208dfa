/*
 * Covers payment from the cashier's side. Tables are chosen together in the list's multi-choice
 * mode or singly from a table's detail, then paid in Venta. The amounts across these tests fix the
 * server's prices: 5+5 gives 8, so product 5 costs 4. From the table test, 3+5 gives 14.5, so
 * product 3 costs 10.5, and here 3+7 gives 25.5, so product 7 costs 15. Results are checked
 * through the payment list the server returns to the helper device.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.ACTIVITIES.Venta;
import pe.telbelix.restaurante.UTILS.Usuario;

public class VentaTest extends Prueba {

    /**
     * The amount loads asynchronously, so the wait is for the two-decimal text in the default
     * locale.
     */
    private static String monto(Activity venta, double esperado) throws InterruptedException {
        String texto = String.format("%.2f", esperado);
        esperar(() -> texto.equals(texto(venta.getWindow().getDecorView(), R.id.tv_venta_monto)));
        return texto;
    }

    /**
     * A successful payment shows the toast, clears back to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes Venta.
     */
    private static void pagado(Activity venta) throws Exception {
        esperarToast("Pago registrado");
        Intent intent = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(venta.isFinishing());
    }

    @Test
    public void cobraMesasUnidasEnEfectivoYLasLibera() throws Exception {
        api("api/mesa/1/add", "productos", "[\"3\"]", "idDevice", "12");
        api("api/mesa/3/add", "productos", "[\"7\"]", "idDevice", "12");
        AbsListView lista = mesas(iniciarSesion(CAJA));
        // Positions 0 and 2 are tables 1 and 3; checking them opens the list's selection action
        // mode.
        lista.setItemChecked(0, true);
        lista.setItemChecked(2, true);
        // The action mode is read by reflection because the list does not expose it.
        ActionMode modo = ReflectionHelpers.getField(lista, "mChoiceActionMode");
        modo.getMenu().performIdentifierAction(R.id.payIds, 0);
        // The selected table ids are joined with commas in list order.
        assertEquals("1,3", Usuario.getInstance().idmesa);

        Activity venta = siguiente();
        assertTrue(venta instanceof Venta);
        monto(venta, 25.5);
        venta.findViewById(R.id.rb_venta_efectivo).performClick();
        venta.findViewById(R.id.btn_venta_pagar).performClick();
        pagado(venta);
        // This is the first payment since the server reset, so its id is "1".
        assertEquals("1", Usuario.getInstance().idPago);
        // idPedido -1 marks a table with no open order, so both joined tables are free again.
        assertEquals("-1", api("api/mesa/1/show").getJSONObject("mesa").getString("idPedido"));
        assertEquals("-1", api("api/mesa/3/show").getJSONObject("mesa").getString("idPedido"));
        JSONObject pago = api("api/lista/pago").getJSONArray("items").getJSONObject(0);
        assertEquals("EFECTIVO", pago.getString("tipo_pago"));
        assertEquals(25.5, pago.getDouble("monto"), 0.001);
    }

    @Test
    public void cadaSeleccionEmpiezaVacia() throws Exception {
        AbsListView lista = mesas(iniciarSesion(CAJA));
        lista.setItemChecked(0, true);
        lista.setItemChecked(2, true);
        ((ActionMode) ReflectionHelpers.getField(lista, "mChoiceActionMode")).finish();
        lista.setItemChecked(1, true);
        ((ActionMode) ReflectionHelpers.getField(lista, "mChoiceActionMode")).getMenu().performIdentifierAction(R.id.payIds, 0);
        assertEquals("2", Usuario.getInstance().idmesa);
    }

    @Test
    public void tarjetaExigeConfirmacion() throws Exception {
        // Two units of product 5 at 4 each give the 8 expected below.
        api("api/mesa/1/add", "productos", "[\"5\",\"5\"]", "idDevice", "12");
        Activity detalle = DetalleMesaTest.abrirMesa1(CAJA);
        detalle.findViewById(R.id.fab_venta_pagar).performClick();
        Activity venta = siguiente();
        monto(venta, 8);
        ((EditText) venta.findViewById(R.id.tv_venta_nombre)).setText("Juan Perez");
        venta.findViewById(R.id.rb_venta_tarjeta).performClick();
        venta.findViewById(R.id.btn_venta_pagar).performClick();
        // Paying by card without a confirmation code is refused before anything reaches the
        // server, so the payment list stays empty.
        assertEquals("Falta completar el campo Confirmacion", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api("api/lista/pago").getJSONArray("items").length());

        ((EditText) venta.findViewById(R.id.tv_venta_confirmacion)).setText("OP-4411");
        venta.findViewById(R.id.btn_venta_pagar).performClick();
        pagado(venta);
        JSONObject pago = api("api/lista/pago").getJSONArray("items").getJSONObject(0);
        assertEquals("TARJETA", pago.getString("tipo_pago"));
        assertEquals("OP-4411", pago.getString("confirmacion"));
        assertEquals("Juan Perez", pago.getString("nombre"));
    }
}
