/*
 * Defines the custom permission name string constant referenced elsewhere in the app.
 */
package com.jalbelio.healthapp;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String friendchange
            ="com.jalbelio.healthapp.friendchange";
  }
}
