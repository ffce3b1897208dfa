/*
 * Unlinks the device from the restaurant account after a typed confirmation. Checking the box
 * reveals a random five-digit code, and a TextWatcher enables the button only while the typed text
 * equals that code. desvincularDispositivo posts the device's ANDROID_ID as "uuid" to
 * Configuracion.API_LOGOUT, with the stored token in a header. An "OK" reply opens Login and
 * closes every activity below it in the task.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import java.util.Random;

import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

public class Desvincular extends Base_Activity {

    private TextView code;
    private EditText verifyCode;
    private Button desvincular;
    private CheckBox cbConfirmacion;
    private AppPreferences app;
    /**
     * Colors resolved once in onCreate from the theme's color resources.
     */
    int active,inactive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_desvincular);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Titulo del actionbar
        setTitle(Usuario.getInstance().restaurante);

        code = (TextView) findViewById(R.id.tv_desvincular_code);
        verifyCode = (EditText) findViewById(R.id.tv_desvincular_verificacion);
        desvincular = (Button) findViewById(R.id.action_desvintular);

        cbConfirmacion = (CheckBox) findViewById(R.id.cb_confirmacion);

        app = new AppPreferences(getApplicationContext());

        // All three controls start disabled; only the checkbox listener can enable the code views,
        // and only the watcher can enable the button.
        desvincular.setEnabled(false);
        verifyCode.setEnabled(false);
        code.setEnabled(false);

        active = ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark);
        inactive = ContextCompat.getColor(getApplicationContext(),R.color.colorDescription);

        cbConfirmacion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new code is generated on every check, so unchecking and checking again
                // replaces the code. Text already typed in verifyCode stays, and the button stays
                // disabled until that text changes.
                if(isChecked){
                    verifyCode.setEnabled(true);
                    code.setEnabled(true);
                    code.setText(String.valueOf(generateRandom()));

                }else{
                    // Unchecking also disables the button, even if the typed code matched.
                    desvincular.setEnabled(false);
                    verifyCode.setEnabled(false);
                    code.setEnabled(false);

                }
            }
        });


        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An exact string match is required: with code "14523", typing "14523" enables the
                // button, but " 14523" or "1452" does not.
                if(verifyCode.getText().toString().equals(code.getText().toString())){
                    desvincular.setEnabled(true);
                }else {
                    desvincular.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void desvincularDispositivo(View view){
        HashMap<String, String> params = new HashMap<>();
        // The server identifies the device by the value from getUUID, which may be the fallback
        // text if the lookup failed.
        params.put("uuid",getUUID());

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequestParams(Request.Method.POST, Configuracion.API_LOGOUT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY",response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only code "OK" logs the user out; any other reply or an unparsable body
                    // leaves this screen unchanged.
                    if(json.getString("code").equals("OK")){
                        Toast.makeText(getApplicationContext(), "Dispositivo desvinculado", Toast.LENGTH_SHORT).show();

                        startActivity(new Intent(getApplicationContext(), Login.class));
                        // Login is started first, then finishAffinity closes this activity and
                        // those below it in the task, so Back cannot return to the logged-in
                        // screens.
                        finishAffinity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the button stays enabled so the user can try again.
                Log.e("VOLLEY ERROR",error.toString());
            }
        }){
            // Volley calls getHeaders when it sends the request, so the token is read from
            // AppPreferences at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("token",app.getToken());

                return params;
            }
        };
        queue.add(request);
    }


    // Generar codigo aleatorio desde 10000 - 29999
    public int generateRandom(){
        // Seeded with the current time; nextInt(20000) yields 0 to 19999, and adding 10000 gives
        // 10000 to 29999, e.g. 4523 becomes 14523.
        return new Random(System.currentTimeMillis()).nextInt(20000) + 10000;
    }

    // Obtener el ANDROID_ID del dispositivo
    private String getUUID(){
        // This default text is returned if the lookup throws.
        String uuid = "No se logro obtener su UUID";
        try {
            // Obtener UUID del dispositivo
            uuid = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

        }catch (Exception e){
            e.printStackTrace();
        }
        return uuid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // El home del actionbar
        switch (item.getItemId()){
            // The up arrow enabled in onCreate closes this screen; true marks the item as handled.
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
