/*
 * Holds the app's custom permission names as string constants, each prefixed with the app package.
 */
package io.pribevex.stthomas;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="io.pribevex.stthomas.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="io.pribevex.stthomas.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA="io.pribevex.stthomas.permission.UA_DATA";
  }
}
