/*
 * Shared list of tables, created on the first getInstancia call and returned unchanged by later
 * calls.
 */
package pe.telbelix.restaurante.DATA;

import java.util.ArrayList;

public class ListMesas extends ArrayList<Mesas> {
    private static ListMesas instancia = null;

    public static ListMesas getInstancia(){
        if(instancia == null)
            instancia = new ListMesas();

        return instancia;
    }
}
