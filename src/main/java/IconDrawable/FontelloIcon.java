/*
 * Declares an enum type that has no constants, so no values exist.
 */
package IconDrawable;

public enum FontelloIcon {
    ;
}
