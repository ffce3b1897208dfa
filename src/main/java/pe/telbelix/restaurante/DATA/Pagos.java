/*
 * Parses one payment row from JSON into string fields, each read by a fixed key.
 */
package pe.telbelix.restaurante.DATA;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagos {
    public String nombre;
    public String ruc;
    public String fecha;
    public String hora;
    public String tipo_pago;
    public String monto;
    public String confirmacion;
    public String idpago;
    public String idempresa;

    public Pagos(JSONObject obj){
        // A missing key throws and the catch prints the trace, so that field and all the ones
        // after it stay null and the row can be only half filled.
        try{
            this.nombre = obj.getString("nombre");
            this.ruc    = obj.getString("ruc");
            this.fecha  = obj.getString("fecha");
            this.hora   = obj.getString("hora");
            this.tipo_pago = obj.getString("tipo_pago");
            this.monto = obj.getString("monto");
            this.confirmacion = obj.getString("confirmacion");
            this.idpago = obj.getString("idPago");
            this.idempresa = obj.getString("idEmpresa");

        }catch (JSONException ex){ex.printStackTrace();}
    }

}
