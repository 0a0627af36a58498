/*
 * Checks how the content models parse and act on backend replies: paged home lists and search, an
 * item's likes and comments, boards, the user's conversation and the timeline. Reads mostly go
 * through load, which keeps only the network reply, and writes go through call; tests that need a
 * session log in first. One test swaps a backend answer with server.answer to check parsing of an
 * unusual shape. Another holds the cache database to check that a reader waits through a long hold
 * rather than giving up.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.obj_contactUs_messages;
import GlobalObjects.obj_dynblock;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_message_link;
import GlobalObjects.obj_timeline;
import GlobalObjects.obj_user_board;
import GlobalObjects.obj_video;
import GlobalObjects.TimelineType;
import Model.MDL_board;
import Model.MDL_comment;
import Model.MDL_dynblock;
import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;
import Model.db_DataSource;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home lists, an item with its likes and comments, boards, the conversation and the timeline, through the MDL_* models. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends BackendTestBase {

    @Test
    public void homeListsPageAndSearch() {
        List<obj_global_item> news = load(MDL_item::get_content_news_content).getDataObject();
        assertEquals("102", news.get(0).id);
        // Image links in the list must point at the running backend.
        assertTrue(news.get(0).image.startsWith(server.baseUrl()));
        // the next page is empty: the list stops there
        assertTrue(load(cmp -> MDL_item.get_content_news_content(news.size(), false, cmp)).getDataObject().isEmpty());

        List<obj_video> videos = load(MDL_video::get_content_last_films).getDataObject();
        // Both recent films are returned on the first page.
        assertEquals(2, videos.size());

        List<obj_dynblock> block = load(cmp -> MDL_dynblock.get_content_dynblock("1", cmp)).getDataObject();
        // Unlike image links, this link is expected on a host other than the backend.
        assertEquals("http://linkhost.example/video/videos/1/", block.get(0).link);

        // A search by phrase must return exactly the one item whose title matches it.
        List<obj_global_item> found = load(cmp -> MDL_item.search_item(0, "hair care", false, cmp)).getDataObject();
        assertEquals(1, found.size());
        assertEquals("Hair care in winter", found.get(0).title);
    }

    @Test
    public void likeAndCommentAnItem() {
        login("testuser", "secret12");
        obj_global_item item = load(cmp -> MDL_item.get_item("101", cmp)).getDataObject(true);
        assertFalse(item.isLiked);

        // The like needs the owner's id, taken from the item just read.
        assertTrue(call(cmp -> MDL_user.set_user_liked_item("101", item.user.id, cmp)).isCorrect);
        assertTrue(call(cmp -> MDL_comment.send_item_comment("101", "Lovely", cmp)).isCorrect);

        obj_global_item again = load(cmp -> MDL_item.get_item("101", cmp)).getDataObject(true);
        assertTrue(again.isLiked);
        // Counts come back as strings, so this user's single like reads as "1".
        assertEquals("1", again.likesCount);
        ResponseData comments = load(cmp -> MDL_comment.get_item_comments("101", 0, cmp));
        // resText carries the comment total, and the comment just sent comes first in the list.
        assertEquals("3", comments.resText);
        assertEquals("Lovely", ((obj_item_comment) comments.getDataObject().get(0)).body);

        // the user's own item that is not accepted yet: a warning, not an error
        ResponseData own = call(cmp -> MDL_user.set_user_liked_item("203", "2", cmp));
        // Item 203 belongs to user "2", the id testuser logs in with, so the like is refused with
        // a warning.
        assertEquals(ResponseError.errorType.RAW_VALUE, own.error.type);
        assertEquals(ToastType.WARNING, own.error.errorToastType);
    }

    @Test
    public void itemWhoseUserIsAnEmptyArrayOpensWithoutOne() {
        // The item answer is replaced by one whose user field is an empty JSON array rather than
        // an object; parsing must still succeed.
        server.answer("item", new JsonParser().parse("{\"id\": \"101\", \"title\": \"Plain\", \"user\": []}"));
        obj_global_item item = load(cmp -> MDL_item.get_item("101", cmp)).getDataObject(true);
        assertEquals("Plain", item.title);
        // The item still gets a user object, with its id left unset.
        assertNull(item.user.id);
    }

    @Test
    public void cacheReadWaitsForAHolderPastTenSeconds() throws Exception {
        db_DataSource db = db_DataSource.sharedInstance();
        // open_W takes the database on this thread, so the reader thread below has to wait for it.
        db_DataSource.open_W(); // held as by a vacuum of a large cache
        AtomicReference<String> read = new AtomicReference<>();
        // The read runs on its own thread because it blocks during the hold. The "read " prefix
        // turns a null result into a non-null string, so a read that finished can be told apart
        // from one that never returned.
        Thread reader = new Thread(() -> read.set("read " + db.RetrieveStringData("none")));
        reader.start();
        // 10.5 s keeps the hold past ten seconds before it is released.
        Thread.sleep(10500);
        db_DataSource.close();
        // Waits up to 5 s after the release; a key that was never stored must read as null.
        reader.join(5000);
        assertEquals("read null", read.get());
    }

    @Test
    public void newBoardTakesAnItem() {
        login("testuser", "secret12");
        assertTrue(call(cmp -> MDL_board.add_user_board("Favourites", "best ones", cmp)).isCorrect);
        List<obj_user_board> boards = call(cmp -> MDL_user.get_user_boards(null, cmp)).getDataObject();
        // The new board is expected last in the user's list of boards.
        obj_user_board made = boards.get(boards.size() - 1);
        assertEquals("Favourites", made.title);

        assertTrue(call(cmp -> MDL_board.add_item_to_user_board("102", made.id, "1", cmp)).isCorrect);
        obj_user_board board = load(cmp -> MDL_board.get_boards(made.id, cmp)).getDataObject(true);
        // The board must count the one item added and must not show its owner as subscribed.
        assertEquals("1", board.item_count);
        assertEquals("102", board.items.get(0).id);
        assertFalse(board.isSubscribed);
    }

    @Test
    public void conversationAndTimeline() {
        login("testuser", "secret12");
        assertTrue(call(cmp -> MDL_user.send_user_conversation_message("Hello", cmp)).isCorrect);
        ResponseData chat = load(cmp -> MDL_user.get_user_conversation(0, false, cmp));
        // resText is the message count: the message just sent plus one other.
        assertEquals("2", chat.resText);
        List<obj_contactUs_messages> messages = chat.getDataObject();
        assertEquals("Hello", messages.get(0).body);
        // Message data is parsed by kind; the second message must hold a link object.
        assertTrue(messages.get(1).data instanceof obj_message_link);

        List<obj_timeline> stories = load(cmp -> MDL_user.get_user_timeline(0, false, cmp)).getDataObject();
        // The newest timeline story must be a like of item 202.
        assertEquals(TimelineType.LIKE_ITEM, stories.get(0).type);
        assertEquals("202", stories.get(0).item.id);
    }
}
