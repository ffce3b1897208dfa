/*
 * Reads BASE_URL once at class initialization from the restaurante.url system property, falling
 * back to a fixed default when that property is unset.
 */
package pe.telbelix.restaurante.CONFIGURACION;

public class Produccion {
    public static String BASE_URL = System.getProperty("restaurante.url", "http://s02.server.example:6001/");
}
