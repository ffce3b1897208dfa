/*
 * Volley string request whose form parameters come from a map given at construction or swapped
 * later through setParams. getParams hands that map back as stored, and Volley reads it when it
 * builds the request body.
 */
package pe.telbelix.restaurante.UTILS;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class StringRequestParams extends StringRequest {

    private Map<String, String> mParams;
    public StringRequestParams(int method, String urlconnexion, Map params, Response.Listener<String> onResponseListener, Response.ErrorListener onErrorListener) {
        super(method,urlconnexion,onResponseListener,onErrorListener);
        mParams = params;
    }

    public void setParams(Map params) {
        mParams = params;
    }


    @Override
    public Map<String, String> getParams() {

        return mParams;
    }
}
