/*
 * Runs a contact form that sends seven text fields to a server. onCreate binds the fields,
 * formualrio hands control to checkInputs, and checkInputs calls enviarFormulario only when all
 * checks pass. enviarFormulario posts the values as named parameters to Configuracion.API_CONTACTO
 * on the shared Volley queue. The screen closes only when the JSON reply carries code "OK".
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.StringRequestParams;

public class Contacto extends Base_Activity {
    /**
     * Bound once in onCreate; checkInputs and enviarFormulario read these, so neither may run
     * before onCreate has finished.
     */
    private EditText nombre;
    private EditText telefono;
    private EditText correo;
    private EditText razonsocial;
    private EditText ruc;
    private EditText pais;
    private EditText ciudad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);

        // Each cast assumes the matching id in activity_contacto is an EditText, otherwise a
        // ClassCastException is thrown here.
        nombre = (EditText) findViewById(R.id.tv_contacto_nombres);
        telefono = (EditText) findViewById(R.id.tv_contacto_telefono);
        correo = (EditText) findViewById(R.id.tv_contacto_correo);
        razonsocial = (EditText) findViewById(R.id.tv_contacto_razonsocial);
        ruc = (EditText) findViewById(R.id.tv_contacto_ruc);
        pais = (EditText) findViewById(R.id.tv_contacto_pais);
        ciudad = (EditText) findViewById(R.id.tv_contacto_ciudad);


    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows at a
     * time. Values are trimmed first, so "   " counts as empty. Example: nombre filled and
     * telefono blank gives the Telefono toast and nothing is sent.
     */
    public void checkInputs(){
        if(nombre.getText().toString().trim().equals("")){
            ToastMessage("Nombre");
        }else if(telefono.getText().toString().trim().equals("")){
            ToastMessage("Telefono");
        }else if(correo.getText().toString().trim().equals("")){
            ToastMessage("Correo");
        }else if(razonsocial.getText().toString().trim().equals("")){
            ToastMessage("Razon Social");
        }else if(ruc.getText().toString().trim().equals("")){
            ToastMessage("RUC");
        }else if(pais.getText().toString().trim().equals("")){
            ToastMessage("Pais");
        }else if(ciudad.getText().toString().trim().equals("")){
            ToastMessage("Ciudad");
        }else if(!correo.getText().toString().contains("@")){
            ToastMessage("correo","@");
        }else{
            enviarFormulario();
        }
    }

    public void enviarFormulario(){
        // Values are sent untrimmed, unlike the trimmed values used by the checks.
        HashMap<String, String> params = new HashMap<>();
        params.put("nombre",nombre.getText().toString());
        params.put("telefono",telefono.getText().toString());
        params.put("correo",correo.getText().toString());
        params.put("razonsocial",razonsocial.getText().toString());
        params.put("ruc",ruc.getText().toString());
        params.put("pais",pais.getText().toString());
        params.put("ciudad",ciudad.getText().toString());

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Volley delivers onResponse and onErrorResponse on the main thread, so the toast and
        // finish below can touch the UI directly.
        StringRequest request = new StringRequestParams(Request.Method.POST, Configuracion.API_CONTACTO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY",response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Any other code keeps the screen open with no message; a missing "code" key
                    // or non-JSON body throws, and the catch below only prints it.
                    if(json.getString("code").equals("OK")){
                        Toast.makeText(getApplicationContext(),"Se envio correctamente sus datos",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only printed; the user gets no feedback and the form
                // stays filled.
                error.printStackTrace();
            }
        });
        // The queue comes from the AppController singleton, so this request shares it with the
        // rest of the app.
        queue.add(request);
    }

    /**
     * Builds the "missing field" message from the field label passed by checkInputs.
     */
    public void ToastMessage(String msg){
        msg = "Falta completar el campo "+msg;
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Overload for a field that is present but lacks a required token, such as "@" in correo.
     */
    public void ToastMessage(String msg,String token){
        msg = "El campo "+msg+" debe contener "+token;
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void formualrio(View v){
        checkInputs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
