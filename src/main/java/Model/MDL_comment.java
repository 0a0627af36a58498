/*
 * Loads and posts comments for items and for videos. Each list request is paged and parsed into
 * obj_item_comment entries, with the response's "total" copied into resText. The two list formats
 * differ. Item comments name their author kind in a "type" field and use "id" and "postdate".
 * Video comments use "comment_id" and "date_created" and are treated as user comments only when a
 * usable "user" object is present. Every comment carries both an obj_user and an obj_guest, and
 * the one not used stays a default-constructed instance, so neither is null. Posting forwards the
 * raw response without parsing.
 */
package Model;

import GlobalObjects.AuthorizeRequire;
import GlobalObjects.MemberType;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_guest;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_user;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MDL_comment extends API_func {
    public static void get_item_comments(String itemId, int start, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        RequestParam default_request = getDefaultRequestParam(start, false);
        API_func.sharedInstance().API("item-comments/item/" + itemId, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getCommentItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getCommentItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    /**
     * Convenience form that always allows falling back to the cache when offline.
     */
    public static void get_item_comments(String itemId, int start, final completionHandlerWithCache cmp) {
        get_item_comments(itemId, start, true, cmp);
    }

    /**
     * Parsing goes on only when getArrayObject(resData) returns non-null. "resData" is then read
     * as an object whose "total" goes into resText and whose "comments" array holds the entries.
     */
    private static void getCommentItemObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            ArrayList<JsonObject> list_obj = getArrayObject(resData);
            if (list_obj != null) {
                data.resText = getStringObject(getJsonObject(resData).get("total"));

                JsonElement comments_element = getJsonObject(resData).get("comments");
                ArrayList<JsonObject> comments_list_obj = getArrayObject(comments_element);
                if (comments_list_obj != null) {
                    ArrayList<obj_item_comment> list = new ArrayList<>();
                    for (JsonObject obj : comments_list_obj) {
                        String id = getStringObject(obj.get("id"));
                        String body = getStringObject(obj.get("body"));
                        String postdate = getStringObject(obj.get("postdate"));

                        MemberType type;
                        // Only the exact string "user" selects a user author. Any other value,
                        // including a missing field, makes the comment a guest comment.
                        if ("user".equals(getStringObject(obj.get("type")))) {
                            type = MemberType.USER;
                        } else {
                            type = MemberType.GUEST;
                        }

                        // Both author objects start as defaults, so the side that is not filled
                        // below still reaches obj_item_comment as a non-null empty object.
                        obj_user user = new obj_user();
                        obj_guest guest = new obj_guest();
                        if (type == MemberType.USER) {
                            // If the "user" or "guest" object is missing, the default created
                            // above is kept instead of failing.
                            JsonObject user_obj = getJsonObject(obj.get("user"));
                            if (user_obj != null) {
                                user = getUserObject(user_obj);
                            }
                        } else {
                            JsonObject guest_obj = getJsonObject(obj.get("guest"));
                            if (guest_obj != null) {
                                String fullname = getStringObject(guest_obj.get("fullname"));
                                String avatar = getStringObject(guest_obj.get("avatar"));
                                // Item guests have a name and an avatar but no email, unlike the
                                // video parser below.
                                guest = new obj_guest(fullname, avatar);
                            }
                        }

                        obj_item_comment comments = new obj_item_comment(id, body, postdate, type, user, guest);
                        list.add(comments);
                    }
                    data.setDataObject(list);
                }
            }
        }
    }

    @AuthorizeRequire
    public static void send_item_comment(String itemId, String body, final completionHandler cmp) {
        RequestParam default_request = getDefaultRequestParam();
        default_request.add("body", body);
        // The item id goes in the path and the comment text in the "body" parameter.
        API_func.sharedInstance().API("add-comment/item/" + itemId, default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }
        });
    }

    public static void get_video_comments(String videoId, int start, final completionHandlerWithCache cmp) {
        RequestParam default_request = getDefaultRequestParam(start, false);
        // The cache flag is always true. Cached responses are not passed to cmp; only the network
        // result reaches the caller, after parsing.
        API_func.sharedInstance().API("video-comments/id/" + videoId, default_request, true, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getCommentVideoObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    private static void getCommentVideoObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            ArrayList<JsonObject> list_obj = getArrayObject(resData);
            if (list_obj != null) {
                data.resText = getStringObject(getJsonObject(resData).get("total"));

                JsonElement comments_element = getJsonObject(resData).get("comments");
                ArrayList<JsonObject> comments_list_obj = getArrayObject(comments_element);
                if (comments_list_obj != null) {
                    ArrayList<obj_item_comment> list = new ArrayList<>();
                    for (JsonObject obj : comments_list_obj) {
                        String id = getStringObject(obj.get("comment_id"));
                        String body = getStringObject(obj.get("body"));
                        String postdate = getStringObject(obj.get("date_created"));

                        // Authors default to guest and switch to user only below.
                        MemberType member_type = MemberType.GUEST;
                        obj_user user = new obj_user();
                        obj_guest guest = new obj_guest();
                        JsonObject user_obj = getJsonObject(obj.get("user"));
                        // A present "user" object whose string form is not "0" means a registered
                        // author and is parsed with getUserObject. Otherwise the name and email
                        // come from the comment itself.
                        if (user_obj != null && !"0".equals(getStringObject(user_obj))) {
                            member_type = MemberType.USER;
                            user = getUserObject(user_obj);
                        } else {
                            String name = getStringObject(obj.get("name"));
                            // Video guests have no avatar field, so null is passed explicitly.
                            String avatar = null;
                            String email = getStringObject(obj.get("email"));
                            guest = new obj_guest(name, avatar, email);
                        }

                        obj_item_comment comments = new obj_item_comment(id, body, postdate, member_type, user, guest);
                        list.add(comments);
                    }
                    data.setDataObject(list);
                }
            }
        }
    }

    @AuthorizeRequire
    public static void send_video_comment(String videoId, String body, final completionHandler cmp) {
        RequestParam default_request = getDefaultRequestParam();
        default_request.add("body", body);
        // Unlike item comments, the video id travels as a "video_id" parameter and the path is
        // fixed.
        default_request.add("video_id", videoId);
        API_func.sharedInstance().API("video-add-comment", default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }
        });
    }
}
