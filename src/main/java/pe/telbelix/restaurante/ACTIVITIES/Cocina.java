/*
 * Kitchen screen that lists pending products and lets staff report how many units of each are
 * ready. getPedidos loads the items from API_COCINA into the ListCocina list, and listProductos
 * builds an adapter over that list, drawing one row per product with a stepper and a send button.
 * Sending calls enviarPedido, whose reply either replaces the list and rebuilds the rows or, when
 * the register is closed, moves to CajaCerrada. The list reloads on every start and on
 * pull-to-refresh, and the back key is ignored.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.SwipeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.CocinaModel;
import pe.telbelix.restaurante.DATA.ListCocina;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

public class Cocina extends CustomListGrid implements SwipeRefreshLayout.OnRefreshListener {

    private AppPreferences app;
    private Menu menu;

    /**
     * The list that both the adapter and the response handlers use; every load clears it before
     * adding the rows from the server.
     */
    ListCocina lista = ListCocina.getInstance();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayAdapter<CocinaModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cocina);

        Log.i("ACTIVITY", "COCINA");

        app = new AppPreferences(getApplicationContext());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_cocina);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, R.color.colorAccent,
                R.color.colorPrimaryDark, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        View v = findViewById(R.id.linear_empty_cocina);

        configList(findViewById(R.id.list_items_cocina));

        // Only non-tablet layouts get the empty placeholder, and only there are focus and clicks
        // turned off on the list.
        if (!isTablet) {

            root_listview.setEmptyView(v);
            root_listview.setItemsCanFocus(false);
            root_listview.setFocusableInTouchMode(false);
            root_listview.setClickable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        getPedidos();
    }

    /**
     * Clears the adapter and lista before sending, so the screen stays empty until an OK reply
     * arrives; an error or a non-OK code leaves it empty.
     */
    public void getPedidos() {

        if (adapter != null) {
            adapter.clear();
        }
        lista.clear();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        // A GET with no body params; only the token header goes with it.
        StringRequest stringRequest = new StringRequestParams(Request.Method.GET, Configuracion.API_COCINA, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("VOLLEY", response);

                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("code").equals("OK")) {

                        JSONArray arr = jo.getJSONArray("items");
                        // A refresh can overlap the load from onStart; only the latest answer stays.
                        lista.clear();

                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject object = arr.getJSONObject(i);

                            // Each JSON item passes n, idProducto and nombre_producto to the
                            // CocinaModel constructor in that order; a missing field throws and
                            // skips the rebuild of the rows.
                            lista.add(new CocinaModel(
                                    object.getInt("n"),
                                    object.getInt("idProducto"),
                                    object.getString("nombre_producto")
                            ));
                        }

                        listProductos();
                    }

                } catch (Exception es) {

                    es.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY ERROR", error.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", app.getToken());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a new adapter over lista on each call and hands it to updateAdapter; nothing from the
     * previous adapter is reused. Any exception while building is swallowed without logging.
     */
    public void listProductos() {

        try {
            adapter = new ArrayAdapter<CocinaModel>(getApplicationContext(), android.R.layout.simple_list_item_1, lista) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    final CocinaModel cm = lista.get(position);
                    // Each row is inflated fresh and convertView is ignored, so per-row state
                    // lives in the CocinaModel rather than in the view. The count survives redraws
                    // but not a reload, which creates new models.
                    View v = View.inflate(getApplicationContext(), R.layout.item_detalle_cocina, null);
                    TextView nombre = (TextView) v.findViewById(R.id.tv_cocina_item);
                    nombre.setText(cm.nombre);

                    TextView cant = (TextView) v.findViewById(R.id.tv_cocina_item_cant);
                    cant.setText(String.valueOf(cm.cantidad));

                    // cantidad is the stepper's upper bound; items is the number to send, and the
                    // buttons below only move it within 1 to cantidad.
                    final int _countItem = cm.cantidad;

                    final TextView tv_count = (TextView) v.findViewById(R.id.tv_cocina_count_item);

                    ImageButton ib_more = (ImageButton) v.findViewById(R.id.ib_cocina_more_item);
                    ib_more.setFocusable(false);

                    ImageButton ib_less = (ImageButton) v.findViewById(R.id.ib_cocina_less_item);

                    Button order = (Button) v.findViewById(R.id.btn_cocina_enviar_pedido);

                    Log.v("COCINA", cm.nombre);
                    Log.e("COUNT ITEMS",""+_countItem+" - "+cm.items);
                    // Shown with two digits, e.g. 3 as "03" and 12 as "12".
                    tv_count.setText(String.format("%02d", cm.items));

                    ib_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Example: with cantidad 3 and items 2, one tap gives 3 and further
                            // taps keep it at 3.
                            if (cm.items < _countItem) {
                                cm.items++;
                            }

                            tv_count.setText(String.format("%02d", cm.items));
                        }
                    });

                    ib_less.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Decrement stops at 1: with items 2, two taps leave 1.
                            if (cm.items > 1) {
                                cm.items--;
                            }

                            tv_count.setText(String.format("%02d", cm.items));
                        }
                    });

                    order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Toast.makeText(getApplicationContext(), "Enviando " + cm.items + " pedidos listos.", Toast.LENGTH_SHORT).show();
                            // Sends the current stepper value, not the full cantidad, for this
                            // product id.
                            enviarPedido(cm.idproducto, cm.items);
                        }
                    });

                    return v;
                }
            };

            updateAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception es) {

            es.getMessage();
        }
    }

    public void enviarPedido(int idproducto, int cantidad) {

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        // The product id and count go in the path, e.g. id 12 and count 2 append "12/2" to
        // API_COCINA_DETELE.
        StringRequest stringRequest = new StringRequestParams(Request.Method.GET, Configuracion.API_COCINA_DETELE + idproducto + "/" + cantidad, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("VOLLEY", response);
                try {
                    JSONObject jo = new JSONObject(response);

                    String code = jo.getString("code");

                    // OK brings back the remaining items. They replace lista and the rows are
                    // redrawn from new models, so counts chosen on other rows are not kept.
                    if (code.equals("OK")) {
                        lista.clear();

                        JSONArray arr = jo.getJSONArray("items");

                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject object = arr.getJSONObject(i);

                            lista.add(new CocinaModel(
                                    object.getInt("n"),
                                    object.getInt("idProducto"),
                                    object.getString("nombre_producto")
                            ));
                        }

                        listProductos();
                    }

                    // CLOSE means the register is closed: the screen switches to CajaCerrada and
                    // finishes, so back does not return here.
                    if (code.equals("CLOSE")) {

                        startActivity(new Intent(getApplicationContext(), CajaCerrada.class));

                        finish();
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY ERROR", error.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", app.getToken());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onRefresh() {

        // The reload runs 200 ms later through a Handler on this thread. The spinner is stopped
        // right after the request is queued, before its reply comes in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (adapter != null) {
                    adapter.clear();
                }

                getPedidos();

                swipeRefreshLayout.setRefreshing(false);
            }
        }, 200);

    }

    /**
     * With no call to super, the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a field after inflation; IdentificarRol then changes the icon of its
        // first item for the roles "mesero" and "caja".
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        IdentificarRol(this.menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The role item opens Desvincular; every other item goes to the superclass.
            case R.id.menu_rol:
                startActivity(new Intent(getApplicationContext(), Desvincular.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void IdentificarRol(Menu menu) {

        if (Usuario.getInstance().keyRol.equals("mesero")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_room_service_white_24dp));
        }

        if (Usuario.getInstance().keyRol.equals("caja")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_shopping_cart_white_24dp));
        }

    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Log.i("ONLISTITEMCLICK", "" + position);

        // findViewById searches only the tapped row, so the swipe layout that opens is that row's
        // own.
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_list_cocina);

        swipeLayout.open();
    }
}
