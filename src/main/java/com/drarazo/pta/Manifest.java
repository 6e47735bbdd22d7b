/*
 * Holds the name of the custom permission string used for push messages.
 */
package com.drarazo.pta;

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE="com.drarazo.pta.permission.JPUSH_MESSAGE";
  }
}
