/*
 * Adds nothing of its own; by extending API it gives one name for every endpoint constant and for
 * BASE_URL.
 */
package pe.telbelix.restaurante.CONFIGURACION;

public class Configuracion extends API{
}
