package com.callalin.sf.tstore;

public final class Manifest {
  /**
   * Permission name strings this package declares, referenced by constant.
   */
  public static final class permission {
    /**
     * Permission required to receive C2DM messages.
     */
    public static final String C2D_MESSAGE="com.callalin.sf.tstore.permission.C2D_MESSAGE";
  }
}
