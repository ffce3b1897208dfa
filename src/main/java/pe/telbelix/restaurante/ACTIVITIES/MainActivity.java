package pe.telbelix.restaurante.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.widget.PullRefreshLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.telbelix.restaurante.ACTIVITIES.COMMON.MenuActivity;
import pe.telbelix.restaurante.CONFIGURACION.Configuracion;
import pe.telbelix.restaurante.DATA.ListMesas;
import pe.telbelix.restaurante.DATA.Mesas;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppController;
import pe.telbelix.restaurante.UTILS.AppPreferences;
import pe.telbelix.restaurante.UTILS.RestaurantDriver;
import pe.telbelix.restaurante.UTILS.StringRequestParams;
import pe.telbelix.restaurante.UTILS.Usuario;

/*
* Activity que permite el despligue del listado de mesas, y la
* interacccion con estas mesas.
* Ya sea con toques simples, para el modo de mesa por pagar
* o  en la activity de Detalle de mesa se pueden realizar multiples ordenes
* */
public class MainActivity extends MenuActivity {
    // Objeto de la clase que contiene las mesas obtenidas del servidor.
    ListMesas lista = ListMesas.getInstancia();
    // Color que sera usado para mesas disponibles.
    int colorFree;
    // Color que sera usado para mesas ocupadas.
    int colorBusy;
    private RestaurantDriver restaurantDriver;
    // Variable del tipo FloatingActionButton que representara el boton de cierre de caja.
    private FloatingActionButton fab;
    // Referencia hacia la lista.
    private ListView listView;
    // Objeto del tipo Handler para manejar el hilo principal del activity
    private Handler handler;
    // Objeto para obtener la el token de sesion almacenado en el telefono.
    private AppPreferences app;
    // Referencia al objeto de la clase ArrayAdapter que contendra la lista de mesas.
    private ArrayAdapter<Mesas> adapter;
    // Referencia al objeto de la clase JSONObject que contendra las mesas seleccionadas.
    public  JSONObject selectedItems = null;
    // Variable global para almacenar los ids de las mesas que se integraran.
    public String joinMesa = "";
    // Variable que define el layout que se usara para las mesas dependiendo del tipo de dispositivo.
    int layoutRender = R.layout.item_list_mesas;
    // Referencia al objeto de tipo Menu del cual se obtiene los items de menu.
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Needs Usuario to have been filled by a successful login.
        this.setTitle(Usuario.getInstance().restaurante);

        initMenu();

        // Se inicializa el objeto Handler con el thread principal.
        this.handler = new Handler(Looper.getMainLooper());
        // Preferencias donde se guarda el token de autenticacion.
        this.app = new AppPreferences(getApplicationContext());
        // Asignamos el color a los colores obtenidos del color.xml
        colorFree = ContextCompat.getColor(getApplicationContext(),R.color.colorFree);
        colorBusy = ContextCompat.getColor(getApplicationContext(),R.color.colorBusy);
        // Se configura la ListView de mesas del layout con su menu de seleccion.
        configList(findViewById(R.id.lv_mesas),R.menu.list_modal,true);

