/*
 * Screen shown when the cash register is closed: it only shows its layout and the main menu, where
 * the first item's icon reflects the user's role and the role item opens Desvincular.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.Usuario;

public class CajaCerrada extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caja_cerrada);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        IdentificarRol(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_rol:
                startActivity(new Intent(getApplicationContext(), Desvincular.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the roles "mesero" and "caja" change the icon of menu item 0; any other role keeps the
     * icon from menu_main. It needs a non-null keyRol and a menu with at least one item.
     */
    public void IdentificarRol(Menu menu) {

        if (Usuario.getInstance().keyRol.equals("mesero")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_room_service_white_24dp));
        }

        if (Usuario.getInstance().keyRol.equals("caja")) {

            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_shopping_cart_white_24dp));
        }

    }
}
