/*
 * Parses one table from JSON and passes any JSONException on to the caller when a required key is
 * missing.
 */
package pe.telbelix.restaurante.DATA;

import org.json.JSONException;
import org.json.JSONObject;

public class Mesas {

    public String idmesa = "";
    public String idempresa = "";
    public String nombre = "";
    public String capacidad = "";
    public String estado = "";


    /**
     * Field initializers, including those for idpedido and montototal declared below, run before
     * this body, so capacidad keeps "" when its key is absent while every other field is
     * overwritten.
     */
    public Mesas(JSONObject object) throws JSONException {
        this.idmesa         = object.getString("idMesa");
        this.nombre         = object.getString("nombre");
        if (object.has("capacidad"))
        this.capacidad      = object.getString("capacidad");
        this.idempresa      = object.getString("idEmpresa");
        this.idpedido       = object.getString("idPedido");
        this.montototal     = object.getString("montototal");
    }
    public String idpedido = "";
    public String montototal = "0.00";


}
