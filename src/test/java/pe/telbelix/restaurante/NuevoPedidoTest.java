/*
 * Covers the new-order screen opened from table 1's detail. A tap on a product adds one unit and
 * opening its swipe row removes one. An empty order is refused, and an expired token makes sending
 * fail without touching the server. The other test checks the product catalogue cache, which is
 * timestamped in Usuario.fecha and fetched again once it is older than an hour.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;

import com.daimajia.swipe.SwipeLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pe.telbelix.restaurante.ACTIVITIES.MainActivity;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.Usuario;

public class NuevoPedidoTest extends Prueba {

    /**
     * The detail screen's floating button starts the order screen, which siguiente then builds.
     */
    private static Activity abrirNuevoPedido() throws Exception {
        Activity detalle = DetalleMesaTest.abrirMesa1(MESERO);
        detalle.findViewById(R.id.fab_detalleMesa).performClick();
        return siguiente();
    }

    private static AbsListView productos(Activity pedido) throws InterruptedException {
        AbsListView lista = pedido.findViewById(R.id.lv_list_platillos);
        // The server catalogue holds three products; the adapter is null until they arrive.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        return lista;
    }

    @Test
    public void tocarSumaDeslizarRestaYSeEnviaElPedido() throws Exception {
        Activity pedido = abrirNuevoPedido();
        AbsListView lista = productos(pedido);
        Spinner meseros = pedido.findViewById(R.id.spinner2);
        // The waiter spinner fills from its own request, with two entries.
        esperar(() -> meseros.getAdapter() != null && meseros.getAdapter().getCount() == 2);
        assertEquals("Mesa 1", texto(pedido.getWindow().getDecorView(), R.id.tv_nuevo_pedido_numeroMesa));

        // Sending with no items is refused locally with a toast.
        pedido.findViewById(R.id.fabPedido).performClick();
        assertEquals("Debe realizar un pedido como minimo.", ShadowToast.getTextOfLatestToast());

        View lomo = fila(lista, 0);
        assertEquals("Lomo saltado", texto(lomo, R.id.tv_nuevo_pedido_item));
        // The counter is hidden while a product has zero units.
        assertEquals(View.GONE, lomo.findViewById(R.id.item_count_detalle_pedido).getVisibility());
        tocar(lista, lomo, 0);
        tocar(lista, lomo, 0);
        assertEquals(View.VISIBLE, lomo.findViewById(R.id.item_count_detalle_pedido).getVisibility());
        assertEquals("2", texto(lomo, R.id.item_count_detalle_pedido));
        SwipeLayout deslizar = lomo.findViewById(R.id.swipe);
        // open() fires the swipe listener, which takes one unit away: 2 becomes 1.
        deslizar.open();
        assertEquals("1", texto(lomo, R.id.item_count_detalle_pedido));
        // A freshly rendered row still shows 1, so the count lives in the adapter's data and not
        // only in the old view.
        View rehecha = fila(lista, 0);
        assertEquals(View.VISIBLE, rehecha.findViewById(R.id.item_count_detalle_pedido).getVisibility());
        assertEquals("1", texto(rehecha, R.id.item_count_detalle_pedido));

        View chicha = fila(lista, 1);
        tocar(lista, chicha, 1);
        SwipeLayout deslizarChicha = chicha.findViewById(R.id.swipe);
        // Two swipes from 1 end at 0 and not at -1, so the count has a floor of zero.
        deslizarChicha.open();
        deslizarChicha.open();
        assertEquals("0", texto(chicha, R.id.item_count_detalle_pedido));
        // This tap brings Chicha morada back to 1, leaving one unit of each product in the order.
        tocar(lista, chicha, 1);

        AppPreferences preferencias = new AppPreferences(app());
        String token = preferencias.getToken();
        // An invalid token makes the send fail; the server must still show no consumption for
        // table 1.
        preferencias.saveToken("caducado");
        pedido.findViewById(R.id.fabPedido).performClick();
        esperarToast("No se pudo enviar el pedido. Intentelo nuevamente");
        assertEquals(0, api("api/mesa/1/show").getJSONArray("consumo").length());

        // With the real token restored, the same order goes through and the app returns to the
        // table list.
        preferencias.saveToken(token);
        pedido.findViewById(R.id.fabPedido).performClick();
        esperarToast("Enviado pedido");
        assertTrue(siguiente() instanceof MainActivity);
        JSONArray consumo = api("api/mesa/1/show").getJSONArray("consumo");
        // Two units were ordered, so two consumption rows come back, in the order the items were
        // added.
        assertEquals(2, consumo.length());
        assertEquals("Lomo saltado", consumo.getJSONObject(0).getString("nombre_producto"));
        assertEquals("Chicha morada", consumo.getJSONObject(1).getString("nombre_producto"));
    }

    @Test
    public void elCatalogoSeGuardaUnaHoraYLuegoSePideOtraVez() throws Exception {
        Activity detalle = DetalleMesaTest.abrirMesa1(MESERO);
        // A timestamp ten minutes old is inside the hour, so opening the screen must not refetch
        // the catalogue, and fecha stays unchanged.
        String haceDiezMinutos = hace(10);
        Usuario.getInstance().fecha = haceDiezMinutos;
        detalle.findViewById(R.id.fab_detalleMesa).performClick();
        productos(siguiente());
        assertEquals(haceDiezMinutos, Usuario.getInstance().fecha);

        String haceDosHoras = hace(120);
        Usuario.getInstance().fecha = haceDosHoras;
        detalle.findViewById(R.id.fab_detalleMesa).performClick();
        productos(siguiente());
        // Two hours is past the hour, so a refetch replaces fecha once its asynchronous reply
        // arrives.
        esperar(() -> !haceDosHoras.equals(Usuario.getInstance().fecha));
        assertNotEquals(haceDosHoras, Usuario.getInstance().fecha);
    }

    private static String hace(int minutos) {
        // The pattern has no zone and uses local time; for example, 10 minutes subtracts 600000
        // ms. The long literal keeps the multiplication in long arithmetic.
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .format(new java.util.Date(new java.util.Date().getTime() - minutos * 60000L));
    }
}
