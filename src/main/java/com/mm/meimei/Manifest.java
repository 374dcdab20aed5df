/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.mm.meimei;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.mm.meimei.permission.JPUSH_MESSAGE";
  }
}
