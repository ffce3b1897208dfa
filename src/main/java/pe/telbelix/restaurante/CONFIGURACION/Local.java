/*
 * Holds a separate BASE_URL; API extends Produccion rather than this class, so API's endpoints
 * never use this value.
 */
package pe.telbelix.restaurante.CONFIGURACION;

public class Local {
    public static String BASE_URL = "http://192.168.1.113:5000/";

}
