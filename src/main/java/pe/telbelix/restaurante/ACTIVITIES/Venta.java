/*
 * Settles the table or tables held in the Usuario singleton: it shows the amount owed and posts
 * the payment form to the server. getMontoTotal sends a GET to the table's check URL and writes
 * montototal into the monto view. pagar picks the payment type and validates it, then enviarPago
 * posts the form fields. Both requests go through the single Volley queue from AppController and
 * carry the token from AppPreferences. Their listeners run on the main thread, where they touch
 * the views bound in onCreate.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

/**
 * Cobra la mesa de Usuario.getInstance().idmesa: un id, o varios unidos como "3,7" desde
 * MainActivity. El monto se consulta de nuevo en cada onStart.
 */
public class Venta extends Base_Activity {
    /**
     * Created in onCreate from the application context. Both requests read the token from it
     * inside getHeaders, not when the request object is built.
     */
    private AppPreferences app;
    private TextView monto;
    private EditText nombre;
    private EditText ruc;
    private EditText confirmacion;
    /**
     * The only payment control that is read. Checked means TARJETA; anything else, including no
     * selection at all, means EFECTIVO.
     */
    private RadioButton tarjeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be set before onStart, because the first request reads the token through this
        // field.
        app = new AppPreferences(getApplicationContext());
        monto = (TextView) findViewById(R.id.tv_venta_monto);
        nombre = (EditText) findViewById(R.id.tv_venta_nombre);
        ruc = (EditText) findViewById(R.id.tv_venta_ruc);
        confirmacion = (EditText) findViewById(R.id.tv_venta_confirmacion);
        tarjeta = (RadioButton) findViewById(R.id.rb_venta_tarjeta);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMontoTotal();
    }

    public void getMontoTotal(){
        // For idmesa "3,7" this is API_CHECK_MESA + "3,7/check".
        String url = Configuracion.API_CHECK_MESA + Usuario.getInstance().idmesa + "/check";
        Log.v("URL==>",url);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // GET with a null parameter map. The anonymous subclass below adds only the token header.
        StringRequest request = new StringRequestParams(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only code OK updates the amount. Any other code leaves whatever the view
                    // showed before. A missing code or montototal key throws into the catch below.
                    if(jo.getString("code").equals("OK")){
                        // Two decimals in the device's default locale: 29.5 gives "29.50", or
                        // "29,50" where the comma is the decimal separator.
                        monto.setText(String.format("%.2f", jo.getDouble("montototal")));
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
                // Sent as a header named token on every request, not as a form field.
                params.put("token",app.getToken());
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Nombre y RUC pueden quedar en blanco. Solo el pago con TARJETA exige la confirmacion.
     */
    public void pagar(View v){
        String tipoPago = tarjeta.isChecked() ? "TARJETA" : "EFECTIVO";
        // The value is trimmed, so a confirmation of only spaces counts as blank. TARJETA with "
        // " shows the toast and sends nothing, while EFECTIVO with the same field goes through.
        if(tipoPago.equals("TARJETA") && confirmacion.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),"Falta completar el campo Confirmacion",Toast.LENGTH_SHORT).show();
        }else{
            enviarPago(tipoPago);
        }
    }

    /**
     * On "OK", the payment id is kept in Usuario and CLEAR_TOP returns to MainActivity. Any other
     * code shows a toast. A network error is only printed.
     */
    public void enviarPago(String tipoPago){
        String url = Configuracion.API_PAGO + Usuario.getInstance().idmesa + "/pay";
        Log.v("URL==>",url);

        // All five fields are always sent, and blank ones go as empty strings. confirmacion goes
        // out with whatever was typed, even for EFECTIVO.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("nombre", nombre.getText().toString());
        hashMap.put("ruc", ruc.getText().toString());
        hashMap.put("tipo_pago", tipoPago);
        hashMap.put("confirmacion", confirmacion.getText().toString());
        // The device id comes from the Usuario singleton, not from the form.
        hashMap.put("idDevice", Usuario.getInstance().idDevice);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequestParams(Request.Method.POST, url, hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                try {
                    JSONObject jo = new JSONObject(response);
                    if(jo.getString("code").equals("OK")){
                        Toast.makeText(getApplicationContext(),"Pago registrado",Toast.LENGTH_SHORT).show();
                        Usuario.getInstance().idPago = jo.getString("idPago");
                        startActivity(new Intent(getApplicationContext(),MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),"Ocurrio un error al procesar la informacion. Intentlo nuevamente",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Unparseable JSON or a missing code key gets the same toast as a non-OK code.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // True marks the item as handled. Only the up arrow is handled here; other items go to the
        // superclass.
        boolean flag = true;
        switch(menu.getItemId()) {
            case android.R.id.home:
                // Up just closes this screen instead of starting a new one, so the user returns to
                // whichever screen sits below it.
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(menu);
        }
        return flag;
    }
}
