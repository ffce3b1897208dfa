/*
 * Shows the header and itemised lines of one payment, loaded for the idPago held in Usuario every
 * time the screen starts. onStart calls getDetallePago, which POSTs the id with the token header.
 * An "OK" reply goes to mDetallePago.create, and listDetallePago then reads the shared
 * mDetallePago instance back into four TextViews and a list. Each list element is itself an
 * mDetallePago carrying a count and a product name.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.mDetallePago;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

public class DetallePago extends Base_Activity {
    private AppPreferences app;

    private ListView listView;
    private ArrayList lista;
    private ArrayAdapter<String> adapter;
    private TextView fecha;
    private TextView nombre;
    private TextView tipoPago;
    private TextView monto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pago);
        setTitle("Detalle de pedido");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list_detalle_pago);
        fecha=(TextView) findViewById(R.id.tv_detalle_pago_fecha);
        nombre=(TextView) findViewById(R.id.tv_detalle_pago_nombre);
        tipoPago=(TextView) findViewById(R.id.tv_detalle_pago_tipo_pago);
        monto=(TextView) findViewById(R.id.tv_detalle_pago_monto);
        // Kept for the token that getHeaders reads when the request is sent.
        app=new AppPreferences(getApplicationContext());

    }

    public void getDetallePago(){
        // The URL is fixed, and the payment id travels in the POST parameters instead.
        String url= Configuracion.API_PAGO_DETALLE;
        Log.v("URL==>",url);

        HashMap<String,String> params =new HashMap<>();
        // idPago is read when the request is built, so it must already be set before this screen
        // starts.
        params.put("idpago",  Usuario.getInstance().idPago);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request=new StringRequestParams(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    JSONObject jo=new JSONObject(response);
                    // Only code "OK" fills the screen. A missing "info" or "detalle", or any other
                    // code, leaves it blank, and the exception is only printed.
                    if(jo.getString("code").equals("OK")){
                        mDetallePago.create(jo.getJSONObject("info"),jo.getJSONArray("detalle"));
                        listDetallePago();
                    }
                } catch (Exception e) {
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

    /**
     * Fetches again every time the screen becomes visible. The adapter is not cleared first, so
     * the old rows stay until the new reply replaces the adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getDetallePago();
    }

    public void listDetallePago(){
        // The date, name, payment type and amount are shown exactly as received. Unlike the table
        // screen, the amount is not formatted to two decimals.
        fecha.setText(mDetallePago.getInstance().fecha);
        nombre.setText(mDetallePago.getInstance().nombre);
        tipoPago.setText(mDetallePago.getInstance().tipoPago);
        monto.setText(mDetallePago.getInstance().monto);


        Log.i("LISTA DE PAGOS","OK");
        lista=mDetallePago.getInstance().getDetallePagos();
        // A new adapter is built on each load. getView inflates a new row every time and ignores
        // convertView.
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_detalle_pago,lista){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Elements of the detail list are cast to mDetallePago, so the list returned by
                // getDetallePagos must hold only that type.
                final mDetallePago dp = (mDetallePago) lista.get(position);
                final View v = View.inflate(getApplicationContext(), R.layout.item_detalle_pago, null);

                /** set values */
                ((TextView) v.findViewById(R.id.tv_detalle_pago_count)).setText(dp.count);
                ((TextView) v.findViewById(R.id.tv_detalle_pago_item)).setText(dp.nombre_producto);

                /** return the view */
                return v;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean flag = true;
        switch(menu.getItemId()) {
            case android.R.id.home:
                // Up only closes this screen, returning to whichever screen opened it.
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(menu);
        }
        return flag;
    }
}
