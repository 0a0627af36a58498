/*
 * Four font weight choices as plain constants with no attached data.
 */
package GlobalObjects;

public enum FontType {
    NORMAL, LIGHT, MEDIUM, BOLD
}
