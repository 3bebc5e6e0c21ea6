/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package pf.isi.ViniConso;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "pf.isi.ViniConso.permission.C2D_MESSAGE";
  }
}
