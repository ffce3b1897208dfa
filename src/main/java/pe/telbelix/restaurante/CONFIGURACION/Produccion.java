package pe.telbelix.restaurante.CONFIGURACION;

public class Produccion {
    public static String BASE_URL = "http://s02.server.example:6001/";
}
