/*
 * Parses a table's details and its consumption entries into one shared instance. create builds it
 * from the table object and the consumption array and replaces any earlier instance. getInstance
 * returns that instance, or null before the first create. getConsumo hands back the live entry
 * list.
 */
package pe.telbelix.restaurante.DATA;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mDetalleMesa {
    public String idmesa;
    public String idempresa;
    public String nombre;
    public String capacidad;
    public String estado;
    public String created_at;
    public String created_by;
    public String idpedido;
    public String montototal;
    private ArrayList<Consumo> con;
    private static mDetalleMesa instance = null;

    public static mDetalleMesa getInstance(){
        if(instance == null) return null;
        else return instance;
    }

    public mDetalleMesa(JSONObject obj, JSONArray consumo){
        // The list is created before the try, so getConsumo never returns null even when parsing
        // fails.
        this.con = new ArrayList<>();
        // A missing table key throws before the loop, which leaves the later fields null and the
        // entry list empty; an element that is not an object ends the loop and keeps the earlier
        // entries.
        try{
            this.idmesa = obj.getString("idMesa");
            this.nombre = obj.getString("nombre");
            if (obj.has("capacidad"))
            this.capacidad = obj.getString("capacidad");
            this.created_at = obj.getString("created_at");
            this.created_by = obj.getString("created_by");
            this.estado = obj.getString("estado");
            this.idempresa = obj.getString("idEmpresa");
            this.idpedido = obj.getString("idPedido");
            this.montototal = obj.getString("montototal");
            for(int i=0;i<consumo.length();i++){
                JSONObject  lo = consumo.getJSONObject(i);
                Log.i("CONSUMO ", lo.toString());
                // Consumo catches its own errors, so an entry may be added with some of its fields
                // null.
                this.con.add(new Consumo(lo));
            }

        }catch (JSONException ex){
            Log.v("ERR:", "" + ex.getMessage());
        }


    }

    public static mDetalleMesa create (JSONObject jo, JSONArray consumo){
        instance = new mDetalleMesa(jo, consumo);
        return instance;
    }

    public ArrayList<Consumo> getConsumo(){
        Log.i("GETCONSUMO:", ""+con.toString());
        return this.con;
    }
}
