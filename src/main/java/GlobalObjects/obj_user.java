/*
 * Model for a user account and profile: credentials and access code, contact details, about text,
 * and profile statistics. It has three constructors: an empty one, one taking the ten account
 * fields, and one that also sets creation time, follow state and four counts. isFollowed and the
 * counts are strings, not booleans or numbers.
 */
package GlobalObjects;

public class obj_user extends OBJ {
    public String id;
    public String username, password, fullname;
    public String image;
    public String accessCode;
    public String tel;
    public String email, about;
    public String address;
    public String createTime;
    public String isFollowed;
    public String followerCount, followedCount, itemCount, likeCount;//in profile

    public obj_user() {
    }

    public obj_user(String id, String username, String password, String fullname, String image, String accessCode, String tel, String email, String about, String address) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.fullname = fullname;
        this.image = image;
        this.accessCode = accessCode;
        this.tel = tel;
        this.email = email;
        this.about = about;
        this.address = address;
    }


    /**
     * The first ten parameters match the shorter constructor, in the same order.
     */
    public obj_user(String id, String username, String password, String fullname, String image, String accessCode, String tel, String email, String about, String address, String createTime, String isFollowed, String followerCount, String followedCount, String itemCount, String likeCount) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.fullname = fullname;
        this.image = image;
        this.accessCode = accessCode;
        this.tel = tel;
        this.email = email;
        this.about = about;
        this.address = address;
        this.createTime = createTime;
        this.isFollowed = isFollowed;
        this.followerCount = followerCount;
        this.followedCount = followedCount;
        this.itemCount = itemCount;
        this.likeCount = likeCount;
    }

    /**
     * True only when id and tel are both non-null and non-empty. For example, id "5" with tel ""
     * gives false. Both null checks run first, so isEmpty is never called on null.
     */
    public boolean isReadyToLogin() {
        return id != null && tel != null && !id.isEmpty() && !tel.isEmpty();
    }
}
