/*
 * Exercises the kitchen screen as the COCINA device. Orders seeded through api calls appear as one
 * row per product, with the pending quantity summed across orders and tables. One test picks how
 * many units of a row to mark ready, sends them, and checks that a pull-to-refresh brings in a new
 * order. The other forces the register closed on the server and checks that the next send
 * redirects to CajaCerrada. Rows are found by scanning the adapter rather than by position.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.ACTIVITIES.CajaCerrada;
import pe.telbelix.restaurante.ACTIVITIES.Cocina;
import pe.telbelix.restaurante.ACTIVITIES.Desvincular;

public class CocinaTest extends Prueba {

    /** Espera a que la lista muestre ese producto con esa cantidad pendiente. */
    private static AbsListView pendientes(Activity cocina, String nombre, String cantidad) throws InterruptedException {
        AbsListView lista = cocina.findViewById(R.id.list_items_cocina);
        esperar(() -> {
            // The adapter is null-checked on every pass because it may not be attached yet when
            // the wait begins. Any row may match.
            for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
                View f = fila(lista, i);
                if (texto(f, R.id.tv_cocina_item).equals(nombre) && texto(f, R.id.tv_cocina_item_cant).equals(cantidad)) return true;
            }
            return false;
        });
        return lista;
    }

    @Test
    public void eligeDeUnoAlTotalYMarcaListos() throws Exception {
        // Products 3, 3, 5, 3 give two rows: Lomo saltado with 3 pending and Chicha morada with 1.
        api("api/mesa/1/add", "productos", "[\"3\",\"3\",\"5\",\"3\"]", "idDevice", "12");
        Activity cocina = iniciarSesion(COCINA);
        assertTrue(cocina instanceof Cocina);
        AbsListView lista = pendientes(cocina, "Lomo saltado", "3");
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Chicha morada", texto(fila(lista, 1), R.id.tv_cocina_item));
        long hilos = hilosVolley();

        View lomo = fila(lista, 0);
        View controles = lomo.findViewById(R.id.ib_cocina_more_item);
        // The count controls stay hidden until the row is tapped.
        assertEquals(false, controles.isShown());
        tocar(lista, lomo, 0);
        assertEquals(View.VISIBLE, ((View) controles.getParent()).getVisibility());
        // The chosen count starts at 1 and is shown with two digits.
        assertEquals("01", texto(lomo, R.id.tv_cocina_count_item));
        // The count is capped at the 3 pending: presses give 02, 03, 03. Pressing less three times
        // then gives 02, 01, 01, so it never drops below 1.
        for (int i = 0; i < 3; i++) controles.performClick();
        assertEquals("03", texto(lomo, R.id.tv_cocina_count_item));
        for (int i = 0; i < 3; i++) lomo.findViewById(R.id.ib_cocina_less_item).performClick();
        assertEquals("01", texto(lomo, R.id.tv_cocina_count_item));
        // One more press sets the count to 2, so 2 units go out and Lomo saltado drops from 3 to 1
        // pending.
        controles.performClick();
        lomo.findViewById(R.id.btn_cocina_enviar_pedido).performClick();
        assertEquals("Enviando 2 pedidos listos.", ShadowToast.getTextOfLatestToast());
        pendientes(cocina, "Lomo saltado", "1");

        // A new order from table 2 joins the same row: 1 left + 1 new = 2 after the refresh.
        api("api/mesa/2/add", "productos", "[\"3\"]", "idDevice", "12");
        refrescar((SwipeRefreshLayout) cocina.findViewById(R.id.swipe_container_cocina));
        pendientes(cocina, "Lomo saltado", "2");
        assertEquals(hilos, hilosVolley());
    }

    @Test
    public void cajaCerradaLlevaACajaCerradaYElMenuADesvincular() throws Exception {
        api("api/mesa/1/add", "productos", "[\"7\"]", "idDevice", "12");
        Activity cocina = iniciarSesion(COCINA);
        AbsListView lista = pendientes(cocina, "Ceviche", "1");
        shadowOf(cocina).clickMenuItem(R.id.menu_rol);
        assertTrue(siguiente() instanceof Desvincular);

        // Table 1 is paid and the register is closed on the server while the screen still lists
        // its row. The following send is what discovers the closed register.
        api("api/mesa/1/pay", "nombre", "", "ruc", "", "tipo_pago", "EFECTIVO", "confirmacion", "", "idDevice", "12");
        assertEquals("OK", api("api/caja/close/force", "idDevice", "12").getString("code"));
        fila(lista, 0).findViewById(R.id.btn_cocina_enviar_pedido).performClick();
        assertTrue(siguiente() instanceof CajaCerrada);
        assertTrue(cocina.isFinishing());
    }
}
