package pe.telbelix.restaurante.UTILS;

import android.app.Application;

/**
 * Application de la app (android:name en el manifest). Guarda la instancia en ejecucion para las
 * clases que no reciben un Context, como RestaurantDriver.
 */
public class AppController extends Application {

    private static AppController instance = null;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
