package pe.telbelix.restaurante.UTILS;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Mesas y productos se guardan como un objeto cuyas claves son sus ids. Devuelve los valores
     * del objeto, uno por clave, en el orden de sus claves. Ejemplo: {"3":{..},"7":{..}} da [{..},{..}].
     */
    public static JSONArray getKeysReturnArray(JSONObject object) throws JSONException {
        JSONArray arr = new JSONArray();
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            arr.put(object.get(iter.next()));
        }
        return arr;
    }
}
