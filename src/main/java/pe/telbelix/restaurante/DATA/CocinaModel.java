/*
 * Kitchen line record holding a quantity, a product id and a name, with items starting at 1 in
 * every new instance.
 */
package pe.telbelix.restaurante.DATA;

public class CocinaModel {
    public int cantidad;
    public String nombre;
    public int idproducto;
    public int items;
    public CocinaModel(int cant, int idproducto, String nombre) {
        this.items = 1;
        this.cantidad = cant;
        this.idproducto = idproducto;
        this.nombre = nombre;
    }
}
