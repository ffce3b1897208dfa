/*
 * Lists the payments recorded for this device and opens the detail of the one that is tapped. On
 * every start it posts the device id, with the stored token as a header, to the payment-list
 * endpoint. When the reply's code is OK, it stores the "items" array through ListPago.create and
 * rebuilds the list from ListPago's cached payments. Each row shows the time, the amount split
 * into whole and decimal parts, the customer name (ANONIMO when empty) and RUC, and, for TARJETA
 * payments, the confirmation and payment type. Tapping a row saves that payment's idpago in
 * Usuario before opening DetallePago.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.ListPago;
import pe.telbelix.restaurante.DATA.Pagos;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

public class Pago extends Base_Activity {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Holds Pagos objects from ListPago; row positions in getView and in the click listener index
     * into it.
     */
    private ArrayList lista;
    private AppPreferences app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list_pago);
        app = new AppPreferences(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is requested again on every start, so returning from the detail screen shows
        // fresh data.
        getPago();
    }

    public void getPago(){
        String url = Configuracion.API_LISTA_PAGO;
        Log.v("URL==>",url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("idDevice",Usuario.getInstance().idDevice);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequestParams(Request.Method.POST, url
                , hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // Any code other than "OK" leaves the current list untouched.
                    if(jo.getString("code").equals("OK")){
                        JSONArray arr = jo.getJSONArray("items");
                        ListPago.create(arr);
                        listPago();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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

    public void listPago(){
        Log.i("LISTA DE PAGOS", "OK");
        lista = ListPago.getInstance().getListPagos();
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_list_pago, lista){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Pagos p = (Pagos) lista.get(position);
                // Each row is inflated anew, ignoring convertView.
                View v = View.inflate(getApplicationContext(), R.layout.item_list_pago, null);

                String _monto = p.monto;
                Float montoTotalPedido = Float.parseFloat(_monto);

                 String[] monto;
                 // "0.00" always gives two decimals, but the separator follows the default locale,
                 // so the code splits on whichever of "," or "." appears. For example, 25.5 gives
                 // "25.50" and then ["25","50"].
                 DecimalFormat df = new DecimalFormat("0.00");
                 df.setMaximumFractionDigits(2);
                 Log.d("pago", df.format(montoTotalPedido));
                 // If the formatted text has neither separator, this split yields the whole text,
                 // monto[1] does not exist, and the catch below logs it instead of failing the
                 // row.
                 monto = df.format(montoTotalPedido).split("\\,");
                if (df.format(montoTotalPedido).contains(",")){
                    monto = df.format(montoTotalPedido).split("\\,");
                }
                if (df.format(montoTotalPedido).contains(".")){
                    monto = df.format(montoTotalPedido).split("\\.");
                }

                // Expects a time like "13:45:00", which shows as "13:" and "45"; text with no
                // colon has no hora[1].
                String[] hora = p.hora.split(":");
                ((TextView) v.findViewById(R.id.tv_pago_hora)).setText(hora[0] + ":");
                ((TextView) v.findViewById(R.id.tv_pago_hora_min)).setText(hora[1]);
                ((TextView) v.findViewById(R.id.tv_pago_monto)).setText(monto[0]);

                try {
                    ((TextView) v.findViewById(R.id.tv_pago_monto_decimal)).setText("." + monto[1]);
                }catch (Exception e){
                    Log.e("THROW ERROR", e.getMessage());
                }

                ((TextView) v.findViewById(R.id.tv_pago_nombre)).setText(p.nombre);
                ((TextView) v.findViewById(R.id.tv_pago_ruc)).setText(p.ruc);
                ((TextView) v.findViewById(R.id.tv_pago_confirmacion)).setText("");
                if (p.nombre.equals("")) ((TextView) v.findViewById(R.id.tv_pago_nombre)).setText("ANONIMO");
                if(p.tipo_pago.equals("TARJETA")){
                    ((TextView) v.findViewById(R.id.tv_pago_confirmacion)).setText(p.confirmacion);
                    ((TextView) v.findViewById(R.id.tv_pago_tipo_pago)).setText(p.tipo_pago);
                }
                return v;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener reads the lista field when a row is tapped, so it always indexes the list
        // built by the latest listPago.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pagos p = (Pagos) lista.get(position);
                // The chosen payment is handed over through the shared Usuario instance, not
                // through the Intent.
                Usuario.getInstance().idPago = p.idpago;
                startActivity(new Intent(getApplicationContext(), DetallePago.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default: b= super.onOptionsItemSelected(item);
        }
        return b;
    }
}
