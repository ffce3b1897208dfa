/*
 * Serves both as a single product parsed from a JSON object and as a holder whose products list is
 * filled from a JSON array. create builds a holder from an array and stores it as the shared
 * instance. getInstance returns that instance, or makes an empty holder if create has not yet run.
 * getProducts returns the holder's own list rather than a copy.
 */
package pe.telbelix.restaurante.DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Producto {
    public String idProducto;
    public String nombre;
    public String cantidad;
    public String precio;
    public String descripcion;
    public String created_at;
    public String created_by;
    public String idEmpresa;
    public String idCategoria;

    /**
     * Every instance gets its own list, including each parsed product, and that list stays empty
     * except in a holder built from an array.
     */
    public ArrayList<Producto> products = new ArrayList<>();
    private static Producto instance = null;

    public static Producto getInstance(){
        if(instance == null){
            instance = new Producto();
        }

        return instance;
    }

    public Producto(){

    }
    // Constructor
    public Producto(JSONArray arr){

        for(int i = 0; i < arr.length(); i++){
            // The try sits inside the loop, so an element that is not an object is skipped and
            // parsing goes on with the next one.
            try {
                JSONObject object = arr.getJSONObject(i);
                this.products.add(new Producto(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public Producto(JSONObject object){

            // A missing key stops filling at that field; the exception is printed and the partly
            // filled product is still added by the array constructor.
            try {
                this.idProducto = object.getString("idProducto");
                this.nombre = object.getString("nombre");
                this.cantidad = object.getString("cantidad");
                this.precio = object.getString("precio");
                this.descripcion = object.getString("descripcion");
                this.created_at = object.getString("created_at");
                this.created_by = object.getString("created_by");
                this.idEmpresa = object.getString("idEmpresa");
                this.idCategoria = object.getString("idCategoria");
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    public static Producto create(JSONArray arr){
        instance = new Producto(arr);
        return instance;
    }

    public ArrayList<Producto> getProducts(){
        return products;
    }
}
