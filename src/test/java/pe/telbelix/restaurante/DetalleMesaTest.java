/*
 * Covers the table detail screen reached by tapping Mesa 1. CAJA may remove lines and cancel the
 * table, each after a popup that insists on a reason. MESERO gets a toast instead and has no pay
 * or cancel options. Every change is checked both on screen and against the server through api
 * calls.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.ACTIVITIES.NuevoPedido;
import pe.telbelix.restaurante.ACTIVITIES.Venta;

public class DetalleMesaTest extends Prueba {

    /** Entra con ese dispositivo y toca la Mesa 1, como lo haria el usuario. */
    static Activity abrirMesa1(String uuid) throws Exception {
        // Mesa 1 is taken to be the first row of the table list.
        AbsListView lista = mesas(iniciarSesion(uuid));
        tocar(lista, fila(lista, 0), 0);
        return siguiente();
    }

    private static ListView lineas(Activity detalle, int cuantas) throws InterruptedException {
        ListView lista = detalle.findViewById(R.id.lv_detalle_mesa_pedido);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == cuantas);
        return lista;
    }

    /** Pulsa Aceptar en el popup de la razon, primero en blanco y luego con texto. */
    private static void razon(String texto) {
        // The blank attempt must be refused and must keep the popup open before the reason is
        // typed and accepted.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_accept).performClick();
        assertEquals("Debe ingresar una razon", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.et_popup_text)).setText(texto);
        popup.getContentView().findViewById(R.id.popup_accept).performClick();
    }

    @Test
    public void cajaQuitaUnaLineaYCancelaLaMesaConRazon() throws Exception {
        api("api/mesa/1/add", "productos", "[\"3\",\"5\",\"7\"]", "idDevice", "12");
        Activity detalle = abrirMesa1(CAJA);
        ListView lista = lineas(detalle, 3);
        long hilos = hilosVolley();
        assertEquals("Mesa 1", texto(detalle.getWindow().getDecorView(), R.id.tv_detalle_numero_mesa));
        // Products 3, 5 and 7 total 29.50.
        assertEquals(String.format("%.2f", 29.5), texto(detalle.getWindow().getDecorView(), R.id.tv_detalle_mesa_total_consumo));
        View linea = fila(lista, 1);
        assertEquals("Chicha morada", texto(linea, R.id.tv_item_detalle_orden));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.fab_venta_pagar).getVisibility());

        // Removing Chicha morada lowers the server total from 29.50 to 25.50, so its price is
        // 4.00, and leaves two lines.
        linea.findViewById(R.id.delete).performClick();
        razon("Se equivoco de bebida");
        lineas(detalle, 2);
        assertEquals(25.5, api("api/mesa/1/check").getDouble("montototal"), 0.001);

        // Otro equipo ya quito esa linea: el servidor responde ERROR y la fila se queda.
        api("api/mesa/1/remove/" + api("api/mesa/1/show").getJSONArray("consumo").getJSONObject(0).getString("iddetallePedido"), "razon", "x");
        // The first row still shows a line the server no longer has.
        fila(lista, 0).findViewById(R.id.delete).performClick();
        razon("Duplicado");
        esperarToast("Ocurrio un error al procesar la informacion. Intentlo nuevamente");
        assertEquals(2, lista.getAdapter().getCount());

        shadowOf(detalle).clickMenuItem(R.id.menu_cancelar_mesa);
        razon("El cliente se fue");
        Activity main = siguiente();
        assertTrue(main instanceof MainActivity);
        // Cancelling returns to MainActivity and leaves the table with idPedido -1 on the server.
        assertEquals("-1", api("api/mesa/1/show").getJSONObject("mesa").getString("idPedido"));
        AbsListView mesas = mesas(main);
        tocar(mesas, fila(mesas, 0), 0);
        // With no order, the reopened detail screen hides the pay button.
        assertEquals(View.GONE, siguiente().findViewById(R.id.fab_venta_pagar).getVisibility());

        // The earlier detail screen is still alive, so its buttons can still open NuevoPedido and
        // Venta.
        detalle.findViewById(R.id.fab_detalleMesa).performClick();
        assertTrue(siguiente() instanceof NuevoPedido);
        detalle.findViewById(R.id.fab_venta_pagar).performClick();
        assertTrue(siguiente() instanceof Venta);
        assertEquals(hilos, hilosVolley());
    }

    @Test
    public void meseroNoQuitaNiCobra() throws Exception {
        api("api/mesa/1/add", "productos", "[\"3\"]", "idDevice", "12");
        Activity detalle = abrirMesa1(MESERO);
        fila(lineas(detalle, 1), 0).findViewById(R.id.delete).performClick();
        assertEquals("Solo CAJA puede realizar esta accion", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detalle.findViewById(R.id.fab_venta_pagar).getVisibility());
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(detalle, null).getMenu();
        detalle.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_cancelar_mesa).isVisible());
        // The refused removal left the server order untouched.
        assertEquals(1, api("api/mesa/1/show").getJSONArray("consumo").length());
    }
}
