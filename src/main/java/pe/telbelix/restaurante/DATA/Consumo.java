/*
 * Parses one consumption entry of a table's order from a JSON object, storing every value as a
 * string.
 */
package pe.telbelix.restaurante.DATA;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Consumo {
    public String idDetallePedido;
    public String idPedido;
    public String idProducto;
    public String nombre_producto;
    public String precio;
    public String fecha;
    public String idusuario;

    public Consumo(JSONObject obj){
        // Keys are read in order and a missing one throws, so the catch leaves that field and all
        // the ones after it null and only logs the message.
        try {
            this.idDetallePedido    = obj.getString("iddetallePedido");
            this.idPedido           = obj.getString("idPedido");
            this.idProducto         = obj.getString("idProducto");
            this.nombre_producto    = obj.getString("nombre_producto");
            this.precio             = obj.getString("precio");
            this.fecha              = obj.getString("fecha");

        } catch (JSONException e) {
            Log.v("ERROR:", ""+e.getMessage());
        }
    }

}
