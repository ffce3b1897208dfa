/*
 * Holds only a package-visible name, with no constructor and no methods.
 */
package pe.telbelix.restaurante.DATA;

public class Mesero {
    String nombre;

}
