/*
 * Holds two index constants, 0 and 1, and two three-element int arrays of attribute ids; every
 * field is set once in the static initializer.
 */
package app.resources.ids;

// Attribute indexes and attribute id arrays
public final class StyleableIds {

  static {
    firstIndex = 0;
    secondIndex = 1;

    attrIds = new int[] {
        2130968752,
        2130969055,
        2130969056
    };

    styleIds = new int[] {
        2130968703,
        2130968814,
        2130969361
    };
  }

  public static final int firstIndex;
  public static final int secondIndex;

  public static final int[] attrIds;
  public static final int[] styleIds;
}
