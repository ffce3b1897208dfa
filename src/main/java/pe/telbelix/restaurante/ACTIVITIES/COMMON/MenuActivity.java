/*
 * Adds a navigation drawer to the list/grid screen it extends. initMenu wires up the drawer, its
 * action-bar toggle and the navigation view, and this class then handles drawer item taps, the
 * back key and the toggle's home-button taps. Item taps start other screens; the cash-close and
 * payment screens open only when the current user's role key is "caja", and anyone else sees a
 * short toast instead. The other handlers use the drawer fields that initMenu sets, so initMenu
 * must run before the drawer is used.
 */
package pe.telbelix.restaurante.ACTIVITIES.COMMON;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import pe.telbelix.restaurante.ACTIVITIES.CerrarCaja;
import pe.telbelix.restaurante.ACTIVITIES.CustomListGrid;
import pe.telbelix.restaurante.ACTIVITIES.Desvincular;
import pe.telbelix.restaurante.ACTIVITIES.DeviceListActivity;
import pe.telbelix.restaurante.ACTIVITIES.Pago;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.Usuario;

public class MenuActivity extends CustomListGrid implements NavigationView.OnNavigationItemSelectedListener {

    public NavigationView navigationView;
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    private Menu menu;
    private MenuItem nav_sync;

    /**
     * Must run after a content view holding R.id.drawer_layout and R.id.navigation_view is set and
     * an action bar exists, since findViewById and getSupportActionBar return null otherwise and
     * the calls below would fail.
     */
    public void initMenu(){
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer, R.string.drawer);

        //Setting the actionbarToggle to drawer layout
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        //calling sync state is necessary or else your hamburger icon wont show up
        mDrawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(this);
        // Marks the tables item as checked from the start, matching the tables case below, which
        // is the only one that checks its own item.
        navigationView.setCheckedItem(R.id.nav_mesas);

        // get Navigation Header View
        if (navigationView.getHeaderCount() > 0) {
            navigationView.getHeaderView(0);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Every branch closes the drawer after acting; the printer branch closes only the
        // start-side drawer, while the others close all drawers.
        switch (id){
            case R.id.nav_caja:
                // Only a user whose role key is exactly "caja" opens the cash-close screen; anyone
                // else gets a toast and stays here, and the payment-list case below follows the
                // same rule.
                if(Usuario.getInstance().keyRol.equals("caja"))
                    startActivity(new Intent(getApplicationContext(), CerrarCaja.class));
                else
                    Toast.makeText(getApplicationContext(),"Esta funcionalidad esta disponible para CAJA",Toast.LENGTH_SHORT).show();

                mDrawerLayout.closeDrawers();
                break;
            case R.id.nav_list_pay:
                if(Usuario.getInstance().keyRol.equals("caja"))
                    startActivity(new Intent(getApplicationContext(), Pago.class));
                else
                    Toast.makeText(getApplicationContext(),"Esta funcionalidad esta disponible para CAJA",Toast.LENGTH_SHORT).show();

                mDrawerLayout.closeDrawers();
                break;
            case R.id.nav_printer:
                Log.i("NAVIGATE", "IMPRESORA");
                startActivity(new Intent(getApplicationContext(), DeviceListActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_desvincular:
                startActivity(new Intent(getApplicationContext(), Desvincular.class));
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_mesas:
                Log.i("NAVIGATE", "MESAS");
                navigationView.setCheckedItem(id);
                mDrawerLayout.closeDrawers();
                break;

        }

        // Returning false tells NavigationView not to mark the tapped item as selected, so the
        // highlight changes only through the explicit setCheckedItem in the tables case.
        return false;
    }

    @Override
    public void onBackPressed(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The back key first closes an open start drawer and leaves the screen only when that
        // drawer is already shut.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
