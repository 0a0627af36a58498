/*
 * Robolectric tests that drive ContentActivity through an item's page, its comments, the board
 * picker, photo upload, edit and delete, and then check both the screen and the data the server
 * now holds. Each test logs in, builds the activity with open, and moves with clicks; until keeps
 * running the paused main looper because server replies arrive on other threads. top and view find
 * widgets inside the last visible BaseFragment, alert finds the newest showing UIAlertView, and
 * the list helpers read and tap its rows. pickAndCrop and runUploadService play the parts Android
 * would play for the chooser, crop screen and upload service.
 */
package com.teldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Custom.View.UIAlertView;
import Custom.View.UIButton;

import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_server;

import ImageEditor.CropImageActivity;

import Managers.UploadsManager;

import Model.MDL_board;
import Model.MDL_comment;
import Model.MDL_item;
import Model.MDL_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendTestBase;

/** The item jobs (J10 item page, J12 comments, J15 edit/delete, J16 board picker, J17 photo upload) through ContentActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest extends BackendTestBase {

    /**
     * Set by open and read by toasts, top, tab and the intent checks, so open must run before any
     * of them.
     */
    private ContentActivity activity;

    /**
     * Logs in before the activity is built so it starts signed in; setup drives it through create,
     * start and resume, and the 500 ms idle lets its posted start-up work run.
     */
    private ContentActivity open(String user, String password) {
        login(user, password);
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * time; no real time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads), at most 10 s. */
    private static void until(BooleanSupplier condition) {
        // At most 1000 rounds: each runs 10 ms of looper time for callbacks already posted, then
        // sleeps 10 ms of real time so server threads can answer, giving about 10 s in all.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop so a timeout fails here with "timed out" and not at a
        // later, less clear assertion.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Texts of the app's own header toasts now on screen. */
    private List<String> toasts() {
        List<String> out = new ArrayList<>();
        // The header toasts are views added to the content root, so each child is searched for
        // toast_text; children without it are skipped.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView text = (TextView) root.getChildAt(i).findViewById(R.id.toast_text);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * Takes the last non-hidden BaseFragment in the manager's list as the one on top; throws
     * IndexOutOfBoundsException if none is shown.
     */
    private Fragment top() {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) shown.add(f);
        }
        return shown.get(shown.size() - 1);
    }

    /**
     * The cast is unchecked, so a wrong T shows up only as a ClassCastException where the caller
     * assigns the result; null if the top fragment has no such id.
     */
    private <T extends View> T view(int id) {
        @SuppressWarnings("unchecked")
        T v = (T) top().getView().findViewById(id);
        return v;
    }

    /**
     * Throws ClassCastException for a view that is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The app's own alert now on top (the full-screen ad may also show a dialog meanwhile). */
    private static UIAlertView alert() {
        // Walks from the last shown dialog back so the newest wins, skipping dismissed ones and
        // dialogs of other types; null when no UIAlertView is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof UIAlertView && shown.get(i).isShowing()) return (UIAlertView) shown.get(i);
        }
        return null;
    }

    /** Taps row i of the list dialog now on screen (a UIAlertView of type LIST). */
    private static void chooseInList(int i) {
        // Builds the row's view from the adapter and passes it with position i (also used as the
        // id) so the dialog's item listener runs as on a tap; alert must be showing, so callers
        // first wait through listRows.
        ListView list = (ListView) alert().findViewById(R.id.alert_dialog_listView);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Gives the work the choice starts 100 ms of looper time.
        idle(100);
    }

    private static List<String> listRows() {
        // Waits for the list dialog, since it may open only after a server reply.
        until(() -> alert() != null);
        ListView list = (ListView) alert().findViewById(R.id.alert_dialog_listView);
        List<String> rows = new ArrayList<>();
        // Rows are read as the adapter items' String.valueOf, not from their views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    private obj_global_item serverItem(String id) {
        // Reads the item straight from the server through the model, independent of what the page
        // shows.
        return load(cmp -> MDL_item.get_item(id, cmp)).getDataObject(true);
    }

    /** Opens an item page the way the app's rows do and waits until its counts are shown. */
    private void openItem(String id) {
        // Goes through the same link helper the app's rows use, so the page is pushed as in real
        // use.
        HP_link.goToLink(activity, LinkType.ITEM, id);
        idle(500);
        // The tools container is waited on because it becomes visible only once the item's data
        // and counts are on screen.
        until(() -> top() instanceof ShowItemDetailsFragment && top().getView() != null
                && view(R.id.show_item_details_tools_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void itemPageShowsTheArticleAndLikes() {
        open("testuser", "secret12");
        openItem("101");

        assertEquals("New makeup trends", text(view(R.id.show_item_details_title)));
        assertEquals("پشتیبانی", text(view(R.id.show_item_details_username)));
        // The content container's first child holds the article's pieces in order; child 0 is the
        // first text block.
        ViewGroup body = (ViewGroup) ((ViewGroup) view(R.id.show_item_details_contentContainer)).getChildAt(0);
        Spanned first = (Spanned) ((TextView) body.getChildAt(0)).getText();
        assertTrue(first.toString().contains("Pink is back."));
        List<String> bold = new ArrayList<>();
        // Collects the text under each bold StyleSpan; both "Pink" and "Colours" must come out
        // bold for the check below.
        for (StyleSpan span : first.getSpans(0, first.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) bold.add(first.subSequence(first.getSpanStart(span), first.getSpanEnd(span)).toString());
        }
        assertTrue(bold.contains("Pink") && bold.contains("Colours"));
        // The comment container holds one child besides the comment rows, hence the minus one: two
        // comments.
        assertEquals(2, ((LinearLayout) view(R.id.show_item_details_commentListContainer)).getChildCount() - 1);
        assertEquals("0", text(view(R.id.show_item_details_favorite_count)));

        // like: the heart fills, the count goes up, the server counts it; unlike takes it back
        view(R.id.show_item_details_favorite_btn_container).performClick();
        // The count changes only after the like request finishes, so it is polled rather than read
        // at once.
        until(() -> text(view(R.id.show_item_details_favorite_count)).equals("1"));
        assertEquals("1", serverItem("101").likesCount);
        // Waits until the button is enabled again before the second tap that takes the like back.
        until(() -> view(R.id.show_item_details_favorite_btn_container).isEnabled());
        view(R.id.show_item_details_favorite_btn_container).performClick();
        until(() -> text(view(R.id.show_item_details_favorite_count)).equals("0"));
        assertEquals("0", serverItem("101").likesCount);
    }

    @Test
    public void anImageRightAfterALinkLeavesTheLinkInTheText() throws Exception {
        // Reads the server's private db field by reflection so this item's body can be replaced
        // before the app loads it.
        Field db = Backend.class.getDeclaredField("db");
        db.setAccessible(true);
        // Holds the server's lock while editing its data, the same lock its handlers take.
        synchronized (server) {
            // The entry at index 4 is the one this test then opens as item 101.
            JsonObject item = ((JsonObject) db.get(server)).getAsJsonArray("items").get(4).getAsJsonObject();
            // The body puts a picture right after the link's paragraph text, so the link and the
            // picture after it must stay separate views.
            item.addProperty("body", "<p>Intro</p><img src=\"{base}/files/image.png\"/><p><a href=\"http://linkhost.example/video/videos/1/\">Watch the film</a><img src=\"{base}/files/image.png\"/></p>");
        }
        open("testuser", "secret12");
        openItem("101");

        ViewGroup body = (ViewGroup) ((ViewGroup) view(R.id.show_item_details_contentContainer)).getChildAt(0);
        // Child 1 is the paragraph holding the link; exactly one clickable span must be in it.
        Spanned linkText = (Spanned) ((TextView) body.getChildAt(1)).getText();
        assertEquals(1, linkText.getSpans(0, linkText.length(), ClickableSpan.class).length);
        // the picture opens the viewer, not the link before it
        body.getChildAt(2).performClick();
        idle(500);
        // The item page is still on top, so the link was not followed.
        assertTrue(top() instanceof ShowItemDetailsFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private obj_user_board serverBoard(String id) {
        return load(cmp -> MDL_board.get_boards(id, cmp)).getDataObject(true);
    }

    private void back() {
        // Pops the top fragment and idles 500 ms so the page below is back on top before the next
        // lookup.
        activity.popFragment();
        idle(500);
    }

    @Test
    public void itemPageTapsAndMoreMenu() {
        open("testuser", "secret12");
        openItem("101");

        // the author opens the profile; the picture opens the image viewer; a link opens what it points at
        view(R.id.show_item_details_username).performClick();
        // The profile page is pushed by the tap and is checked before going back.
        idle(500);
        assertTrue(top() instanceof ShowUserDetailsFragment);
        back();
        view(R.id.show_item_details_initial_image).performClick();
        // The viewer dialog's first content child is a pager; this item has one picture, so one
        // page.
        ViewPager pager = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        TextView link = (TextView) ((ViewGroup) ((ViewGroup) view(R.id.show_item_details_contentContainer)).getChildAt(0)).getChildAt(1);
        Spanned linkText = (Spanned) link.getText();
        // Calls the span's onClick directly with the link's TextView; the link points at a video,
        // so the video page must be pushed.
        linkText.getSpans(0, linkText.length(), ClickableSpan.class)[0].onClick(link);
        idle(500);
        assertTrue(top() instanceof ShowVideoDetailsFragment);
        back();

        // more: copy text, open in the browser, share the picture (a reader gets no edit or delete)
        view(R.id.show_item_details_more_btn).performClick();
        // A reader gets three rows: copy, browser, share.
        assertEquals(3, listRows().size());
        chooseInList(0);
        // Copying also shows a toast; the clipboard must hold the article text.
        assertTrue(toasts().contains(activity.getString(R.string.item_text_copied)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Pink is back."));
        view(R.id.show_item_details_more_btn).performClick();
        chooseInList(1);
        // getNextStartedActivity consumes the intent, so each check reads the one just started.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://linkhost.example/items/view/single/101/", browser.getDataString());
        view(R.id.show_item_details_more_btn).performClick();
        chooseInList(2);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser; the SEND intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // add to board: the picker lists my boards; the chosen one now holds the item
        view(R.id.show_item_details_add_to_board_btn).performClick();
        // The picker lists the user's boards followed by the create-new row.
        assertEquals(Arrays.asList("My hair", activity.getString(R.string.create_new_board)), listRows());
        chooseInList(0);
        until(() -> toasts().contains(activity.getString(R.string.item_added_to_user_board, "My hair")));
        // Board 10 is "My hair"; its count on the server goes up by this item.
        assertEquals("2", serverBoard("10").item_count);
    }

    /** Fills the new-board prompt (title, description) and accepts it. */
    private void createBoard(String title, String description) {
        view(R.id.show_item_details_add_to_board_btn).performClick();
        // Called only to wait until the picker is showing; with one board, row 1 is create-new.
        listRows();
        chooseInList(1);
        UIAlertView prompt = alert();
        // The prompt container's first child holds the inputs: title at 0, description at 1.
        ViewGroup inputs = (ViewGroup) ((ViewGroup) prompt.findViewById(R.id.alert_dialog_prompt_container)).getChildAt(0);
        ((EditText) inputs.getChildAt(0)).setText(title);
        ((EditText) inputs.getChildAt(1)).setText(description);
        prompt.findViewById(R.id.alert_dialog_prompt_ok_btn).performClick();
        // The board is created and the item added through the server; callers wait on the toast.
        idle(100);
    }

    private List<obj_user_board> myBoards() {
        // Lists the user's boards from the server, passing null as the user.
        return call(cmp -> MDL_user.get_user_boards(null, cmp)).getDataObject();
    }

    @Test
    public void watermarkLeavesTheGivenPictureUsable() {
        // The copy with isMutable false gives an immutable bitmap; the watermark call must return
        // a picture and not recycle the one it was given.
        Bitmap shown = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertNotNull(HP_image.setSiteWatermarkToImage(shown));
        assertFalse(shown.isRecycled());
    }

    @Test
    public void boardPickerCreatesAndSelectsANewBoard() {
        open("testuser", "secret12");
        openItem("101");

        // both fields are required
        createBoard("Braids", "");
        // An empty description is refused with a toast before any request.
        assertTrue(toasts().contains(activity.getString(R.string.error_board_empty_title_or_description)));
        // Still only "My hair": no board was made by the refused prompt.
        assertEquals(1, myBoards().size());

        createBoard("Braids", "Plaits and braids");
        until(() -> toasts().contains(activity.getString(R.string.item_added_to_user_board, "Braids")));
        // The new board comes second, after "My hair", and holds this item first.
        obj_user_board made = myBoards().get(1);
        assertEquals("Braids", made.title);
        assertEquals("Plaits and braids", made.description);
        assertEquals("101", serverBoard(made.id).items.get(0).id);
    }

    @Test
    public void boardPickerWaitsForTheRightPasswordAfterAWrongOne() {
        open("testuser", "secret12");
        openItem("101");
        // Changing the saved password and expiring the server sessions makes the next request need
        // a new login, which the app asks for with a password prompt.
        obj_user stale = Main_Settings.RetrieveUserData();
        stale.password = "changed-elsewhere";
        Main_Settings.SaveUserData(stale);
        server.expireSessions();

        View add = view(R.id.show_item_details_add_to_board_btn);
        add.performClick();
        // The picker is not shown yet; the password prompt comes first.
        until(() -> alert() != null && alert().findViewById(R.id.alert_dialog_prompt_container) != null);
        UIAlertView ask = alert();
        // The prompt's second input is the password.
        EditText password = (EditText) ((ViewGroup) ((ViewGroup) ask.findViewById(R.id.alert_dialog_prompt_container)).getChildAt(0)).getChildAt(1);
        password.setText("wrong-one");
        ask.findViewById(R.id.alert_dialog_prompt_ok_btn).performClick();
        until(() -> toasts().contains(activity.getString(R.string.wrong_username_or_password)));
        // The add button stays disabled while the wrong password is in place.
        assertFalse("the picker is still waiting", add.isEnabled());

        password.setText("secret12");
        ask.findViewById(R.id.alert_dialog_prompt_ok_btn).performClick();
        // Once the right password is accepted the prompt goes and the picker opens with the usual
        // rows.
        until(() -> alert() != ask);
        assertEquals(Arrays.asList("My hair", activity.getString(R.string.create_new_board)), listRows());
    }

    private static String row(ListView list, int i) {
        // Builds row i's view from the adapter and reads its comment text.
        return text(list.getAdapter().getView(i, null, list).findViewById(R.id.listview_comment_row_text));
    }

    @Test
    public void commentsListPagesAndSends() {
        login("testuser", "secret12");
        // Posts ten comments before the page opens; with the item's two existing ones that makes
        // twelve.
        for (int i = 0; i < 10; i++) {
            String body = "note " + i;
            assertTrue(call(cmp -> MDL_comment.send_item_comment("101", body, cmp)).isCorrect);
        }
        open("testuser", "secret12");
        openItem("101");
        view(R.id.show_item_details_comments_btn_container).performClick();
        idle(500);
        ListView list = view(R.id.show_item_comment_listview);
        until(() -> list.getAdapter() != null);

        // the newest ten, oldest on top under a "show more" row that brings the older ones
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("note 9", row(list, 10));
        // Tapping the show-more row loads the older two; with all twelve loaded the list has 12
        // rows and no show-more row.
        list.getAdapter().getView(0, null, list).performClick();
        until(() -> list.getAdapter().getCount() == 12);
        // The oldest existing comment is now on top.
        assertEquals("I like pink.", row(list, 0));

        // an empty comment is refused; a comment is sent, shown at the bottom and held by the server
        EditText input = view(R.id.show_item_comment_comment_input);
        // Tapping send with an empty input only shows a toast.
        view(R.id.show_item_comment_send_btn).performClick();
        assertTrue(toasts().contains(activity.getString(R.string.please_insert_your_comment)));
        input.setText("Lovely");
        view(R.id.show_item_comment_send_btn).performClick();
        until(() -> toasts().contains(activity.getString(R.string.your_comment_sent_successfully)));
        // The sent comment is appended as row 12, the thirteenth, and the input is cleared.
        assertEquals("Lovely", row(list, 12));
        assertEquals("", input.getText().toString());
        ResponseData onServer = load(cmp -> MDL_comment.get_item_comments("101", 0, cmp));
        // The server's resText holds the total, 13, and page 0 starts with the newest comment.
        assertEquals("13", onServer.resText);
        assertEquals("Lovely", ((obj_item_comment) onServer.getDataObject().get(0)).body);
    }

    @Test
    public void commentSentAfterAFailedFirstLoadShowsInTheList() {
        open("testuser", "secret12");
        // the comments page opens while the network is down
        System.setProperty(HP_server.PROPERTY, DEAD_SERVER);
        HP_link.goToLink(activity, LinkType.ITEM_COMMENT, "101");
        idle(500);
        until(() -> toasts().contains(activity.getString(R.string.error_unable_connect_to_internet)));
        // Restores the real address so the send below reaches the server.
        System.setProperty(HP_server.PROPERTY, server.baseUrl());

        ListView list = view(R.id.show_item_comment_listview);
        ((EditText) view(R.id.show_item_comment_comment_input)).setText("Lovely");
        view(R.id.show_item_comment_send_btn).performClick();
        // The failed load may leave the list without an adapter, so this waits for one whose last
        // row is the sent comment.
        until(() -> list.getAdapter() != null && "Lovely".equals(row(list, list.getAdapter().getCount() - 1)));
    }

    @Test
    public void itemNotYetAcceptedSaysSo() {
        open("testuser", "secret12");
        openItem("203");
        String notAccepted = activity.getString(R.string.item_currently_not_accepted);
        // Item 203 is not yet accepted: the comment container holds only the empty row, which says
        // so.
        until(() -> ((LinearLayout) view(R.id.show_item_details_commentListContainer)).getChildCount() == 1);
        assertEquals(notAccepted, text(view(R.id.listview_empty_row_description)));

        view(R.id.show_item_details_comments_btn_container).performClick();
        idle(500);
        // Opening the comments page of the same item is refused with the same message as a toast.
        until(() -> toasts().contains(notAccepted));
    }

    /** The app keeps its upload queue in a static field: each test starts as a fresh process. */
    @Before
    public void freshUploadQueue() {
        // Replaces the static queue before each test so nothing queued by an earlier test carries
        // over.
        UploadsManager.instance = new UploadsManager();
    }

    private void tab(int position) {
        // Taps the bottom bar's child at position; position 2 opens the upload page.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottom_navigation);
        bar.getChildAt(position).performClick();
        idle(500);
    }

    /**
     * Answers the image chooser the select button opened with a picture of this size, then
     * confirms the crop screen it leads to and hands its result back, as Android would.
     */
    private void pickAndCrop(int width, int height) throws Exception {
        // The file name carries the width so each size gets its own file in the cache dir.
        File file = new File(activity.getCacheDir(), "pick_" + width + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with one color and saved as PNG; quality 100 has no effect for PNG.
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The select button must have started a chooser; it is answered with the file's URI as a
        // picked image would be.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(100);

        // The app then starts the crop screen, which is built from that very intent.
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop layout's second child is the button bar; its second button confirms the crop.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // Hands the crop screen's result code and intent back to ContentActivity as its activity
        // result.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(100);
    }

    /** Runs the upload service the app started, on its own worker thread as Android does. */
    private ServiceController<FileUploadService> runUploadService() {
        // Takes the next service the application started and checks it is the upload service.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FileUploadService.class.getName(), intent.getComponent().getClassName());
        // Builds the service with that intent, creates it and sends one start command with flags 0
        // and start id 1.
        return Robolectric.buildService(FileUploadService.class, intent).create().startCommand(0, 1);
    }

    private List<String> sentItemRows(int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = view(R.id.upload_photo_sent_items_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without a view of that id are skipped, so only item rows are counted.
            View label = rows.getChildAt(i).findViewById(id);
            if (label != null) out.add(text(label));
        }
        return out;
    }

    private void openUploadTab() {
        open("testuser", "secret12");
        tab(2);
        // The sent-items loader is gone once the user's recent items have loaded.
        until(() -> top() instanceof UploadPhotoFragment && top().getView() != null
                && view(R.id.upload_photo_sent_items_loader).getVisibility() == View.GONE);
    }

    @Test
    public void uploadPhotoItem() throws Exception {
        openUploadTab();
        // The user's two sent items, newest first.
        assertEquals(Arrays.asList("My new braid", "Summer hair"), sentItemRows(R.id.listview_user_item_row_title));

        view(R.id.upload_photo_select_image_btn).performClick();
        // Tapping select also asks the server for the minimum image size; the picture must wait
        // until its width, 800, is known.
        until(() -> Main_Settings.getNewItemImageSize().width == 800);
        // 1000 by 1200 is wider than the 800 minimum, so the form opens.
        pickAndCrop(1000, 1200);
        assertEquals(View.VISIBLE, view(R.id.upload_photo_title).getVisibility());
        ((EditText) view(R.id.upload_photo_title)).setText("Spring braid");
        ((EditText) view(R.id.upload_photo_description)).setText("Two plaits\nand a ribbon");
        view(R.id.upload_photo_upload_btn).performClick();
        // Upload opens the board picker; row 0 is "My hair".
        listRows();
        chooseInList(0);
        idle(100);
        runUploadService();
        // The percent label shows progress while the picture goes up.
        until(() -> text(view(R.id.upload_photo_upload_percent)).endsWith("%"));
        until(() -> toasts().contains(activity.getString(R.string.item_added_to_user_board, "My hair")));

        // the form is reset and my recent items show the new one, waiting for acceptance
        assertEquals(View.GONE, view(R.id.upload_photo_title).getVisibility());
        // After the upload the form is hidden and its title cleared.
        assertEquals("", text(view(R.id.upload_photo_title)));
        until(() -> sentItemRows(R.id.listview_user_item_row_title).size() == 3);
        assertEquals("Spring braid", sentItemRows(R.id.listview_user_item_row_title).get(0));
        assertEquals(activity.getString(R.string.waiting_for_accept), sentItemRows(R.id.listview_user_item_row_state_text).get(0));
        obj_global_item made = load(cmp -> MDL_user.get_user_sent_items(null, 0, false, cmp)).<obj_global_item>getDataObject().get(0);
        assertEquals("Spring braid", made.title);
        // The newline in the description is stored as <br>.
        assertEquals("Two plaits<br>and a ribbon", made.body);
        // The new item is the second one held by board 10.
        assertEquals(made.id, serverBoard("10").items.get(1).id);
    }

    @Test
    public void uploadPhotoRulesAndCancel() throws Exception {
        openUploadTab();
        view(R.id.upload_photo_select_image_btn).performClick();
        until(() -> Main_Settings.getNewItemImageSize().width == 800);

        // a picture narrower than the server's minimum is refused
        pickAndCrop(500, 500);
        assertTrue(toasts().contains(activity.getString(R.string.image_size_is_small)));
        assertEquals(View.GONE, view(R.id.upload_photo_title).getVisibility());

        // title and description are required
        view(R.id.upload_photo_select_image_btn).performClick();
        // 900 is wide enough, so the form opens.
        pickAndCrop(900, 900);
        ((EditText) view(R.id.upload_photo_description)).setText("No title");
        // The title is still empty, so upload shows a toast and sends nothing.
        view(R.id.upload_photo_upload_btn).performClick();
        assertTrue(toasts().contains(activity.getString(R.string.please_fill_all_parameters)));

        // during the upload the select button cancels it
        ((EditText) view(R.id.upload_photo_title)).setText("Cancelled one");
        view(R.id.upload_photo_upload_btn).performClick();
        listRows();
        chooseInList(0);
        idle(100);
        UIButton select = view(R.id.upload_photo_select_image_btn);
        // Holding the server's lock stalls its reply, so the upload is still running while the
        // select button shows its cancel text.
        synchronized (server) {
            // the server holds its reply (its handler waits for this lock) while the picture goes up
            ServiceController<FileUploadService> service = runUploadService();
            // Runs main-looper tasks one by one, sleeping 5 ms when idle, for at most 2000 rounds,
            // until the button reads cancel.
            for (int i = 0; i < 2000 && !text(select).equals(activity.getString(R.string.cancel_text)); i++) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Tapping it cancels: the app must stop the upload service, which is then destroyed
            // here.
            select.performClick();
            assertEquals(FileUploadService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        }
        // The lock is released; the cancel toast comes and the button and form are back as before.
        until(() -> toasts().contains(activity.getString(R.string.upload_item_cancelled)));
        assertEquals(activity.getString(R.string.layout_select_image), text(select));
        assertEquals(View.VISIBLE, view(R.id.upload_photo_title).getVisibility());
    }

    /** A server address where nothing listens: each request fails at once, as with no network. */
    private static final String DEAD_SERVER = "http://127.0.0.1:1/";

    @Test
    public void uploadFailingBeforeAnyProgressHidesTheLoader() throws Exception {
        openUploadTab();
        view(R.id.upload_photo_select_image_btn).performClick();
        until(() -> Main_Settings.getNewItemImageSize().width == 800);
        pickAndCrop(1000, 1200);
        ((EditText) view(R.id.upload_photo_title)).setText("Spring braid");
        ((EditText) view(R.id.upload_photo_description)).setText("Two plaits");
        view(R.id.upload_photo_upload_btn).performClick();
        // The upload fails before any progress, and the loading indicator must not stay behind.
        uploadToFirstBoardWhileOffline();
    }

    /** Chooses the first board with no network: the upload fails at once and the loader is gone. */
    private void uploadToFirstBoardWhileOffline() throws Exception {
        // The picker is opened while the server still answers, since it loads the boards; only
        // then is the network cut.
        listRows();
        System.setProperty(HP_server.PROPERTY, DEAD_SERVER);
        chooseInList(0);
        runUploadService();
        until(() -> toasts().contains(activity.getString(R.string.error_unable_connect_to_internet)));
        idle(500);
        // The loading indicator view is gone from the whole activity after the failure.
        assertNull(activity.findViewById(R.id.indicator_loading_image));
    }

    /** Edit from the item's more menu: saves the form, picks the board, confirms the alert. */
    private void editFromMenu(String title, int board, boolean newImage) throws Exception {
        view(R.id.show_item_details_more_btn).performClick();
        // The item's owner gets five rows; row 3 is edit and row 4 delete.
        assertEquals(5, listRows().size());
        chooseInList(3);
        idle(500);
        until(() -> top() instanceof EditItemFragment && top().getView() != null
                && view(R.id.edit_item_scrollView).getVisibility() == View.VISIBLE);
        // Only with a new picture is the chooser used and the upload service run; without one,
        // saving does not start the service.
        if (newImage) {
            view(R.id.edit_item_select_image_btn).performClick();
            idle(100);
            pickAndCrop(1000, 1000);
        }
        ((EditText) view(R.id.edit_item_title)).setText(title);
        ((EditText) view(R.id.edit_item_description)).setText("Short and light");
        view(R.id.edit_item_upload_btn).performClick();
        listRows();
        chooseInList(board);
        idle(100);
        if (newImage) runUploadService();
        // The edit is done when the success alert shows; its OK returns to the item page with the
        // new title.
        until(() -> alert() != null && text(alert().findViewById(R.id.alert_dialog_info_description))
                .equals(activity.getString(R.string.edit_item_successful_description)));
        alert().findViewById(R.id.alert_dialog_info_ok_btn).performClick();
        idle(500);
        until(() -> top() instanceof ShowItemDetailsFragment && text(view(R.id.show_item_details_title)).equals(title));
    }

    @Test
    public void editMyItem() throws Exception {
        login("testuser", "secret12");
        // Adds a second board so "Short styles" is at index 1 of the user's boards and of the
        // picker.
        assertTrue(call(cmp -> MDL_board.add_user_board("Short styles", "Bobs", cmp)).isCorrect);
        // The item's picture is kept to check that an edit without a new image leaves it.
        String image = serverItem("202").image;
        open("testuser", "secret12");
        openItem("202");

        // the form starts from the item; a new title, text and board are saved without a new image
        view(R.id.show_item_details_more_btn).performClick();
        chooseInList(3);
        idle(500);
        until(() -> top() instanceof EditItemFragment && view(R.id.edit_item_scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Summer hair", text(view(R.id.edit_item_title)));
        assertEquals("A light style for hot days.", text(view(R.id.edit_item_description)).trim());
        back();
        editFromMenu("Summer bob", 1, false);
        obj_global_item edited = serverItem("202");
        assertEquals("Short and light", edited.body);
        assertEquals(image, edited.image);
        assertEquals("202", serverBoard(myBoards().get(1).id).items.get(0).id);
        // The item moved from board 10 to the new board, so board 10 holds none.
        assertEquals("0", serverBoard("10").item_count);

        // with a new picture the edit goes up through the upload service
        editFromMenu("Summer bob again", 0, true);
        // The new picture is stored under the server's files/up/ path.
        assertTrue(serverItem("202").image.startsWith(server.baseUrl() + "files/up/"));
    }

    @Test
    public void editFailingBeforeAnyProgressHidesTheLoader() throws Exception {
        open("testuser", "secret12");
        openItem("202");
        view(R.id.show_item_details_more_btn).performClick();
        chooseInList(3);
        idle(500);
        until(() -> top() instanceof EditItemFragment && view(R.id.edit_item_scrollView).getVisibility() == View.VISIBLE);
        view(R.id.edit_item_select_image_btn).performClick();
        idle(100);
        pickAndCrop(1000, 1000);
        view(R.id.edit_item_upload_btn).performClick();
        // An edit with a new picture also fails at once offline, and the loader must not stay
        // behind.
        uploadToFirstBoardWhileOffline();
    }

    @Test
    public void deleteMyItem() {
        open("testuser", "secret12");
        openItem("202");
        view(R.id.show_item_details_more_btn).performClick();
        // Row 4 of the owner's menu is delete; it asks first in a prompt naming the item.
        chooseInList(4);
        UIAlertView prompt = alert();
        assertEquals("مطلب \" Summer hair \" حذف شود؟", text(prompt.findViewById(R.id.alert_dialog_prompt_description)));
        prompt.findViewById(R.id.alert_dialog_prompt_ok_btn).performClick();
        // After confirming, the toast shows and the main content page comes back on top.
        until(() -> toasts().contains(activity.getString(R.string.item_deleted_info)));
        idle(500);
        assertTrue(top() instanceof ContentMainFragment);
        // The server now answers NOT_FOUND for the deleted item.
        assertEquals(ResponseError.errorType.NOT_FOUND, load(cmp -> MDL_item.get_item("202", cmp)).error.type);
    }
}
