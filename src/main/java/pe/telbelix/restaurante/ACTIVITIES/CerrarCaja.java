/*
 * Cash register screen that shows the totals and lets the user open, close or force-close the
 * register. On every start it posts the device id to the close-register stats endpoint and fills
 * the total, cash and card amounts, while the OPEN/CLOSE state kept in Usuario decides which
 * button is shown. Open and close share cajaOpenClose, which stores the new state on success and
 * either moves to MainActivity or relaunches this screen. A server answer of ITEMS leads to a
 * second dialog and a forced close, and every request carries the stored token as a header.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

public class CerrarCaja extends Base_Activity {

    /**
     * Source of the token sent in each request header; it is created in onCreate, before onStart
     * queues the first request.
     */
    private AppPreferences app;
    private TextView total;
    private TextView efectivo;
    private TextView tarjeta;
    private Button open;
    private Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrar_caja);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = new AppPreferences(getApplicationContext());

        total = (TextView) findViewById(R.id.tv_caja_total);
        efectivo = (TextView) findViewById(R.id.tv_caja_efectivo);
        tarjeta = (TextView) findViewById(R.id.tv_caja_tarjeta);

        open = (Button) findViewById(R.id.btn_caja_open);
        close = (Button) findViewById(R.id.btn_caja_close);

        Log.i("ESTADO DE CAJA", Usuario.getInstance().caja);
        // The two checks are independent: a state other than "OPEN" or "CLOSE" makes neither
        // button visible here, leaving both as the layout defines them.
        if (Usuario.getInstance().caja.equals("OPEN")) {

            close.setVisibility(View.VISIBLE);

        }
        if (Usuario.getInstance().caja.equals("CLOSE")) {

            open.setVisibility(View.VISIBLE);

        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each return to the foreground, so the totals are fetched again, including after
        // the relaunch done when a close succeeds.
        cerrarCaja();
    }

    public void listaPagos(View v) {

        startActivity(new Intent(getApplicationContext(), Pago.class));
    }

    /**
     * Only reads figures and never changes the register state in Usuario. Parse errors and network
     * errors are just printed, leaving the text views as they were.
     */
    public void cerrarCaja() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("idDevice", Usuario.getInstance().idDevice);

        // The app's single request queue is shared by every call.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequestParams(Request.Method.POST, Configuracion.API_CERRAR_CAJA, hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("VOLLEY", response);
                try {

                    JSONObject jo = new JSONObject(response);

                    String code = jo.getString("code");

                    if (code.equals("OK")) {


                        JSONObject arr = jo.getJSONObject("stats");

                        // Amounts use two decimals in the default locale, e.g. 1234.5 becomes
                        // "1234.50", or "1234,50" where a comma is the decimal mark.
                        total.setText(String.format("%.2f", arr.getDouble("TOTAL")));
                        efectivo.setText(String.format("%.2f", arr.getDouble("EFECTIVO")));
                        tarjeta.setText(String.format("%.2f", arr.getDouble("TARJETA")));
                    }
                    // A CLOSE code means the register is already closed, so the buttons are
                    // swapped to offer opening before the same stats are shown.
                    if (code.equals("CLOSE")){

                        open.setVisibility(View.VISIBLE);
                        close.setVisibility(View.GONE);

                        JSONObject arr = jo.getJSONObject("stats");

                        total.setText(String.format("%.2f", arr.getDouble("TOTAL")));
                        efectivo.setText(String.format("%.2f", arr.getDouble("EFECTIVO")));
                        tarjeta.setText(String.format("%.2f", arr.getDouble("TARJETA")));

                    }


                }catch (Exception es){
                    es.printStackTrace();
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
                Map<String, String> params = new HashMap<>();
                params.put("token", app.getToken());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Asks for confirmation first: only "Si" sends the normal close request, and "Cancelar" just
     * dismisses the dialog.
     */
    public void cerrarCaja(View v) {
        Log.i("CERRAR CAJA", "CLICK");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Esta seguro de cerrar caja?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        cajaOpenClose(Configuracion.API_CAJA_CLOSE, "CLOSE");
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();

    }

    public void abrirCaja(View v) {

        cajaOpenClose(Configuracion.API_CAJA_OPEN, "OPEN");
    }

    /**
     * url picks the endpoint and tag is the state stored in Usuario.caja on success; callers pass
     * "OPEN" with API_CAJA_OPEN and "CLOSE" with API_CAJA_CLOSE or API_CAJA_CLOSE_FORCE.
     */
    private void cajaOpenClose(String url, final String tag) {

        HashMap<String, String> params = new HashMap<>();
        params.put("idDevice", Usuario.getInstance().idDevice);

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequestParams(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("VOLLEY", response);

                try {
                    JSONObject jo = new JSONObject(response);

                    String code = jo.getString("code");

                    if (code.equals("OK")) {

                        Toast.makeText(getApplicationContext(), "Solicitud enviada satisfactoriamente", Toast.LENGTH_SHORT).show();
                        Usuario.getInstance().caja = tag;

                        // After opening, the user goes to MainActivity; after closing, finish plus
                        // startActivity(getIntent()) rebuilds this screen so onCreate picks the
                        // button from the new state and onStart reloads the totals.
                        if (tag.equals("OPEN"))
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        else {
                            finish();
                            startActivity(getIntent());
                        }
                    } else if(code.equals("MESAS"))
                    {

                        // MESAS means some tables are still unpaid, so the state is left unchanged
                        // and only a message is shown.
                        Toast.makeText(getApplicationContext(), "Existen mesas sin cobrar.", Toast.LENGTH_SHORT).show();
                    } else if(code.equals("ITEMS"))
                    {

                        // ITEMS closes nothing yet; it asks the user, through forceCerrarCaja,
                        // whether to force the close.
                        forceCerrarCaja();
                    }else{
                        Toast.makeText(getApplicationContext(), "No se puede realizar esta accion", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception es) {
                    // A malformed response or a missing code field ends here and shows the same
                    // message as an unknown code.
                    Toast.makeText(getApplicationContext(), "No se puede realizar esta accion", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures are only logged: the user gets no message and the stored state
                // is unchanged.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Up navigation opens MainActivity only while the register is open; in any other
                // state this screen just finishes.
                if (Usuario.getInstance().caja.equals("OPEN"))
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the first menu item's icon for the roles "mesero" and "caja"; other roles leave the
     * icon as it is.
     */
    public void IdentificarRol(Menu menu) {

        if (Usuario.getInstance().keyRol.equals("mesero")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_room_service_white_24dp));
        }

        if (Usuario.getInstance().keyRol.equals("caja")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_shopping_cart_white_24dp));
        }
    }

    /**
     * Second confirmation, used after an ITEMS answer. Accepting sends the close to
     * API_CAJA_CLOSE_FORCE with the same CLOSE tag, so a success is handled exactly like a normal
     * close.
     */
    public void forceCerrarCaja(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cierre de caja Forzoso");
        builder.setMessage("Todos los pedidos se completaran como atendidos. ¿Esta seguro de realizar esta acción?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        cajaOpenClose(Configuracion.API_CAJA_CLOSE_FORCE, "CLOSE");

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();

    }
}
