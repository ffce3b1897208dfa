/*
 * Models both a payment header and its product lines in one class. The two-argument constructor
 * reads the header fields, then builds one line instance per array element with the one-argument
 * constructor. create stores that header as the shared instance, which getInstance returns, or
 * null before any create. Line instances fill only count, idProducto, nombre_producto and precio,
 * and their own detallePagos list stays empty.
 */
package pe.telbelix.restaurante.DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mDetallePago {

    public String count;
    public String idProducto;
    public String nombre_producto;
    public String precio;
    public String idpago;
    public String nombre;
    public String ruc;
    public String fecha;
    public String monto;
    public String confirmacion;
    public String tipoPago;

    private ArrayList<mDetallePago> detallePagos = new ArrayList<>();
    private static mDetallePago instance = null;

    public static mDetallePago getInstance(){
        if(instance == null){
            return null;
        }else{
            return instance;
        }
    }

    public mDetallePago(JSONObject object){
        try{
            // count is read from the key "n".
            this.count = object.getString("n");
            this.idProducto = object.getString("idProducto");
            this.nombre_producto = object.getString("nombre_producto");
            this.precio = object.getString("precio");
        }catch (JSONException ex){ex.printStackTrace();}

    }

    public mDetallePago(JSONObject object, JSONArray arr){
        try{
            this.idpago = object.getString("idPago");
            this.nombre = object.getString("nombre");
            this.ruc = object.getString("ruc");
            // fecha takes the combined "fecha_hora" key, whereas Pagos keeps fecha and hora in
            // separate fields.
            this.fecha = object.getString("fecha_hora");
            this.monto = object.getString("monto");
            this.confirmacion = object.getString("confirmacion");
            this.tipoPago = object.getString("tipo_pago");

            // A missing header key skips this loop and leaves the line list empty; an element that
            // is not an object ends the loop and keeps the earlier lines.
            for(int i=0; i< arr.length(); i++){
                JSONObject o = arr.getJSONObject(i);
                this.detallePagos.add(new mDetallePago(o));
            }
        }catch (JSONException ex){ex.printStackTrace();}
    }

    public static mDetallePago create(JSONObject object, JSONArray arr){
        instance = new mDetallePago(object, arr);
        return instance;
    }

    public ArrayList<mDetallePago> getDetallePagos(){
        return this.detallePagos;
    }

}
