/*
 * Model for one timeline event: id, acting user, TimelineType, time, and slots for an item, a
 * board, a source board and a followed user. The constructor takes every slot, and nothing here
 * ties which slots are filled to the type.
 */
package GlobalObjects;

public class obj_timeline extends OBJ {
    public String id;
    public obj_user user;
    public TimelineType type;
    public String time;
    public obj_global_item item;
    public obj_user_board board;
    public obj_user_board source_board;
    public obj_user followed_user;

    public obj_timeline(String id, obj_user user, TimelineType type, String time, obj_global_item item, obj_user_board board, obj_user_board source_board, obj_user followed_user) {
        this.id = id;
        this.user = user;
        this.type = type;
        this.time = time;
        this.item = item;
        this.board = board;
        this.source_board = source_board;
        this.followed_user = followed_user;
    }
}
