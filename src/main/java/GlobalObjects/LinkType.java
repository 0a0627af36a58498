/*
 * Kinds of target a link can point to, with UNKNOWN for anything else.
 */
package GlobalObjects;

public enum LinkType {
    ITEM, DN_BLOCK, VIDEO, BOARD, ARAYESHGAH, USER, ITEM_COMMENT, VIDEO_CATEGORY, UNKNOWN
}
