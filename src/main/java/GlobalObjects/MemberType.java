/*
 * Separates a registered user from a guest. obj_item_comment stores one of these values.
 */
package GlobalObjects;

public enum MemberType {
    USER, GUEST
}
