/*
 * Base screen that checks once in onCreate whether the device counts as a tablet, keeps the answer
 * in isTablet for subclasses, and locks other devices to portrait.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import pe.telbelix.restaurante.UTILS.Util;

public class Base_Activity extends AppCompatActivity {

    /**
     * Stays false until onCreate has run, so subclasses should read it only after calling
     * super.onCreate.
     */
    public boolean isTablet = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = Util.isTablet(this);

        if (isTablet) {

            Log.i("BASE ACTIVITY", "TABLET");
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Log.i("BASE ACTIVITY", "NO TABLET");
        }

    }
}
