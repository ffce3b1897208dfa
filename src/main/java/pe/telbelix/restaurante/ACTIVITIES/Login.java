/*
 * Logs the device in by posting its UUID and push token to the server, then opens a screen chosen
 * by the reply. onCreate shows the UUID, clears the stored session token and caches the Firebase
 * token in Util.token. Login() sends both values and runs from onResume and from a long press on
 * the logo. The reply's code field picks the route: OPEN and CLOSE first store the new session
 * token and build the Usuario singleton, while UNPAID goes straight to NoService. Each route
 * finishes this activity, and any other code or a failed request keeps the user here.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONObject;

import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.Producto;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;
import pe.telbelix.restaurante.UTILS.Util;

public class Login extends Base_Activity {

    private TextView uuid;
    /**
     * Holds the stored session token, which MainActivity reads back for its token header.
     */
    private AppPreferences app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Fabric.with(this, new Crashlytics());

        app = new AppPreferences(getApplicationContext());

        uuid = (TextView)findViewById(R.id.tv_uuid_device);
        String UUID = Util.getInstance().getUUID(this);

        uuid.setText("UUID:  "+UUID);
        Log.d("UUID:",UUID);

        // Clears any earlier session, so a token is present only after a successful OPEN or CLOSE
        // reply.
        app.saveToken(null);

        findViewById(R.id.tv_enlace_contacto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),Contacto.class));
            }
        });

        // A long press on the logo retries the login by hand, for example after a request error
        // that was only logged.
        findViewById(R.id.img_logo_login).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Login();
                return true;
            }
        });

        try {

            // Only a non-null Firebase token replaces Util.token; otherwise Login() sends whatever
            // value the static field already held.
            if(FirebaseInstanceId.getInstance().getToken()!=null){
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                Util.token = refreshedToken;
                Log.i("REFRESHTOKEN LOGIN","token obtenido");
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first request starts here, and a new one starts
        // on every return to this screen.
        Login();
    }

    public void Login(){

        final HashMap<String,String> params = new HashMap<>();
        params.put("UUID",Util.getInstance().getUUID(getApplicationContext()));
        params.put("token",Util.token);

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        StringRequest vollerReq = new StringRequestParams(Request.Method.POST, Configuracion.API_LOGIN, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // La respuesta contiene el token de sesion, no se registra su contenido.
                Log.i("VOLLEY","respuesta de login recibida");

                try{
                    JSONObject jo = new JSONObject(response);
                    JSONObject uss;
                    // A reply without a code field throws here, and the catch below only prints
                    // the error, so no screen opens.
                    String code = jo.getString("code");
                    // The three checks are separate ifs, but code holds a single value, so at most
                    // one branch runs.
                    if(code.equals("OPEN")){
                        app.saveToken(jo.getString("token"));
                        uss = jo.getJSONObject("usuario");
                        Usuario.create(uss);

                        // Producto.create runs only when the reply carries a productos array.
                        if(jo.has("productos")){
                            Producto.create(jo.getJSONArray("productos"));
                        }

                        // The date is set after Usuario.create, so it lands on the newly built
                        // user.
                        Usuario.getInstance().fecha = Util.getInstance().getFecha();

                        if(Usuario.getInstance().keyRol.equals("cocina")){
                            startActivity(new Intent(getApplicationContext(),Cocina.class));
                            finish();
                        }
                        else{
                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                            finish();
                        }

                    }if(code.equals("CLOSE")){
                        // Unlike OPEN, a closed register loads no products and sets no date; the
                        // cashier role goes on to close the register, and the other roles go to
                        // the closed notice.
                        app.saveToken(jo.getString("token"));
                        uss = jo.getJSONObject("usuario");
                        Usuario.create(uss);

                        if(Usuario.getInstance().keyRol.equals("caja")){

                            startActivity(new Intent(getApplicationContext(),CerrarCaja.class));
                            finish();
                        }
                        else{
                            // CLEAR_TOP closes the activities above an existing CajaCerrada in the
                            // task instead of stacking a new copy on top.
                            startActivity(new Intent(getApplicationContext(),CajaCerrada.class).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP) );
                            finish();
                        }
                    }
                    if(code.equals("UNPAID")){
                        // UNPAID saves no token, so the stored token stays null from onCreate.
                        startActivity(new Intent(getApplicationContext(),NoService.class));
                        finish();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged, and the user stays here until the next resume or a
                // long press on the logo.
                Log.e("VOLLEY ERROR",error.toString());
            }
        });
        requestQueue.add(vollerReq);

    }

    /**
     * Returns the fallback message when reading the device id throws, and the exception is only
     * printed.
     */
    private String getIMEI(){
        String imei = "No se logro otener su IMEI";
        try
        {
            TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            imei = tManager.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }

        return imei;
    }

}