        // Obtenemos la referencia al FloatingActionButton del layout.
        fab = (FloatingActionButton) findViewById(R.id.fb_cierre_caja);
        // Se oculta el boton de cierre de caja.
        fab.setVisibility(View.GONE);
        // Se implementa un listener que invorcara la pantalla de CerrarCaja al hacer clic.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),CerrarCaja.class));
            }
        });

        final PullRefreshLayout layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Evento que implementara la funcionalidad para realizar el Refresh de la lista.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // start refresh
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.setRefreshing(false);
                    }
                }, 2200);

                // proccessList appends, so the old rows go first, as in onStart.
                if(adapter != null){
                    adapter.clear();
                }
                getMesas();
            }
        });
        layout.setRefreshing(false);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        layout.setColor(colorBusy);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The adapter is backed by lista, so clearing it also empties lista; the second clear
        // covers the first start, when no adapter exists yet. Both are needed because proccessList
        // appends, and without clearing every return would duplicate the tables.
        if(adapter != null){
            adapter.clear();
        }
        lista.clear();
        getMesas();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
    * Metodo para inicializar los elementos para el listado de mesas
    *
    * */
    public void listMesas(){

        // Si el dispositivo es una tablet se muestra el grid de mesas.
        if(isTablet){
            // Must be set before the adapter is built, because getView reads layoutRender on every
            // row.
            layoutRender = R.layout.item_grid_mesa;
        }

        try{
            /*  Se crea una nuevo objeto ArrayAdapter del tipo Mesas de la clase Mesa, en los parametros
                se convoca al getApplicationContext, se atribuye un layout default de Android.
                Luego de convoca al objeto de ListMesas y por ultimo se genera la lista con los objetos
                de Mesas y se sobreescribe el metodo getview el cual es llamado cuando se crea la lista.
            */
            adapter = new ArrayAdapter<Mesas>(getApplicationContext(), android.R.layout.simple_list_item_1, lista){
               @Override
               public View getView(int position, View convertView, ViewGroup parent) {

                   // Se obtiene el objeto de mesa de la posicion en la lista.
                   Mesas i = lista.get(position);
                   // Inflates a new row on each call; convertView is not reused.
                   View v = View.inflate(getApplicationContext(), layoutRender  , null);

                   ((TextView)v.findViewById(R.id.tv_numero_mesa)).setText(i.nombre);

                   // montototal must parse as a number or getView throws. Formatting uses the
                   // default locale, so "12.5" shows as "12.50", or "12,50" where the comma is the
                   // decimal separator.
                   String montototal = String.format("%.2f", Double.parseDouble(i.montototal));

                   ((TextView)v.findViewById(R.id.tv_list_mesa_monto_total)).setText(montototal);

                   // An idpedido of "-1" marks a free table; any other value counts as occupied. A
                   // null idpedido throws here.
                   switch (i.idpedido){
                       case "-1" :
                           ((TextView)v.findViewById(R.id.tv_estado_mesa)).setText("DISPONIBLE");
                           ((TextView)v.findViewById(R.id.tv_estado_mesa)).setTextColor(colorFree);
                           ((TextView)v.findViewById(R.id.tv_list_mesa_monto_total)).setText(" ");

                       break;

                       default:
                           ((TextView)v.findViewById(R.id.tv_estado_mesa)).setText("OCUPADO");
                           ((TextView)v.findViewById(R.id.tv_estado_mesa)).setTextColor(colorBusy);
                       break;

                   }

                   return v; // Se genera la lista utilizando el parametro v y con el layout que se ha inflado
               }


           };

           updateAdapter(adapter);


            adapter.notifyDataSetChanged();
        }
        catch (Exception es){

            es.printStackTrace();
        }

    }

    public void getMesas(){

        final HashMap<String,String> hashMap = new HashMap<>();
        // Needs Usuario.idDevice from the login response.
        hashMap.put("idDevice", Usuario.getInstance().idDevice);

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        StringRequest  volleyReq = new StringRequestParams(Request.Method.POST, Configuracion.API_MESAS, hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    String code = jo.getString("code");
                    if(code.equals("OK")) {

                        // getString turns the value into text before it is parsed again, so "data"
                        // works both as a nested array and as a string holding one.
                        JSONArray arr = new JSONArray(jo.getString("data"));
                        // A refresh can overlap the load from onStart; only the latest answer stays.
                        lista.clear();
                        proccessList(arr);
                    }

                   if(code.equals("CLOSE")){

                       // On "CLOSE", the cashier role goes to close the register; every other role
                       // sees CajaCerrada.
                       if(Usuario.getInstance().keyRol.equals("caja")){

                           startActivity(new Intent(getApplicationContext(), CerrarCaja.class));
                           finish();
                       }
                       else{
                           startActivity(new Intent(getApplicationContext(),CajaCerrada.class));
                           finish();
                       }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network errors leave the current list as it is and show no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String,String> params = new HashMap<>();
            // Session token saved by Login; it goes in a header, not in the body.
            params.put("token",app.getToken());
            return params;
        }
        };

        requestQueue.add(volleyReq);

    }

    /**
     * Empty override, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    // metodo que procese los datos que debuelven las mesas en JSONArray
    public void proccessList( JSONArray arr) throws JSONException {

        /*
         * Se obtienen todos los registros devueltos por el servidor, se utilizan para
         * crear un obejto de mesa para luego agregarlos en una lista.
         * */

            for (int i = 0; i < arr.length(); i++) {

                JSONObject object = arr.getJSONObject(i);
                // Appends to the shared list; callers clear it first to avoid duplicates.
                lista.add( new Mesas(object));
            }

        listMesas();
    }



    // Metodo para identificar el rol y asignarle el icono que le corresponde en el menu principal.
    public void IdentificarRol(Menu menu){
        // Expects the menu to have at least one item. Roles other than "mesero" and "caja" keep
        // the default icon.
        if(Usuario.getInstance().keyRol.equals("mesero")){
            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_room_service_white_24dp));
        }
        if(Usuario.getInstance().keyRol.equals("caja")){
            menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_shopping_cart_white_24dp));
        }
    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        //Obtenemos la mesa
        final Mesas m = lista.get(position);
        // The selection reaches DetalleMesa through the Usuario singleton; a free table passes
        // idPedido "-1".
        Usuario.getInstance().idmesa    = m.idmesa;
        Usuario.getInstance().nombreMesa = m.nombre;
        Usuario.getInstance().idPedido  = m.idpedido;


        startActivity(new Intent(getApplicationContext(),DetalleMesa.class));
        // Back is disabled here, so this screen is finished and rebuilt in onStart when it is
        // opened again.
        finish();

    }

    @Override
    public void onChoiceListItemChecked(ActionMode mode, int position, long id, boolean checked) {
        super.onChoiceListItemChecked(mode, position, id, checked);

        mode.setTitle("Unir Mesas");
        // Se consulta si la mesa ya se encuentra en el JSONObject, si es asi se le remueve
        // y de lo contrario se agrega.

        joinMesa = "";

        final Mesas m = lista.get(position);

        if (selectedItems == null) {
            selectedItems = new JSONObject();
        }

        // Checking a table that is already selected removes it, so each tap toggles it.
        if (selectedItems.has(m.idmesa)) {
            selectedItems.remove(m.idmesa);

            Iterator<String> iter = selectedItems.keys();
            while (iter.hasNext()) {

                String key = iter.next();
                joinMesa = joinMesa.concat(","+key);
            }

        } else {
            try {
                selectedItems.put(m.idmesa, "selected");
                Iterator<String> iter = selectedItems.keys();
                while (iter.hasNext()) {

                    String key = iter.next();
                    joinMesa = joinMesa.concat(","+key);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //Se remueve la primera , de la cadena
        if (!joinMesa.isEmpty()) {
            // The string stays empty once the last table is unchecked.
            joinMesa = joinMesa.substring(1);
        }
        Log.i("KEYS:",joinMesa);
        Log.v("MESAS",selectedItems.toString());
    }

    @Override
    public void onChoiceListDestroyed(ActionMode mode) {
        super.onChoiceListDestroyed(mode);
        // The list unchecks every table when the selection mode ends, so the next selection starts
        // empty too.
        selectedItems = null;
        joinMesa = "";
    }

    @Override
    public void onChoiceListActionClicked(ActionMode mode, MenuItem item) {
        super.onChoiceListActionClicked(mode, item);

        switch (item.getItemId()){

            case R.id.payIds:

                // The comma list, e.g. "3,7", replaces the single table id for Venta.
                Usuario.getInstance().idmesa = joinMesa;
                startActivity(new Intent(getApplicationContext(),Venta.class));

                mode.finish();
            break;

        }

    }
}
