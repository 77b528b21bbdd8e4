/*
 * Holds one custom permission name as a string constant.
 */
package com.quaratra.wawaji;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.yunbao.wawaji.permission.JPUSH_MESSAGE";
  }
}
