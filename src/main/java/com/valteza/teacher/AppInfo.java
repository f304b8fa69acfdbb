/*
 * Build constants for the app: package name, release build type, version name 5.3.1, version code
 * 79, and debug switched off.
 */
package com.valteza.teacher;

public final class AppInfo {
  public static final String PACKAGE_NAME = "com.valteza.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.3.1";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 79;
}
