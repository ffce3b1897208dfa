/*
 * Drives the cash-register screens as the CAJA device. Server state is seeded through direct api
 * calls, and the screen is opened from the navigation menu. Assertions read view texts and then
 * query the server again. One flow covers the totals, a refused close while a table is unpaid, a
 * confirmed close and reopening; the other covers the payment list and one payment's detail.
 * Amounts are compared through String.format so they match the app's locale-dependent formatting.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pe.telbelix.restaurante.ACTIVITIES.CerrarCaja;
import pe.telbelix.restaurante.ACTIVITIES.DetallePago;
import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.ACTIVITIES.Pago;
import pe.telbelix.restaurante.UTILS.Usuario;

public class CajaTest extends Prueba {

    /**
     * Signs in as CAJA, fires the menu item as if it were picked from the drawer, and returns the
     * activity this started.
     */
    private static Activity desdeMenu(int opcion) throws Exception {
        NavigationView menu = iniciarSesion(CAJA).findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(opcion, 0);
        return siguiente();
    }

    private static void pagar(String mesa, String producto, String nombre, String tipo, String confirmacion) throws Exception {
        // The product list is a JSON array written as a string: producto "3" becomes ["3"].
        api("api/mesa/" + mesa + "/add", "productos", "[\"" + producto + "\"]", "idDevice", "12");
        // In these payments the RUC is always blank and the device id is always "12".
        api("api/mesa/" + mesa + "/pay", "nombre", nombre, "ruc", "", "tipo_pago", tipo, "confirmacion", confirmacion, "idDevice", "12");
    }

    /** Pulsa "Si" en el ultimo dialogo que mostro la pantalla. */
    private static void confirmar(String mensaje) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(mensaje, ((android.widget.TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void muestraTotalesCierraPorSusReglasYVuelveAAbrir() throws Exception {
        // Table 1 gets product 3, paid in cash. Table 2 gets product 5 and stays unpaid, which
        // makes the first close below fail.
        pagar("1", "3", "", "EFECTIVO", "");
        api("api/mesa/2/add", "productos", "[\"5\"]", "idDevice", "12");
        Activity caja = desdeMenu(R.id.nav_caja);
        assertTrue(caja instanceof CerrarCaja);
        // The 10.50 total and 10.50 cash come from table 1 alone. The unpaid table 2 order is not
        // counted, and nothing was paid by card.
        esperar(() -> texto(caja.getWindow().getDecorView(), R.id.tv_caja_total).equals(String.format("%.2f", 10.5)));
        assertEquals(String.format("%.2f", 10.5), texto(caja.getWindow().getDecorView(), R.id.tv_caja_efectivo));
        assertEquals(String.format("%.2f", 0.0), texto(caja.getWindow().getDecorView(), R.id.tv_caja_tarjeta));
        assertEquals(View.VISIBLE, caja.findViewById(R.id.btn_caja_close).getVisibility());
        assertEquals(View.GONE, caja.findViewById(R.id.btn_caja_open).getVisibility());
        // Thread count taken once the screen has loaded. The last line checks that the whole
        // close-and-reopen flow left it unchanged.
        long hilos = hilosVolley();

        caja.findViewById(R.id.btn_caja_close).performClick();
        confirmar("¿Esta seguro de cerrar caja?");
        // First attempt: the server refuses because table 2 is still open.
        esperarToast("Existen mesas sin cobrar.");

        // Paying table 2 by card removes the only unpaid table, so the second attempt reaches the
        // final confirmation.
        api("api/mesa/2/pay", "nombre", "", "ruc", "", "tipo_pago", "TARJETA", "confirmacion", "X1", "idDevice", "12");
        caja.findViewById(R.id.btn_caja_close).performClick();
        confirmar("¿Esta seguro de cerrar caja?");
        // The second dialog appears only after the server replies, so the test waits for its text;
        // confirmar alone would pick up the earlier dialog.
        esperar(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Todos"));
        confirmar("Todos los pedidos se completaran como atendidos. ¿Esta seguro de realizar esta acción?");
        esperarToast("Solicitud enviada satisfactoriamente");
        assertEquals("CLOSE", Usuario.getInstance().caja);

        // Closing starts CerrarCaja again, which shows the open button once the state has loaded.
        Activity cerrada = siguiente();
        assertTrue(cerrada instanceof CerrarCaja);
        esperar(() -> cerrada.findViewById(R.id.btn_caja_open).getVisibility() == View.VISIBLE);
        // The server reports CLOSE until the open button is pressed, and OK afterwards.
        assertEquals("CLOSE", api("api/check", "idDevice", "12").getString("code"));
        cerrada.findViewById(R.id.btn_caja_open).performClick();
        assertTrue(siguiente() instanceof MainActivity);
        assertEquals("OK", api("api/check", "idDevice", "12").getString("code"));
        assertEquals(hilos, hilosVolley());
    }

    @Test
    public void listaLosPagosYSuDetalle() throws Exception {
        // Table 1: product 3, paid by card with confirmation OP-77 and no name. Table 2: products
        // 5, 5 and 7, paid in cash by Luis.
        pagar("1", "3", "", "TARJETA", "OP-77");
        api("api/mesa/2/add", "productos", "[\"5\",\"5\",\"7\"]", "idDevice", "12");
        api("api/mesa/2/pay", "nombre", "Luis", "ruc", "20123456789", "tipo_pago", "EFECTIVO", "confirmacion", "", "idDevice", "12");
        Activity caja = desdeMenu(R.id.nav_caja);
        caja.findViewById(R.id.btn_caja_pagos).performClick();
        Activity pagos = siguiente();
        assertTrue(pagos instanceof Pago);
        ListView lista = pagos.findViewById(R.id.list_pago);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        View anonimo = fila(lista, 0);
        // A blank name is listed as ANONIMO.
        assertEquals("ANONIMO", texto(anonimo, R.id.tv_pago_nombre));
        assertEquals("OP-77", texto(anonimo, R.id.tv_pago_confirmacion));
        assertEquals("TARJETA", texto(anonimo, R.id.tv_pago_tipo_pago));
        View luis = fila(lista, 1);
        assertEquals("Luis", texto(luis, R.id.tv_pago_nombre));
        // The amount is split into integer and decimal parts. The totals in these tests imply
        // these prices: product 3 at 10.50 (the cash total above), product 5 at 4.00 and product 7
        // at 15.00 (from the 29.50 and 25.50 totals in DetalleMesaTest). So Luis pays 4.00 + 4.00
        // + 15.00 = 23.00.
        assertEquals("23", texto(luis, R.id.tv_pago_monto));
        assertEquals(".00", texto(luis, R.id.tv_pago_monto_decimal));
        assertEquals("", texto(luis, R.id.tv_pago_confirmacion));

        tocar(lista, luis, 1);
        Activity detalle = siguiente();
        assertTrue(detalle instanceof DetallePago);
        ListView productos = detalle.findViewById(R.id.list_detalle_pago);
        // Three products but only two lines, because the two units of product 5 share one line
        // with count 2.
        esperar(() -> productos.getAdapter() != null && productos.getAdapter().getCount() == 2);
        assertEquals("2", texto(fila(productos, 0), R.id.tv_detalle_pago_count));
        assertEquals("Chicha morada", texto(fila(productos, 0), R.id.tv_detalle_pago_item));
        assertEquals("Luis", texto(detalle.getWindow().getDecorView(), R.id.tv_detalle_pago_nombre));
    }
}
