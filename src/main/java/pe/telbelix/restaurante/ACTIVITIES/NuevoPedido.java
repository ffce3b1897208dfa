/*
 * Builds a new order for the current table: it shows the product catalogue, counts units per
 * product, and posts the order to the server. On each start it reloads the waiter names into a
 * spinner. It reuses the cached Producto list when that list is non-empty and Util.calculateTime
 * between the stored fetch time and now is below 1, and otherwise fetches it again. A tap on a row
 * adds one unit to that product in detallePedido and a left swipe removes one; after each change
 * setPedido flattens the counts into productos, one id per unit. The floating button sends
 * productos only when it is non-empty, and the server's reply code decides which screen follows.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.Producto;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.RestaurantDriver;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;
import pe.telbelix.restaurante.UTILS.Util;

public class NuevoPedido extends CustomListGrid {

    /**
     * Holds Producto objects from the cached catalogue; list positions in getView and
     * onListItemClick index straight into it, so it must be the same list the adapter was built
     * over.
     */
    public ArrayList lista;
    private TextView nombreMesa;
    private ArrayAdapter<String> adapter;
    private AppPreferences app;
    private SwipeLayout swipeLayout;
    /**
     * Maps product id to units ordered. It is created once in onCreate, not in onStart, so counts
     * survive the activity going to the background and coming back.
     */
    private JSONObject detallePedido;

    /**
     * Flattened order derived from detallePedido by setPedido. It starts empty, so sendPedido
     * refuses to send until at least one unit is counted.
     */
    private JSONArray productos = new JSONArray();
    private ArrayAdapter<String> arraySPNMeseros;
    private ArrayList<String> listMeseros;
    private Spinner spnMeseros;
    /**
     * Keeps a reference to the WebView that buildHTML creates and loads.
     */
    private WebView webViewPrinting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_pedido);
        nombreMesa = (TextView) findViewById(R.id.tv_nuevo_pedido_numeroMesa);
        app = new AppPreferences(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts each new screen with no products counted.
        detallePedido = new JSONObject();
        listMeseros = new ArrayList<String>();
        spnMeseros = (Spinner) findViewById(R.id.spinner2);
        FloatingActionButton fab_venta= (FloatingActionButton) findViewById(R.id.fabPedido);
        // The button only sends; all counting happens through row taps and swipes.
        fab_venta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPedido();
            }
        });
        configList(findViewById(R.id.lv_list_platillos));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Waiters are requested on every start, not only the first, so the spinner reflects the
        // server's current list.
        getMeseros();
        // Empties the old rows before the list is rebuilt, either from cache or from the network.
        if(adapter != null){
            adapter.clear();
        }
        if(Producto.getInstance().products.size() > 0 ){
            Log.i("PRODUCTOS", " DIFERENTE NULL");
            Log.i("PRODUCTOS", Producto.getInstance().products.toString());
            // The cached catalogue is reused only while the time since the last fetch, as measured
            // by Util.calculateTime, is under 1; at 1 or more the products are fetched again.
            if(Util.calculateTime(Usuario.getInstance().fecha,Util.getInstance().getFecha())<1){
                Log.i("PRODUCTOS", "DENTRO DE RANGO DE HORA");
                listProductos();
            } else {
                Log.i("PRODUCTOS", "FUERA DEL RANGO DE HORA");
                getProductos();
            }
        } else {
            Log.i("PRODUCTOS", "MODELO NULL");
            // With no cached products there is nothing to show, so the catalogue is always
            // fetched.
            getProductos();
        }
    }

    public void getProductsOffline(){
        new RestaurantDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        super.onListItemClick(l,v,position,id);
        Log.i("ON CLICK LIST", "POSITION:"+position);
        // The count badge stays hidden until the row is first tapped or already has units in the
        // order.
        v.findViewById(R.id.item_count_detalle_pedido).setVisibility(View.VISIBLE);
        // Obtener el producto de la lista
        Producto p = (Producto) lista.get(position);
        // Obtener el ID del producto
        int cant = 0;
        // Example: tapping product "7" twice takes detallePedido from {} to {"7":1} to {"7":2},
        // and productos becomes ["7","7"].
        String idprod = p.idProducto;
        try {
            // Verificar si exite un objeto con el mismo ID para obtener la cantidad credia.
            if (detallePedido.has(idprod)) cant = detallePedido.getInt(idprod);
            // Seguimos incrementando.
            cant++;
            // Volvemos a guardar el objeto junto con la nueva cantidad.
            detallePedido.put(idprod, cant);
            // Seteamos el nuevo detalle del pedido.
            productos = setPedido(detallePedido);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Retornamos la nueva cantidad al adapter view
        ((TextView) v.findViewById(R.id.item_count_detalle_pedido)).setText(""+cant);
        Log.v("DETALLE PEDIDO==>",""+detallePedido.toString());
    }

    public void listProductos(){
        try{
            // Lista de productos
            lista = Producto.getInstance().getProducts();
            // Nombre de la mesa
            nombreMesa.setText(Usuario.getInstance().nombreMesa);
            // Cargar adapter con la lista de productos.
            adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, lista){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final Producto i = (Producto) lista.get(position);
                    // A fresh row is inflated on every call and convertView is ignored, so each
                    // scroll rebuilds the row and its badge is restored from detallePedido.
                    final View  v = View.inflate(getApplicationContext(), R.layout.item_list_nuevo_pedido, null);
                    ((TextView) v.findViewById(R.id.tv_nuevo_pedido_item)).setText(i.nombre);
                    ((TextView) v.findViewById(R.id.tv_nuevo_pedido_precio)).setText(String.format("%.2f", Double.parseDouble(i.precio)));
                    ((TextView) v.findViewById(R.id.tv_nuevo_pedido_count_item)).setText(i.cantidad);
                    ((TextView) v.findViewById(R.id.tv_nuevo_pedido_descripcion_item)).setText(i.descripcion);
                    // A rebuilt row shows the units already in the order, as the tapped row did.
                    if (detallePedido.has(i.idProducto)) {
                        v.findViewById(R.id.item_count_detalle_pedido).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.item_count_detalle_pedido)).setText(detallePedido.optString(i.idProducto));
                    }
                    // The field is overwritten by each row built; the listener below uses the
                    // captured row v and product i, not this field.
                    swipeLayout = ((SwipeLayout)  v.findViewById(R.id.swipe));
                    swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Left, v.findViewById(R.id.bottom_wrapper_left));
                    swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout layout) {
                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            Log.d("SWIPE" , "onOpen");
                            // Closing at once makes each full swipe act like a button press that
                            // removes one unit.
                            layout.close();
                            int cant = 0;
                            String idprod = i.idProducto;
                            try {
                                if (detallePedido.has(idprod)) {
                                    // Obtenemos la ultima cantidad guardada en el pedido.
                                    cant = detallePedido.getInt(idprod);
                                }
                                // Counts never go below zero. A swipe on a product that was never
                                // tapped still stores it with 0, and setPedido adds no entries for
                                // it.
                                if(--cant < 0){
                                    cant = 0;
                                }
                                detallePedido.put(idprod, cant);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // productos is rebuilt after every swipe so it always matches
                            // detallePedido.
                            productos = setPedido(detallePedido);
                            ((TextView) v.findViewById(R.id.item_count_detalle_pedido)).setText(""+cant);
                            Log.v("DETALLE PEDIDO==>",""+detallePedido.toString());
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {
                        }

                        @Override
                        public void onClose(SwipeLayout layout) {
                        }

                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                        }
                    });

                    return v;
                }
            };
            // Hands the new adapter to the base list view.
            updateAdapter(adapter);
        } catch (Exception es){es.getMessage();}
    }

    public void getProductos(){
        // Drops the old adapter until the response arrives; the back and destroy handlers check
        // for null before clearing.
        adapter = null;
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequestParams(Request.Method.GET, Configuracion.API_PRODUCTOS, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("VOLLEY", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Only a "code" of "OK" replaces the catalogue; any other code, or a
                            // parse error, leaves the screen as it was.
                            if(jo.getString("code").equals("OK")){
                                JSONArray arr = jo.getJSONArray("data");
                                Producto.create(arr);
                                // Stamps the fetch time that onStart compares against to decide
                                // whether the cache is still fresh.
                                Usuario.getInstance().fecha = Util.getInstance().getFecha();
                                listProductos();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY ERROR", error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request in this class sends the stored token in a "token" header.
                params.put("token", app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    public void getMeseros(){
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequestParams(Request.Method.GET, Configuracion.API_MESEROS, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("VOLLEY", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            if(jo.getString("code").equals("OK")){
                                JSONArray arr = jo.getJSONArray("data");
                                Log.v("DATA MESEROS:",""+arr.length());
                                // Clearing first keeps repeated starts from listing the same
                                // waiter twice.
                                listMeseros.clear();
                                for(int i=0; i<arr.length(); i++){
                                    JSONObject object =  arr.getJSONObject(i);
                                    listMeseros.add(object.getString("nombre"));
                                }

                                // A new spinner adapter is built on each response over the
                                // refilled name list.
                                arraySPNMeseros = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listMeseros);
                                arraySPNMeseros.setDropDownViewResource(
                                        android.R.layout.simple_spinner_dropdown_item);
                                spnMeseros.setAdapter(arraySPNMeseros);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY ERROR", error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter != null) {
            // Empties the rows before the activity closes.
            adapter.clear();
        }
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // The adapter may still be null while products load, so the clear is wrapped.
                try{
                   adapter.clear();
                }catch (Exception e){e.getMessage();}
                finish();
                break;
            default: b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Expands counts into one array entry per unit, e.g. {"3":2,"5":1} gives ["3","3","5"]. The
     * order of ids follows the key iteration of the JSONObject, and keys with 0 add nothing.
     */
    public JSONArray setPedido(JSONObject object){
        JSONArray arr = new JSONArray();
        try {
            Iterator<String> iter = object.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Values are only ever stored as int by the tap and swipe handlers, which is what
                // this cast relies on.
                int value = (int) object.get(key);
                for(int i =0; i<value; i++){
                    arr.put(key);
                }
            }
        } catch (JSONException e) {}
        Log.d("ARRAY FINAL:", arr.toString());
        return arr;
    }

    /**
     * Builds one div per item by matching each id against the cached products, so an id listed n
     * times produces n divs with that product's name. Nothing is done below API level 19.
     */
    public void buildHTML(final JSONArray items) throws JSONException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        String html = "";
        ArrayList<Producto> productos = Producto.getInstance().getProducts();
            for (int i=0; i <items.length(); i++){
                for (int j=0; j<productos.size(); j++){
                    if(productos.get(j).idProducto.equals(items.getString(i))){
                        html += "<div>"+ productos.get(j).nombre +"</div>";
                    }
                }
            }
            webViewPrinting = new WebView(this);
            // The page loads in a WebView that is never attached to the layout; onPageFinished
            // logs readiness and looks up the print service.
            webViewPrinting.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);

            webViewPrinting.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("PRINT", "READY");
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                }
            });
            Log.i("PRINT", html);
        }
    }

    public void sendPedido(){
        // productos is empty when nothing was tapped or every count was swiped back to zero.
        if (productos.length() == 0) {
            Toast.makeText(getApplicationContext(), "Debe realizar un pedido como minimo.", Toast.LENGTH_SHORT).show();
        } else {
            addPedidoOnline();
        }
    }

    public void addPedidoOnline() {

        final String mensajeError = "No se pudo enviar el pedido. Intentelo nuevamente";
        final HashMap<String, String> params = new HashMap<>();
        // The order goes to the server as the JSON text of the flattened id array, along with the
        // device id.
        params.put("productos", productos.toString());
        params.put("idDevice", Usuario.getInstance().idDevice);

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // The target URL is API_PEDIDO followed by the current table id and "/add".
        StringRequest request = new StringRequestParams(Request.Method.POST, Configuracion.API_PEDIDO + Usuario.getInstance().idmesa + "/add", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("VOLLEY", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String code = jo.getString("code");

                            // "OK" returns to MainActivity and "CLOSE" opens CajaCerrada. Any
                            // other code or failure keeps this screen and its counts, and says so.
                            if (code.equals("OK")){
                                Toast.makeText(getApplicationContext(), "Enviado pedido", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                // Closing this screen drops the counted order along with it.
                                finish();
                            }
                            else if (code.equals("CLOSE")){
                                startActivity(new Intent(getApplicationContext(), CajaCerrada.class));
                                finish();
                            }
                            else Toast.makeText(getApplicationContext(), mensajeError, Toast.LENGTH_SHORT).show();

                        }catch (Exception e){Toast.makeText(getApplicationContext(), mensajeError, Toast.LENGTH_SHORT).show();}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY ERROR", error.toString());
                // Network errors keep the screen and its counts so the user can retry.
                Toast.makeText(getApplicationContext(), mensajeError, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    public void addPedidoOffline(){
        // Constructs a RestaurantDriver, then returns to MainActivity without sending productos.
        new RestaurantDriver();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the rows when the activity is destroyed, if the adapter exists.
        if (adapter != null) {
            adapter.clear();
        }
    }
}
