/*
 * Wraps a payment list parsed from a JSON array. create parses a list and stores it as the latest
 * one, and getInstance returns that list, or null before any create.
 */
package pe.telbelix.restaurante.DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPago {
    private ArrayList<Pagos> pagos;
    private static ListPago instance = null;

    public static ListPago getInstance(){
        if(instance == null)
            return null;
        else
            return instance;
    }

    public ListPago(JSONArray arr){
        try{
            pagos = new ArrayList<>();
            // An element that is not an object makes getJSONObject throw, which ends the loop and
            // keeps only the entries parsed before it.
            for(int i=0;i<arr.length();i++){
                JSONObject obj = arr.getJSONObject(i);
                pagos.add(new Pagos(obj));
            }
        }catch (JSONException ex){ex.printStackTrace();}

    }

    public static ListPago create(JSONArray arr){
        instance = new ListPago(arr);
        return instance;
    }

    public ArrayList<Pagos> getListPagos(){
        return this.pagos;
    }

}
