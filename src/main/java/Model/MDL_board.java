/*
 * Wraps the board endpoints: creating a board, adding an item to a board, loading one board with
 * its items, and subscribing or unsubscribing. Each method sends a request, may rewrite or enrich
 * the ResponseData in a private post-processing step, and then hands it to the caller's handler.
 * Adding an item rewrites one kind of failure into a warning. Loading a board merges the board
 * record and its item list into a single object. Subscription results count as correct only when
 * the server answers "success". The @AuthorizeRequire methods build their parameters with the
 * no-argument getDefaultRequestParam.
 */
package Model;

import GlobalObjects.AuthorizeRequire;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_user_board;

import Managers.UsersManager;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;

import java.util.List;

public class MDL_board extends API_func {
    @AuthorizeRequire
    public static void add_user_board(String title, String description, final completionHandler cmp) {
        // Title and description go in the request parameters, and the response is forwarded
        // without any parsing.
        RequestParam request = getDefaultRequestParam();
        request.add("title", title);
        request.add("description", description);
        API_func.sharedInstance().API("add-board", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }
        });
    }

    @AuthorizeRequire
    public static void add_item_to_user_board(String itemId, String boardId, final String itemUserId, final completionHandler cmp) {
        RequestParam request = getDefaultRequestParam();
        // Both ids go into the path, while itemUserId is kept only for interpreting the error
        // afterwards.
        String request_text = "add-to-board/item/" + itemId + "/board/" + boardId;
        API_func.sharedInstance().API(request_text, request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getAddItemToUserBoardObject(data, itemUserId);
                cmp.onRequestLoad(data);
            }
        });
    }

    /**
     * Reloads the current user from storage to get its id. If the request failed with NOT_FOUND
     * and the item belongs to that user, the error becomes a warning toast with the localised
     * "item currently not accepted" text, shown as a raw message. Other users' failures stay
     * unchanged.
     */
    private static void getAddItemToUserBoardObject(ResponseData data, String itemUserId) {
        String userId = UsersManager.sharedInstance().getCurrentUserData(true).id;
        if (!data.isCorrect && data.error.type == ResponseError.errorType.NOT_FOUND && userId.equals(itemUserId)) {
            data.error.type = ResponseError.errorType.RAW_VALUE;
            data.error.errorToastType = ToastType.WARNING;
            data.error.text = Main_App.getStr(R.string.item_currently_not_accepted);
        }
    }

    public static void get_boards(String id, int start, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        // Paging starts at the given offset. The board id goes into the path
        // "items/type/board/board-id/<id>".
        RequestParam request = getDefaultRequestParam(start, true);
        API_func.sharedInstance().API("items/type/board/board-id/" + id, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getBoardsObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getBoardsObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    @AuthorizeRequire
    public static void get_boards(String id, final completionHandlerWithCache cmp) {
        get_boards(id, 0, false, cmp);
    }

    /**
     * "resData" must be an object holding a "board" and an "items" entry.
     */
    private static void getBoardsObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            if (resData != null) {
                JsonElement board = getJsonObject(resData).get("board");
                JsonElement items = getJsonObject(resData).get("items");
                List<obj_user_board> user_board = getUserBoardObject(board);
                List<obj_global_item> user_items = getItemObject(items);
                // A data object is attached only when the board parsed to exactly one entry and
                // the items parsed. The items are then stored on that single board, and in every
                // other case the caller gets no data object.
                if (user_board != null && user_items != null && user_board.size() == 1) {
                    obj_user_board item_board = user_board.get(0);
                    item_board.items = user_items;
                    data.setDataObject(item_board);
                }
            }
        }
    }

    @AuthorizeRequire
    public static void subscribe_board(String id, final boolean isSubscribe, final completionHandler cmp) {
        RequestParam request = getDefaultRequestParam();
        String request_text;
        // The flag selects the endpoint; both take the board id in the path.
        if (isSubscribe) {
            request_text = "subscribe-board/id/" + id;
        } else {
            request_text = "unsubscribe-board/id/" + id;
        }
        API_func.sharedInstance().API(request_text, request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                setSubscribeBoardObject(data);
                cmp.onRequestLoad(data);
            }
        });
    }

    /**
     * "resData" is read as a string, and any value other than "success" marks the response as
     * failed. If "resData" is absent, isCorrect is left as the server set it.
     */
    private static void setSubscribeBoardObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            if (resData != null) {
                String text = getStringObject(resData);
                if (!"success".equals(text)) {
                    data.isCorrect = false;
                }
            }
        }
    }
}
