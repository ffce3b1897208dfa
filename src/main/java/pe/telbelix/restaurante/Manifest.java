/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package pe.telbelix.restaurante;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pe.telbelix.restaurante.permission.C2D_MESSAGE";
  }
}
