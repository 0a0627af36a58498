/*
 * Kinds of timeline event, stored in obj_timeline.type.
 */
package GlobalObjects;

public enum TimelineType {
    LIKE_ITEM, NEW_COMMENT_ITEM, NEW_ITEM, SHARE_ITEM, FOLLOW_USER, FOLLOW_BOARD
}
