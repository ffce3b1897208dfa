/*
 * Checks RestaurantDriver, which keeps tables, categories and products from one JSON payload and
 * tracks orders per table. proccessData is static and a new RestaurantDriver then reads what it
 * stored, so the storage is shared by all instances. Data is written one key after another. A
 * payload missing products keeps the tables and categories already written and still throws. This
 * class does not extend Prueba, so no server is involved.
 */
package pe.telbelix.restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pe.telbelix.restaurante.DATA.mDetalleMesa;
import pe.telbelix.restaurante.UTILS.RestaurantDriver;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDriverTest {

    @Test
    public void guardaMesasYProductosYSumaLosPedidos() throws Exception {
        // Tables and products arrive as objects keyed by id, and the getters return them as arrays
        // in key order.
        RestaurantDriver.proccessData("{\"tables\":{\"1\":{\"idMesa\":\"1\",\"nombre\":\"Mesa 1\",\"created_at\":\"2026-12-01\","
                + "\"created_by\":\"1\",\"estado\":\"1\",\"idEmpresa\":\"1\",\"idPedido\":\"-1\"},\"2\":{\"idMesa\":\"2\",\"nombre\":\"Mesa 2\"}},"
                + "\"categories\":[{\"idCategoria\":\"1\"}],"
                + "\"products\":{\"3\":{\"nombre\":\"Lomo saltado\",\"precio\":10.5},\"5\":{\"nombre\":\"Chicha morada\",\"precio\":4}}}");
        RestaurantDriver driver = new RestaurantDriver();
        JSONArray mesas = driver.getListTables();
        assertEquals(2, mesas.length());
        assertEquals("Mesa 2", mesas.getJSONObject(1).getString("nombre"));
        assertEquals("Chicha morada", driver.getListProducts().getJSONObject(1).getString("nombre"));
        // Categories come back as the raw JSON text that was stored.
        assertEquals("[{\"idCategoria\":\"1\"}]", driver.getCategories());

        assertTrue(driver.checkTableIsFree("1"));
        // Each product id counts once, repeats included: 3, 3, 5 and then 5 give 10.5 + 10.5 + 4 +
        // 4 = 29.0.
        driver.addPedido("1", new JSONArray("[\"3\",\"3\",\"5\"]"));
        driver.addPedido("1", new JSONArray("[\"5\"]"));
        assertFalse(driver.checkTableIsFree("1"));
        assertTrue(driver.checkTableIsFree("2"));
        assertEquals(29.0, new JSONObject(driver.getTables()).getJSONObject("1").getDouble("montototal"), 0.001);

        // Como lo lee DetalleMesa.proccessList; la mesa guardada no trae capacidad.
        JSONObject detalle = driver.getDetallePedido("1");
        // The stored table lacks fields such as capacity, yet mDetalleMesa must still build from
        // it.
        mDetalleMesa mesa = mDetalleMesa.create(detalle.getJSONObject("mesa"), detalle.getJSONArray("consumo"));
        // One consumption row per ordered id, so four rows for the four ids.
        assertEquals(4, mesa.getConsumo().size());
        assertEquals("Lomo saltado", mesa.getConsumo().get(0).nombre_producto);
        // The price is read back as the text "10.5", not as a number.
        assertEquals("10.5", mesa.getConsumo().get(0).precio);
    }

    @Test
    public void sinProductosGuardaLoAnteriorYFallaAlLeerlos() throws Exception {
        try {
            RestaurantDriver.proccessData("{\"tables\":{\"4\":{\"idMesa\":\"4\"}},\"categories\":[]}");
            fail();
        } catch (JSONException esperado) {
            // products faltaba: mesas y categorias ya quedaron guardadas.
        }
        RestaurantDriver driver = new RestaurantDriver();
        assertEquals("4", driver.getListTables().getJSONObject(0).getString("idMesa"));
        try {
            // No products have been stored yet, so reading them throws instead of returning an
            // empty list.
            driver.getListProducts();
            fail();
        } catch (JSONException esperado) {
            // Aun no hay productos guardados.
        }
    }
}
