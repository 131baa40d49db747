/*
 * Three int resource id constants, each set once in the static initializer before any use.
 */
package app.resources.ids;

// Color resource ids
public final class ColorResourceIds {

  static {
    firstResId = 2131099729;
    secondResId = 2131099734;
    thirdResId = 2131099739;
  }

  public static final int secondResId;
  public static final int firstResId;

  public static final int thirdResId;

}
