/*
 * Process-wide kitchen list: a single ArrayList of CocinaModel created on the first getInstance
 * call, with the private constructor preventing any other instance.
 */
package pe.telbelix.restaurante.DATA;

import java.util.ArrayList;

public class ListCocina extends ArrayList<CocinaModel> {
    private static ListCocina instance = null;

    public static ListCocina getInstance(){
        if(instance == null)
            instance = new ListCocina();

        return instance;
    }

    private ListCocina(){
        super();
    }
}
