/*
 * Shows what one table has consumed, loaded from the server for the table id held in Usuario, and
 * lets the "caja" role cancel single dishes or the whole table with a written reason. Each time
 * the screen starts, onStart clears the current adapter and calls getDetalleMesa. An "OK" reply
 * goes through proccessList into mDetalleMesa, and listDetalleMesa then builds a new adapter over
 * its consumo list. A row's delete button and the cancel-table menu item both open the
 * popup_mesa_deny layout, whose accept button calls removeItem or cancelarMesa. Every request adds
 * the token from AppPreferences as a header and goes on the shared AppController queue.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.Consumo;
import pe.telbelix.restaurante.DATA.mDetalleMesa;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

public class DetalleMesa extends Base_Activity {
    private SwipeLayout swipeLayout;
    private ListView listView;
    private FloatingActionButton fab_venta;
    /**
     * Raw list that backs the adapter. getView casts its elements to Consumo, so it must only ever
     * hold Consumo objects.
     */
    private ArrayList lista;
    /**
     * Null until the first successful load, which is why onStart and onBackPressed check it before
     * clearing. listDetalleMesa replaces it on every load.
     */
    private ArrayAdapter<String> adapter;
    private TextView mNombre;
    private TextView mMontoTotal;
    private AppPreferences app;
    /**
     * Shared by both popups. Opening one replaces the reference, so the cancel and accept handlers
     * dismiss whichever popup was opened last.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_mesa);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept for the token that each request's getHeaders reads when the request is sent.
        app=new AppPreferences(getApplicationContext());
        listView=(ListView) findViewById(R.id.lv_detalle_mesa_pedido);
        mNombre=(TextView) findViewById(R.id.tv_detalle_numero_mesa);
        mMontoTotal=(TextView) findViewById(R.id.tv_detalle_mesa_total_consumo);
        View listEmpty = findViewById(R.id.listEmpty);
        // The empty view shows whenever the adapter has no rows, including while the first request
        // is still pending and after onStart has cleared the list.
        listView.setEmptyView(listEmpty);
        Log.v("tag",  "onCreate");
        /*Boton para crear NuevoPedido*/
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_detalleMesa);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), NuevoPedido.class));
            }
        });

        fab_venta=(FloatingActionButton) findViewById(R.id.fab_venta_pagar);
        fab_venta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Venta.class));
            }
        });

        // The pay button stays visible only when idPedido is not "-1" and the role is not
        // "mesero". Either check alone is enough to hide it.
        if(Usuario.getInstance().idPedido.equals("-1")){
            fab_venta.setVisibility(View.GONE);
        }

        if(Usuario.getInstance().keyRol.equals("mesero")){
            fab_venta.setVisibility(View.GONE);
        }

        // Forces onCreateOptionsMenu to run again, and that is where the cancel-table item is
        // hidden for every role except "caja".
        if(!Usuario.getInstance().keyRol.equals("caja")){
            invalidateOptionsMenu();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first keeps the previous visit's rows from showing while the new request runs.
        // Because onStart runs again after returning from NuevoPedido or Venta, the list is
        // refetched after those screens.
        if(adapter != null){
            adapter.clear();
        }
        getDetalleMesa();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(adapter != null){
            adapter.clear();
        }
        finish();
    }

    /**
     * Copies the name and total from the shared mDetalleMesa instance and then builds a new
     * adapter. If montototal cannot be parsed, the exception is thrown before the adapter is
     * built, so the old adapter stays and only the message is logged.
     */
    public void listDetalleMesa() {
        try{
            mNombre.setText(mDetalleMesa.getInstance().nombre);
            // The total is always shown with two decimals in the default locale, e.g. "12.5"
            // becomes 12.50.
            mMontoTotal.setText(String.format("%.2f", Double.parseDouble(mDetalleMesa.getInstance().montototal)));

            lista = mDetalleMesa.getInstance().getConsumo();
            // getView inflates a new row on every call and ignores convertView, so rows are never
            // recycled.
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_list_detalle_pedido, lista) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // The position indexes lista directly, the same list the adapter was given.
                    final Consumo i = (Consumo) lista.get(position);
                    final View v = View.inflate(getApplicationContext(), R.layout.item_list_detalle_pedido, null);

                    /** instances */
                    final TextView nombre = (TextView) v.findViewById(R.id.tv_item_detalle_orden);
                    TextView precio = (TextView) v.findViewById(R.id.tv_detalle_mesa_precio);
                    Button remove=(Button) v.findViewById(R.id.delete);

                    /** set values */
                    nombre.setText(i.nombre_producto);
                    precio.setText(String.format("%.2f", Double.parseDouble(i.precio)));

                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only "caja" gets the reason popup. The id and the position bound
                            // here are passed through to removeItem, which removes that index when
                            // the server answers.
                            if(Usuario.getInstance().keyRol.equals("caja")){
                                ShowPopupWindowitem(Usuario.getInstance().idmesa,i.idDetallePedido,adapter,position);
                            }else{
                                Toast.makeText(getApplicationContext(),"Solo CAJA puede realizar esta accion",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    return v;
                }
            };
            listView.setAdapter(adapter);
        }catch (Exception es){
            Log.e("error",""+es.getMessage());
        }
    }

    public void getDetalleMesa(){
        // Builds a GET URL from the table id, e.g. idmesa "5" gives API_MESA followed by "5/show".
        String url=Configuracion.API_MESA+ Usuario.getInstance().idmesa+"/show";
        Log.v("URL==>",url);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request=new StringRequestParams(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    final JSONObject jo=new JSONObject(response);
                    // Only code "OK" refreshes the list. Other codes are ignored and parse errors
                    // are only printed, so after onStart's clear the list can stay empty.
                    if(jo.getString("code").equals("OK")){
                        proccessList(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only printed, so the list stays in the cleared state from
                // onStart.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read from preferences each time the request is sent, not when the
                // request is built.
                params.put("token",app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * A response with code "OK" removes the row at the position captured when it was bound. Any
     * other code keeps the row and shows a toast.
     */
    public void removeItem(String idmesa,String iddetallepedido,final ArrayAdapter adapter,final int position,String razon){
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        HashMap<String,String> hashMap=new HashMap<>();
        // The reason typed in the popup is sent as the "razon" entry of the request parameters.
        hashMap.put("razon", razon);
        // URL shape: API_REMOVE, then the table id, then "/remove/" and the order line id, e.g.
        // 5/remove/12.
        StringRequest request=new StringRequestParams(Request.Method.POST, Configuracion.API_REMOVE +idmesa+"/remove/"+iddetallepedido,hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE",response);
                try {
                    if(new JSONObject(response).getString("code").equals("OK")){
                        // Looks up the item currently at the captured position and removes that
                        // object from the adapter.
                        adapter.remove(adapter.getItem(position));
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(),"Ocurrio un error al procesar la informacion. Intentlo nuevamente",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Defaults to true for the items handled here. Any other item returns whatever the
        // superclass decides.
        boolean flag = true;
        switch(menu.getItemId()) {
            case android.R.id.home:
                // Up starts MainActivity explicitly and closes this screen instead of relying on a
                // declared parent.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
            case R.id.menu_cancelar_mesa:
               // Only reachable for "caja", because onCreateOptionsMenu hides the item for every
               // other role.
               ShowPopupWindowMesa();
                break;
            default:
                flag = super.onOptionsItemSelected(menu);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancelar_mesa,menu);
        // Runs on the first menu build and again after invalidateOptionsMenu in onCreate.
        if(!Usuario.getInstance().keyRol.equals("caja")){
            menu.findItem(R.id.menu_cancelar_mesa).setVisible(false);
        }
        return true;
    }

    /**
     * Shows a centred, focusable popup over the root layout asking why the whole table is being
     * cancelled. The popup must be focusable so its EditText can take keyboard input.
     */
    public void ShowPopupWindowMesa() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activity_detalle_mesa);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_mesa_deny, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;
        // Opening the popup overwrites the shared popupWindow field, so the listeners below always
        // close this popup.
        popupWindow = new PopupWindow(popupView, width, height, focusable);

        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

        final EditText text = (EditText) popupView.findViewById(R.id.et_popup_text);
        Button accept = (Button) popupView.findViewById(R.id.popup_accept);
        Button cancel = (Button) popupView.findViewById(R.id.popup_cancel);
        TextView title = (TextView) popupView.findViewById(R.id.tv_popup_title);
        TextView subtitle= (TextView) popupView.findViewById(R.id.tv_popup_subtitle);
        String _title="CANCELAR MESA";
        String _subtitle="*Explique las razones por la cual cancelará esta mesa.";
        title.setText(_title);
        subtitle.setText(_subtitle);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank or whitespace-only reason is refused. Otherwise the untrimmed text is
                // sent.
                if(text.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Debe ingresar una razon",Toast.LENGTH_SHORT).show();
                }else{
                    // The request is only queued here. The popup closes at once, and the result is
                    // handled later in cancelarMesa's listener.
                    cancelarMesa(text.getText().toString());
                    popupWindow.dismiss();
                }
            }

        });
    }

    /**
     * Same layout and reason check as ShowPopupWindowMesa, but with dish titles. The captured
     * table id, order line id, adapter and position are passed unchanged to removeItem.
     */
    public void ShowPopupWindowitem(final String idmesa, final String idDetallePedido, final ArrayAdapter adapter, final int position) {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activity_detalle_mesa);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_mesa_deny, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;
        popupWindow = new PopupWindow(popupView, width, height, focusable);

        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

        final EditText text = (EditText) popupView.findViewById(R.id.et_popup_text);
        Button accept = (Button) popupView.findViewById(R.id.popup_accept);
        Button cancel = (Button) popupView.findViewById(R.id.popup_cancel);
        TextView title = (TextView) popupView.findViewById(R.id.tv_popup_title);
        TextView subtitle= (TextView) popupView.findViewById(R.id.tv_popup_subtitle);
        String _title="CANCELAR PLATILLO";
        String _subtitle="*Explique las razones por la cual cancelará este platillo.";
        title.setText(_title);
        subtitle.setText(_subtitle);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(text.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Debe ingresar una razon",Toast.LENGTH_SHORT).show();
                }else{
                    // The untrimmed reason is forwarded, and the row stays visible until the
                    // server replies "OK".
                    removeItem(idmesa,idDetallePedido,adapter,position,text.getText().toString());
                    popupWindow.dismiss();
                }
            }

        });
    }

    /**
     * On "OK", CLEAR_TOP returns to an existing MainActivity and drops this screen. Any other code
     * or an unreadable reply shows a toast. A network error is only printed.
     */
    public void cancelarMesa(String razon){
        // URL shape: API_MESA, then the table id, then "/deny", e.g. 5/deny.
        String url=Configuracion.API_MESA+ Usuario.getInstance().idmesa+"/deny";
        Log.v("URL==>",url);

        HashMap<String,String> hashMap=new HashMap<>();
        // The reason travels as "razon", the same key removeItem uses.
        hashMap.put("razon", razon);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request=new StringRequestParams(Request.Method.POST, url,hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("code").equals("OK")){
                        startActivity(new Intent(getApplicationContext(),MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),"Ocurrio un error al procesar la informacion. Intentlo nuevamente",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed, or that has no "code", shows the same toast
                    // as a non-OK code.
                    Toast.makeText(getApplicationContext(),"Ocurrio un error al procesar la informacion. Intentlo nuevamente",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * create must run before listDetalleMesa, because the list reads its data back through
     * mDetalleMesa.getInstance(). A missing "mesa" or "consumo" throws JSONException to the caller
     * before the list is touched.
     */
    public void proccessList(JSONObject jo) throws JSONException {
        mDetalleMesa.create(jo.getJSONObject("mesa"),jo.getJSONArray("consumo"));
        listDetalleMesa();
    }
}
