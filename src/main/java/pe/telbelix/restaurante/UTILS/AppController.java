package pe.telbelix.restaurante.UTILS;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application de la app (android:name en el manifest). Guarda la instancia en ejecucion para las
 * clases que no reciben un Context, como RestaurantDriver.
 */
public class AppController extends Application {

    private static AppController instance = null;
    private RequestQueue requestQueue;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Cola de Volley de toda la app. Se crea una sola vez, asi cada pantalla no arranca sus propios
     * hilos de despacho en cada envio.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
