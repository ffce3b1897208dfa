/*
 * Holds the logged-in user's data parsed from a JSON object, kept as one shared instance that
 * create replaces. getInstance returns null until create has been called.
 */
package pe.telbelix.restaurante.UTILS;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario {

    private static Usuario instance = null;

    public static Usuario getInstance() {
        if (instance ==null) {
            return instance;
        }
        return instance;
    }

    public String idUsuario;
    public String nombre;
    public String idEmpresa;
    public String keyRol;
    public String UUID;
    public String idDevice;
    public String caja;
    public String restaurante;
    public String idmesa;
    public String nombreMesa;
    public String idPedido;
    public String idPago;
    public String fecha = null;
    public boolean offline = false;
    /**
     * Fields are read in order, so a missing key throws and is logged. That field and all later
     * ones keep their defaults: caja "CLOSE", restaurante "", the other strings null. "offline" is
     * optional and stays false when absent.
     */
    public Usuario(JSONObject us) {
        caja = "CLOSE";
        restaurante = "";
        try {
            idUsuario = us.getString("idUsuario");
            nombre = us.getString("nombre");
            idEmpresa = us.getString("idEmpresa");
            keyRol = us.getString("keyRol");
            UUID = us.getString("UUID");
            idDevice = us.getString("idDevice");
            caja = us.getString("caja");
            restaurante = us.getString("restaurante");

            if(us.has("offline")) this.offline = us.getBoolean("offline");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Usuario create(JSONObject us){
        instance  = new Usuario(us);
        return instance;
    }
}
