/*
 * Builds every server endpoint as a string prefixed with BASE_URL, which this class inherits from
 * Produccion.
 */
package pe.telbelix.restaurante.CONFIGURACION;

/**
 * These fields are computed once, when the class is initialized after Produccion has set BASE_URL,
 * so reassigning BASE_URL later does not change them; each is public and non-final and can itself
 * be reassigned.
 */
public class API extends Produccion{
    // API

    public static String API_MESAS = BASE_URL + "api/mesas";
    /**
     * API_MESA, API_PEDIDO, API_REMOVE, API_PAGO, API_CHECK_MESA and API_MESA_CANCELAR all hold
     * the same string ending in a slash and differ only by name.
     */
    public static String API_MESA = BASE_URL + "api/mesa/";
    public static String API_MESEROS = BASE_URL + "api/meseros";
    public static String API_PRODUCTOS = BASE_URL + "api/productos";
    public static String API_PEDIDO = BASE_URL + "api/mesa/";
    public static String API_REMOVE = BASE_URL + "api/mesa/";
    public static String API_PAGO = BASE_URL + "api/mesa/";
    public static String API_CHECK_MESA = BASE_URL + "api/mesa/";
    public static String API_LOGIN = BASE_URL + "api/login";
    public static String REGISTRATION_TOKEN = BASE_URL + "api/registerToken";
    public static String API_COCINA = BASE_URL + "api/cocina";
    public static String API_COCINA_DETELE = BASE_URL + "api/cocina/remove/";
    public static String API_CERRAR_CAJA = BASE_URL + "api/check";
    public static String API_CONTACTO= BASE_URL + "api/registro";
    public static String API_LISTA_PAGO = BASE_URL + "api/lista/pago";
    public static String API_LOGOUT = BASE_URL + "api/logout";
    public static String API_PAGO_DETALLE = BASE_URL + "api/pago/detalle";
    public static String API_PRINT = BASE_URL + "api/print";
    public static String API_MESA_CANCELAR = BASE_URL + "api/mesa/";
    public static String API_CAJA_OPEN = BASE_URL + "api/caja/open";
    public static String API_CAJA_CLOSE = BASE_URL + "api/caja/close";
    public static String API_CAJA_CLOSE_FORCE = BASE_URL + "api/caja/close/force";
    public static String API_SEARCH_CLIENT = BASE_URL + "api/search/client";




}
