package com.dorrerel.gamecenter;

/**
 * Permission constants declared by the app manifest.
 */
public final class Manifest {
  /**
   * Declare the permission strings.
   */
  public static final class permission {
    /**
     * 个推SDK权限，以当前应用包名结尾
     */
    public static final String gamecenter = "getui.permission.GetuiService.com.pada.gamecenter";
  }
}
