/*
 * Shows a fixed layout that Login opens when the server answers UNPAID.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.app.Activity;
import android.os.Bundle;

import pe.telbelix.restaurante.R;

public class NoService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_service);
    }
}
