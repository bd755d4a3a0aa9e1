/*
 * Holds the package's custom permission names as string constants, each prefixed with the
 * application package name.
 */
package br.com.alrilix.irrigatorpro;

public final class Manifest {

  public static final class permission {
    public static final String MAPS_RECEIVE = "br.com.alrilix.irrigatorpro.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "br.com.alrilix.irrigatorpro.permission.C2D_MESSAGE";
  }
}
