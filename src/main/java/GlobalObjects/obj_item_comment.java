/*
 * Model for one comment on an item: id, body, post date, a MemberType, and both an obj_user slot
 * and an obj_guest slot. Nothing in this class checks which slot holds the author or that it
 * matches type.
 */
package GlobalObjects;

public class obj_item_comment extends OBJ {
    public String id;
    public String body;
    public String postDate;
    public MemberType type;
    public obj_user user;
    public obj_guest guest;

    public obj_item_comment(String id, String body, String postDate, MemberType type, obj_user user, obj_guest guest) {
        this.id = id;
        this.body = body;
        this.postDate = postDate;
        this.type = type;
        this.user = user;
        this.guest = guest;
    }
}
