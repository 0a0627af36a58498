/*
 * Model for one contact message: id, time, body, the sending obj_user, and an attached payload
 * typed only as OBJ, which readers must cast to the concrete model.
 */
package GlobalObjects;

public class obj_contactUs_messages extends OBJ {
    public String id, time, body;
    public obj_user sender;
    public OBJ data;

    public obj_contactUs_messages(String id, String time, String body, obj_user sender, OBJ data) {
        this.id = id;
        this.time = time;
        this.body = body;
        this.sender = sender;
        this.data = data;
    }
}
