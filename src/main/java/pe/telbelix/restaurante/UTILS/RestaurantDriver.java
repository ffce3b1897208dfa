/*
 * Keeps a local copy of restaurant data as three JSON strings in default shared preferences:
 * tables, categories and products. proccessData splits one JSON payload into these keys. addPedido
 * then appends product ids to a table's "pedido" array, recomputes its "montototal" from product
 * prices and writes the whole tables object back. getDetallePedido and checkTableIsFree read that
 * same tables object and look up product names and prices by id. Every reader parses the stored
 * string again on each call, so an empty stored value makes them throw JSONException.
 */
package pe.telbelix.restaurante.UTILS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDriver {

    private static String PREFERENCE_ALL_DATA = "PREFERENCE_ALL_DATA";
    private static String PREFERENCE_TABLES= "PREFERENCE_TABLES";
    private static String PREFERENCE_CATEGORIES= "PREFERENCE_CATEGORIES";
    private static String PREFERENCE_PRODUCTS= "PREFERENCE_PRODUCTS";
    private Context mContext = null;
    private SharedPreferences mSharedPrefs;
    private SharedPreferences.Editor mPrefsEditor;

    private static String TAG = "RESTAURANT DRIVER";
    public RestaurantDriver() {
        // The context comes from AppController, so a driver can be built without a caller's
        // context, which is how proccessData creates one.
        this.mContext = AppController.getInstance().getApplicationContext();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrefsEditor = mSharedPrefs.edit();
    }

    private void setTables(String text) {
        mPrefsEditor.putString(PREFERENCE_TABLES, text);
        mPrefsEditor.commit();
        mPrefsEditor.apply();
    }


    private void setCategories(String text) {
        mPrefsEditor.putString(PREFERENCE_CATEGORIES, text);
        mPrefsEditor.commit();
        mPrefsEditor.apply();
    }


    private void setProducts(String text) {
        mPrefsEditor.putString(PREFERENCE_PRODUCTS, text);
        mPrefsEditor.commit();
        mPrefsEditor.apply();
    }

    public String getTables() {
        return mSharedPrefs.getString(PREFERENCE_TABLES, "");
    }

    public String getCategories() {
        return mSharedPrefs.getString(PREFERENCE_CATEGORIES, "");
    }

    /**
     * All three keys must be present in data, because getString throws on a missing key. Any keys
     * written before that failure stay stored.
     */
    public static void proccessData(String data) throws JSONException {
        Log.i(TAG,"processData");
        RestaurantDriver driver  = new RestaurantDriver();

        JSONObject obj = new JSONObject(data);
        driver.setTables(obj.getString("tables"));
        driver.setCategories(obj.getString("categories"));
        driver.setProducts(obj.getString("products"));
    }

    public String getProducts() {
        return mSharedPrefs.getString(PREFERENCE_PRODUCTS, "");
    }

    public JSONArray getListProducts() throws JSONException {
        return JsonHelper.getKeysReturnArray(new JSONObject(getProducts()));
    }

    public JSONArray getListTables() throws JSONException {
        Log.i(TAG,"getListTables");
       return JsonHelper.getKeysReturnArray(new JSONObject(getTables()));
    }

    /**
     * Returns {"mesa": table object, "consumo": array}, with consumo left empty when the table has
     * no "pedido". getJSONObject throws if idMesa is not a key of the tables object.
     */
    public JSONObject getDetallePedido(String idMesa) throws JSONException {
        Log.i(TAG,"getDetallePedido: "+idMesa);
        JSONObject tableAll = new JSONObject(getTables());


        JSONObject detalle = new JSONObject();
        detalle.put("mesa",tableAll.getJSONObject(idMesa));
        detalle.put("consumo",new JSONArray());
        if(tableAll.getJSONObject(idMesa).has("pedido")) {
            detalle.put("consumo",getConsumoMesa(tableAll.getJSONObject(idMesa).getJSONArray("pedido")));
        }
        return detalle;

    }

    /**
     * Adds to any existing order rather than replacing it, and the total is recomputed over the
     * full array, earlier items included.
     */
    public void addPedido(String idMesa,JSONArray productos) throws JSONException {


        JSONObject tableAll = new JSONObject(getTables());
        if(!tableAll.getJSONObject(idMesa).has("pedido")) {
            tableAll.getJSONObject(idMesa).put("pedido",new JSONArray());
        }

        for (int i = 0 ; i<productos.length();i++) {
            tableAll.getJSONObject(idMesa).getJSONArray("pedido").put(productos.get(i));
        }

        JSONArray pedido = tableAll.getJSONObject(idMesa).getJSONArray("pedido");
        tableAll.getJSONObject(idMesa).put("montototal", calcTotalPedido(pedido));

        setTables(tableAll.toString());
    }

    /**
     * Adds "precio" once per entry, so a repeated id counts each time: pedido ["3","3","7"] with
     * prices 10.0 and 5.5 gives 10.0+10.0+5.5 = 25.5. An id that is missing from the products
     * object throws JSONException.
     */
    private double calcTotalPedido(JSONArray pedidos) throws JSONException {
        double monto_total = 0;


        JSONObject productos = new JSONObject(getProducts());
        for (int i = 0 ; i<pedidos.length();i++) {
            double precio = productos.getJSONObject(pedidos.getString(i)).getDouble("precio");
            monto_total+=precio;
        }

        return monto_total;

    }

    /**
     * Builds one line per ordered product id, using -1 for both order ids and the current time as
     * "fecha". The price is copied as a string.
     */
    private JSONArray getConsumoMesa(JSONArray pedidos) throws JSONException {
        Log.i(TAG,"getConsumoMesa:" + pedidos.toString());
        JSONArray consumo_mesa = new JSONArray();
        JSONObject products_list = new JSONObject(getProducts());

        for (int i = 0; i < pedidos.length(); i ++) {
            JSONObject consumo = new JSONObject();
            consumo.put("iddetallePedido", -1);
            consumo.put("idPedido", -1);
            consumo.put("idProducto", pedidos.getInt(i));
            consumo.put("nombre_producto", products_list.getJSONObject(pedidos.getString(i)).getString("nombre"));
            consumo.put("precio", products_list.getJSONObject(pedidos.getString(i)).getString("precio"));
            consumo.put("fecha", Util.getInstance().getTime());
            consumo_mesa.put(consumo);
        }

        return consumo_mesa;
    }

    /**
     * A table counts as occupied only when it has a "pedido" key, even an empty one. A parse
     * failure or an unknown id leaves the result true.
     */
    public boolean checkTableIsFree(String idMesa) {
        boolean free = true;
        try {
            JSONObject tableAll = new JSONObject(getTables());
            if (tableAll.getJSONObject(idMesa).has("pedido")) {
                free = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return free;
    }
}
