/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package vn.sg.vasc.qlvbdh;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "vn.sg.vasc.qlvbdh.permission.C2D_MESSAGE";
  }
}
