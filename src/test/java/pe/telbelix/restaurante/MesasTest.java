/*
 * Checks MainActivity's table list through the test server. It covers rows as the server sends
 * them and pull-to-refresh picking up an order placed from another device through api. It also
 * covers a closed till sending each role to its own screen, the side menu options allowed per
 * role, and the grid layout on tablets. Every check waits with esperar, because data arrives
 * asynchronously on the main looper.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.ACTIVITIES.CajaCerrada;
import pe.telbelix.restaurante.ACTIVITIES.CerrarCaja;
import pe.telbelix.restaurante.ACTIVITIES.Desvincular;
import pe.telbelix.restaurante.ACTIVITIES.DeviceListActivity;
import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.ACTIVITIES.Pago;

import com.baoyz.widget.PullRefreshLayout;

public class MesasTest extends Prueba {

    @Test
    public void listaLasMesasYRefrescaAlTirar() throws Exception {
        Activity main = iniciarSesion(MESERO);
        AbsListView lista = mesas(main);
        // fila renders the row through the adapter, so position 1 is the second table as the list
        // would draw it.
        View mesa2 = fila(lista, 1);
        assertEquals("Mesa 2", texto(mesa2, R.id.tv_numero_mesa));
        assertEquals("DISPONIBLE", texto(mesa2, R.id.tv_estado_mesa));

        // The helper device orders products 3 and 5; the expected total below, 14.5, is their
        // combined price on the server.
        api("api/mesa/2/add", "productos", "[\"3\",\"5\"]", "idDevice", "12");
        // The cast works because PullRefreshLayout extends SwipeRefreshLayout, whose listener
        // refrescar calls directly.
        refrescar((PullRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        // The refresh reply is asynchronous, so the wait is for both the full count of four and
        // the new state.
        esperar(() -> lista.getAdapter().getCount() == 4 && texto(fila(lista, 1), R.id.tv_estado_mesa).equals("OCUPADO"));
        // String.format uses the default locale, so 14.5 becomes 14.50 with that locale's decimal
        // separator.
        assertEquals(String.format("%.2f", 14.5), texto(fila(lista, 1), R.id.tv_list_mesa_monto_total));
    }

    @Test
    public void cajaCerradaLlevaACadaRolASuPantalla() throws Exception {
        Activity main = iniciarSesion(MESERO);
        // Waiting for the first load keeps the till closure below from racing the initial request.
        mesas(main);
        assertEquals("OK", api("api/caja/close", "idDevice", "12").getString("code"));
        refrescar((PullRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        Activity cerrada = siguiente();
        assertTrue(cerrada instanceof CajaCerrada);
        // From CajaCerrada, the role menu item is the way out to Desvincular.
        shadowOf(cerrada).clickMenuItem(R.id.menu_rol);
        assertTrue(siguiente() instanceof Desvincular);

        // With the till still closed, a cashier lands on CerrarCaja instead of the table list.
        assertTrue(iniciarSesion(CAJA) instanceof CerrarCaja);
    }

    @Test
    public void elMenuLateralAbreCadaOpcionSegunElRol() throws Exception {
        Activity main = iniciarSesion(MESERO);
        NavigationView menu = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the same handler as tapping the item; for a waiter the till
        // option only shows a toast.
        menu.getMenu().performIdentifierAction(R.id.nav_caja, 0);
        assertEquals("Esta funcionalidad esta disponible para CAJA", ShadowToast.getTextOfLatestToast());
        menu.getMenu().performIdentifierAction(R.id.nav_list_pay, 0);
        // Waiters get nothing from the payment list option, so no activity is queued.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        menu.getMenu().performIdentifierAction(R.id.nav_printer, 0);
        // getNextStartedActivity consumes the intent it returns, so each check sees only the
        // activity the previous action started.
        assertEquals(DeviceListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.nav_desvincular, 0);
        assertEquals(Desvincular.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A cashier's menu opens the till and payment screens that the waiter was denied.
        menu = iniciarSesion(CAJA).findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(R.id.nav_caja, 0);
        assertEquals(CerrarCaja.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.nav_list_pay, 0);
        assertEquals(Pago.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void enTabletLasMesasVanEnCuadricula() throws Exception {
        MainActivity main = (MainActivity) iniciarSesion(MESERO);
        assertTrue(main.isTablet);
        assertTrue(mesas(main) instanceof GridView);
        // root_gridview is read as a field of MainActivity, and its rows must still carry the
        // state label.
        assertNotNull(fila(main.root_gridview, 0).findViewById(R.id.tv_estado_mesa));
        assertTrue(iniciarSesion(COCINA).findViewById(R.id.list_items_cocina) instanceof GridView);
    }
}
