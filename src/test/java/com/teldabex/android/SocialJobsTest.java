/*
 * Robolectric tests that drive ContentActivity against the backend set up by BackendTestBase: each
 * test logs in, builds the activity, taps bottom-bar tabs and buttons, then checks views, header
 * toasts, started intents, and data reloaded through MDL_user. Asynchronous results are waited for
 * with await, given a supplier that returns null until its condition holds. Work the app hands to
 * a started service is run by runStartedService. Static state such as Mutants counters and the
 * TimelineManager instance is shared across tests, so @Before and @After reset it. The controller,
 * activity and poller fields carry one test's activity and service between its helpers.
 */
package com.teldabex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GlobalObjects.obj_contactUs_messages;
import GlobalObjects.obj_message_file;
import GlobalObjects.obj_user;
import Helper.HP_string;
import ImageEditor.CropImageActivity;
import Managers.TimelineManager;
import Managers.UsersManager;
import Model.MDL_user;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendTestBase;

/** J20 conversation, J21 timeline and its notifications, J24 a user's profile, J26-J28 my profile. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends BackendTestBase {

    /**
     * Kept by open so a test can pause, stop, restart and resume the same activity, as the
     * notification test does.
     */
    private ActivityController<ContentActivity> controller;
    private ContentActivity activity;
    /**
     * Set only by startPoller; stopPolling uses it to cancel the service's timer.
     */
    private BackgroundService poller;

    @Before
    public void resetCounts() {
        // the folder the app's start (InitializeActivity.CreateFolders) makes
        Const.APP_CONVERSATION_DIR.mkdirs();
        // A fresh TimelineManager, so a manager left running by an earlier test is not reused
        // through the static instance.
        TimelineManager.instance = new TimelineManager();
        // Clears unread counters and the notification flag, so a badge or route set in one test
        // cannot show up in the next.
        Mutants.clearRelativeValues();
        Mutants.IS_INTENT_FROM_NOTIFICATION = false;
    }

    @After
    public void stopPolling() throws Exception {
        // Null unless the test called startPoller, since JUnit builds a new test object for each
        // test.
        if (poller != null) {
            // taskTimer is private, so reflection is the only way in; left running, the timer
            // would keep polling into later tests.
            Field timer = BackgroundService.class.getDeclaredField("taskTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(poller)).cancel();
        }
        Mutants.clearRelativeValues();
        Mutants.IS_APP_INITIALIZED = false;
    }

    //------------------------------ J20 conversation ------------------------------

    @Test
    public void conversationSendsTextWithAFileAndPlaysIt() throws Exception {
        // Preset as if the poller had counted two new messages, so the conversation tab (position
        // 1) shows "2" once the activity opens.
        Mutants.NEW_CHAT_COUNT = 2;
        open();
        assertEquals("2", badge(1));

        tab(1);
        ListView list = (ListView) view(R.id.conversation_listview);
        await(list::getAdapter);
        assertEquals("Help", rowText(list, 0, R.id.listview_comment_attachment_row_attachmentDetails));
        // Reading the conversation resets the chat count, and the badge view becomes hidden, so
        // badge returns null.
        assertNull("the badge clears once the conversation is read", badge(1));

        // Sending with empty text is refused with a header toast, and nothing is uploaded.
        view(R.id.conversation_send_btn).performClick();
        assertTrue(toasts().contains(Main_App.getStr(R.string.please_insert_conversation_text)));

        File clip = copyToCache("clip.mp4", "clip.mp4");
        // Maps the mp4 extension so the picked file resolves to video/mp4 when the screen looks up
        // its type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        view(R.id.conversation_attach_btn).performClick();
        // The attach button starts a chooser for result; choose answers it with the copied clip,
        // and the attachment count becomes visible.
        choose(Uri.fromFile(clip));
        assertEquals(View.VISIBLE, view(R.id.conversation_attachment_count).getVisibility());

        ((EditText) view(R.id.conversation_text_input)).setText("Here is my clip");
        view(R.id.conversation_send_btn).performClick();
        // Send starts an upload service. While it is pending, the send button turns into a cancel
        // button, checked before the service is run.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(Main_App.getStr(R.string.cancel_text), ((TextView) view(R.id.conversation_send_btn)).getText().toString());
        runStartedService();
        // Three rows: the seeded "Help" row at 0, then the new text and file rows.
        await(() -> list.getCount() == 3 ? true : null);
        // The upload size label ends with "/" plus the clip's full size in Latin digits, as
        // formatted by HP_string.
        assertTrue(text(R.id.conversation_upload_size).endsWith("/" + HP_string.getLatinFileSize(clip.length())));

        // Reloaded from the backend, the newest message comes first: index 0 is the file and index
        // 1 the text, the reverse of their list rows 1 and 2.
        List<obj_contactUs_messages> held = load(cmp -> MDL_user.get_user_conversation(0, false, cmp)).getDataObject();
        assertEquals("Here is my clip", held.get(1).body);
        obj_message_file file = (obj_message_file) held.get(0).data;
        assertEquals("clip.mp4", file.name);
        // The backend keeps the size as a decimal string of the byte count.
        assertEquals(String.valueOf(clip.length()), file.size);
        assertEquals("Here is my clip", rowText(list, 1, R.id.listview_comment_row_text));
        assertEquals("clip.mp4", rowText(list, 2, R.id.listview_comment_attachment_row_attachmentDetails));
        // After a successful send the attachment count indicator is hidden again.
        assertEquals(View.GONE, view(R.id.conversation_attachment_count).getVisibility());

        // the video is downloaded first, then played
        tapAttachment(list, 2);
        // The first tap started a download service. Running it and waiting lets the second tap
        // play the file rather than download it again.
        runStartedService();
        awaitDownloaded(list, 2);
        tapAttachment(list, 2);
        Intent play = lastStarted();
        assertEquals(ShowVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the local path of the downloaded copy, and its bytes must match the
        // uploaded clip.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(play.getStringExtra("VideoUrl")).toPath()));
    }

    @Test
    public void conversationOpensImageFileAndLinkAttachments() throws Exception {
        login("testuser", "secret12");
        // Both uploads happen through the model before the activity exists, so its first load
        // already holds three rows: the seeded row at 0, photo.png at 1 and notes.dat at 2.
        upload(copyToCache("image.png", "photo.png"), "image/png");
        upload(copyToCache("image.png", "notes.dat"), "application/octet-stream");
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(500);
        tab(1);
        ListView list = (ListView) view(R.id.conversation_listview);
        // Waits for both the adapter and all three rows, since the adapter may appear before the
        // count is complete.
        await(() -> list.getAdapter() != null && list.getCount() == 3 ? true : null);

        // an image opens in the viewer
        tapAttachment(list, 1);
        // An image attachment shows a dialog viewer instead of starting an activity.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertNotNull(viewer);
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        // another file is downloaded, then handed to an app; its row, reused meanwhile for the image, keeps the image's title
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.listview_comment_attachment_row_attachmentContainer).performClick();
        list.getAdapter().getView(1, row, list);
        runStartedService();
        awaitDownloaded(list, 2);
        assertEquals("photo.png", ((TextView) row.findViewById(R.id.listview_comment_attachment_row_attachmentDetails)).getText().toString());
        tapAttachment(list, 2);
        // A file the app cannot show itself is offered through a chooser wrapping an ACTION_VIEW
        // intent carrying the upload's mime type.
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/octet-stream", view.getType());

        // a link is followed inside the app
        tapAttachment(list, 0);
        idle(500);
        assertTrue(top() instanceof ShowItemDetailsFragment);
        activity.onBackPressed();
        idle(500);

        // a picked file that has no path is refused; the text sent with it is not left to be sent again
        view(R.id.conversation_attach_btn).performClick();
        // A content URI with no file path behind it. The send fails with a toast, starts no
        // service, and clears the typed text.
        choose(Uri.parse("content://nowhere.example/file/1"));
        ((EditText) view(R.id.conversation_text_input)).setText("See my notes");
        view(R.id.conversation_send_btn).performClick();
        await(() -> toasts().contains(Main_App.getStr(R.string.error_attached_file_is_invalid)) ? true : null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals("", text(R.id.conversation_text_input));
    }

    @Test
    public void firstMessageHidesTheEmptyConversationText() {
        // This user has no conversation yet, so the empty-list label is shown until the first
        // message is sent.
        login("sara_user", "secret34");
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(500);
        tab(1);
        await(() -> view(R.id.conversation_listview_backgroundLabel).getVisibility() == View.VISIBLE ? true : null);

        ((EditText) view(R.id.conversation_text_input)).setText("Hello");
        view(R.id.conversation_send_btn).performClick();
        ListView list = (ListView) view(R.id.conversation_listview);
        await(list::getAdapter);
        // Once the sent message gives the list an adapter, the empty-list label is gone.
        assertEquals(View.GONE, view(R.id.conversation_listview_backgroundLabel).getVisibility());
    }

    //------------------------------ J21 timeline and notifications ------------------------------

    @Test
    public void timelineShowsUnreadSentencesWithNamesAndMutes() {
        // open resets the read times to 0, so every timeline event counts as unread.
        open();
        tab(0);
        ListView list = (ListView) view(R.id.timeline_listView);
        await(list::getAdapter);
        assertEquals(2, list.getCount());
        TextView head = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listview_timeline_row_head_title);
        assertTrue(head.getText().toString().contains("سارا"));
        // Unread rows end their time text with the U+25CF circle marker and a space.
        assertTrue(rowText(list, 0, R.id.listview_timeline_row_time).endsWith("\u25cf "));

        // The icon Drawable is captured before muting; assertNotSame checks that muting swaps in a
        // different object.
        Drawable icon = tabIcon(0);
        view(R.id.timeline_mute_btn).performClick();
        assertTrue(Main_Settings.getTimelineMute());
        assertNotSame(icon, tabIcon(0));
        // A second tap on the same button unmutes, so the setting toggles rather than being set
        // once.
        view(R.id.timeline_mute_btn).performClick();
        assertFalse(Main_Settings.getTimelineMute());

        // the item's name opens the item
        ClickableSpan[] names = ((Spanned) head.getText()).getSpans(0, head.length(), ClickableSpan.class);
        names[1].onClick(head);
        idle(500);
        assertTrue(top() instanceof ShowItemDetailsFragment);
    }

    @Test
    public void pollerBadgesTheTabsWhileTheAppIsInFront() throws Exception {
        open();
        startPoller();
        // The poller's first run counts two timeline events and one chat message, shown as badges
        // on tabs 0 and 1.
        await(() -> "2".equals(badge(0)) && "1".equals(badge(1)) ? true : null);
        assertEquals(2, Mutants.NEW_TIMELINE_COUNT);
    }

    @Test
    public void pollerNotifiesAndTheTapBringsTheAppToTheConversation() throws Exception {
        open();
        // Pausing and stopping puts the app in the background, so the poller posts a notification
        // instead of only badging.
        controller.pause().stop();
        Mutants.IS_APP_INITIALIZED = true;
        startPoller();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> Mutants.NEW_TIMELINE_COUNT == 2 && Mutants.NEW_CHAT_COUNT == 1 ? true : null);
        Notification posted = shadowOf(nm).getNotification(BackgroundService.NOTIFICATION_ID);
        // The notification text sums both counts: 2 timeline + 1 chat = "3".
        assertEquals(Main_App.getStr(R.string.new_event_text, "3"), shadowOf(posted).getContentText().toString());

        // The PendingIntent's saved intent is what a tap would deliver. ShowNotificationActivity
        // finishes at once and routes the resumed ContentActivity to the conversation, after which
        // the notification is cancelled.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Activity shown = Robolectric.buildActivity(ShowNotificationActivity.class, tap).setup().get();
        assertTrue(shown.isFinishing());
        controller.restart().resume();
        idle(500);
        assertTrue(top() instanceof ConversationFragment);
        await(() -> shadowOf(nm).getNotification(BackgroundService.NOTIFICATION_ID) == null ? true : null);
    }

    @Test
    public void timelineHidesTheEmptyTextWhenARefreshBringsEvents() {
        login("testuser", "secret12");
        // Unfollowing user 3 leaves the timeline empty, so its label shows before the refresh.
        assertTrue(call(cmp -> MDL_user.follow_user("3", false, cmp)).isCorrect);
        open();
        tab(0);
        await(() -> view(R.id.timeline_listview_backgroundLabel).getVisibility() == View.VISIBLE ? true : null);

        // Leaves the timeline tab, so returning to it triggers a new load.
        tab(4);
        // meanwhile she is followed again and the poller counts her two events
        assertTrue(call(cmp -> MDL_user.follow_user("3", true, cmp)).isCorrect);
        // Set by hand in place of the poller; the nonzero count on return is what makes the
        // timeline reload.
        Mutants.NEW_TIMELINE_COUNT = 2;
        tab(0);
        ListView list = (ListView) view(R.id.timeline_listView);
        await(list::getAdapter);
        assertEquals(View.GONE, view(R.id.timeline_listview_backgroundLabel).getVisibility());
    }

    //------------------------------ J24 a user's profile ------------------------------

    @Test
    public void userProfileFollowsUnfollowsAndOpensLists() {
        open();
        // the user's name in the timeline opens their page
        tab(0);
        ListView timeline = (ListView) view(R.id.timeline_listView);
        await(timeline::getAdapter);
        TextView head = (TextView) timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.listview_timeline_row_head_title);
        ((Spanned) head.getText()).getSpans(0, head.length(), ClickableSpan.class)[0].onClick(head);
        idle(500);
        assertTrue(top() instanceof ShowUserDetailsFragment);
        await(() -> "سارا".equals(text(R.id.show_user_details_title)) ? true : null);
        ViewGroup boards = (ViewGroup) view(R.id.show_user_details_boardListContainer);
        await(() -> boards.getChildCount() > 0 ? true : null);

        View follow = view(R.id.show_user_details_followAction_btn);
        // The test user starts out following user 3. The first click unfollows (isFollowed "0")
        // and the second follows again ("1"), each checked against the backend.
        follow.performClick();
        await(() -> "0".equals(followed("3")) ? true : null);
        follow.performClick();
        await(() -> "1".equals(followed("3")) ? true : null);

        // The sent and liked lists show the user's name in the header title; back returns to the
        // profile before the next button.
        view(R.id.show_user_details_sentItems_btn).performClick();
        idle(500);
        assertEquals(Main_App.getStr(R.string.user_sent_items_text, "سارا"), text(R.id.header_title));
        activity.onBackPressed();
        idle(500);
        view(R.id.show_user_details_favoriteItems_btn).performClick();
        idle(500);
        assertEquals(Main_App.getStr(R.string.user_liked_items_text, "سارا"), text(R.id.header_title));
        activity.onBackPressed();
        idle(500);
        // Each board is a child view of the container, and its click opens that board, here titled
        // "Makeup".
        boards.getChildAt(0).performClick();
        idle(500);
        assertEquals("Makeup", text(R.id.header_title));
    }

    //------------------------------ J26 - J28 my profile ------------------------------

    @Test
    public void myProfileShowsCountsAndOpensItsPages() {
        open();
        tab(3);
        // Waits on the post count, since the counts fill in only after the profile data loads.
        await(() -> "2".equals(text(R.id.profile_user_data_post_count)) ? true : null);
        assertEquals("کاربر آزمایشی", text(R.id.profile_user_data_username));
        assertEquals("1", text(R.id.profile_user_data_followed_count));
        assertEquals("0", text(R.id.profile_user_data_follower_count));
        assertEquals("1", text(R.id.profile_user_data_favorite_count));

        // buttons and pages are parallel arrays: buttons[i] must open pages[i]. The four count
        // containers all open ShowAllListFragment.
        int[] buttons = {R.id.profile_post_count_container, R.id.profile_favorite_count_container, R.id.profile_followed_count_container,
                R.id.profile_follower_count_container, R.id.profile_edit_user_specification_btn, R.id.profile_edit_password_btn,
                R.id.profile_download_manager_btn, R.id.profile_contact_us_btn};
        Class<?>[] pages = {ShowAllListFragment.class, ShowAllListFragment.class, ShowAllListFragment.class, ShowAllListFragment.class,
                EditUserSpecificationFragment.class, ChangeUserPasswordFragment.class, DownloadManagementFragment.class, ContactUsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            idle(500);
            assertEquals(pages[i], top().getClass());
            // Back after each page returns to the profile, so the next button is found in it.
            activity.onBackPressed();
            idle(500);
        }

        view(R.id.profile_exit_btn).performClick();
        // Exit only asks for confirmation here; the prompt's text is checked and it is left open.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(Main_App.getStr(R.string.are_you_sure_to_logout),
                ((TextView) prompt.findViewById(R.id.alert_dialog_prompt_description)).getText().toString());
    }

    @Test
    public void editProfileSavesFieldsAndUploadsTheCroppedAvatar() throws Exception {
        open();
        tab(3);
        view(R.id.profile_edit_user_specification_btn).performClick();
        idle(500);
        ((EditText) view(R.id.user_specification_fullname)).setText("Test User");
        ((EditText) view(R.id.user_specification_address)).setText("Isfahan");
        view(R.id.user_specification_save_btn).performClick();
        await(() -> toasts().contains(Main_App.getStr(R.string.user_data_saved)) ? true : null);
        // Checked in two places: the backend's record for user 2 and the cached current user. The
        // save then returns to ProfileFragment.
        obj_user held = user("2");
        assertEquals("Test User", held.fullname);
        assertEquals("Isfahan", held.address);
        assertEquals("Test User", UsersManager.sharedInstance().getCurrentUserData(true).fullname);
        assertTrue(top() instanceof ProfileFragment);

        String before = UsersManager.sharedInstance().getCurrentUserData(true).image;
        view(R.id.profile_edit_user_specification_btn).performClick();
        idle(500);
        view(R.id.user_specification_avatar).performClick();
        // Tapping the avatar starts a picker for result. Its answer makes the screen start
        // CropImageActivity for result, which the test builds from that intent and confirms.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copyToCache("image.png", "picked.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's OK button is found by its text, and its result is fed back to the screen
        // as the crop result.
        okButton(cropper.findViewById(android.R.id.content)).performClick();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The crop result starts the avatar upload service. The image URL changes once the upload
        // is stored, and must then match the backend's and lie under files/up/.
        runStartedService();
        await(() -> !before.equals(UsersManager.sharedInstance().getCurrentUserData(true).image) ? true : null);
        String avatar = UsersManager.sharedInstance().getCurrentUserData(true).image;
        assertEquals(user("2").image, avatar);
        assertTrue(avatar.startsWith(server.baseUrl() + "files/up/"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheLength() {
        open();
        tab(3);
        view(R.id.profile_edit_password_btn).performClick();
        idle(500);
        EditText old = (EditText) view(R.id.change_user_password_old_password);
        EditText neu = (EditText) view(R.id.change_user_password_new_password);

        // A wrong old password is refused before the length of the new one is checked.
        old.setText("wrong1");
        neu.setText("longenough");
        view(R.id.change_user_save_btn).performClick();
        assertTrue(toasts().contains(Main_App.getStr(R.string.invalid_current_password)));

        old.setText("secret12");
        // "short" (5 characters) is below the minimum length, while "newsecret" (9 characters) is
        // accepted.
        neu.setText("short");
        view(R.id.change_user_save_btn).performClick();
        assertTrue(toasts().contains(Main_App.getStr(R.string.minimum_password_length_error)));

        neu.setText("newsecret");
        view(R.id.change_user_save_btn).performClick();
        await(() -> toasts().contains(Main_App.getStr(R.string.your_password_changed_successfully)) ? true : null);
        assertEquals("newsecret", UsersManager.sharedInstance().getCurrentUserData(true).password);
        // Logging in with the new password confirms the backend took the change, not only the
        // cached user.
        login("testuser", "newsecret");
    }

    //------------------------------ helpers ------------------------------

    private void open() {
        login("testuser", "secret12");
        // as after a fresh install, nothing has been read yet
        Main_Settings.SaveReadTimeChat(0);
        Main_Settings.SaveReadTimelineTime(0);
        // The controller is kept so tests can drive the activity's lifecycle later.
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        activity = controller.get();
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks posted to it that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        // Looks in the top fragment first, so an id also present in a hidden tab's fragment
        // resolves to the shown one. Views outside that fragment fall back to the activity.
        return top().getView() != null && top().getView().findViewById(id) != null ? top().getView().findViewById(id) : activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a tab of the bottom bar, as the user does. */
    private void tab(int position) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottom_navigation);
        // Clicks the tab's view itself, so the app's own tab handling runs, then gives it time to
        // switch.
        bar.getChildAt(position).performClick();
        idle(500);
    }

    /** The badge text of a tab, or null when it shows none. */
    private String badge(int position) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottom_navigation);
        // The badge is the second child of the tab's first child; the icon used by tabIcon is the
        // first.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) bar.getChildAt(position)).getChildAt(0)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private Drawable tabIcon(int position) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottom_navigation);
        return ((ImageView) ((ViewGroup) ((ViewGroup) bar.getChildAt(position)).getChildAt(0)).getChildAt(0)).getDrawable();
    }

    /** The fragment on top of the shown tab. */
    private Fragment top() {
        Fragment top = null;
        // Keeps the last added, unhidden fragment in the manager's order, or null when none
        // qualifies.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                top = f;
            }
        }
        return top;
    }

    /** The texts of the app's own header toasts now shown. */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Scans only direct children of the content root for a toast_text view, so system Toast
        // messages are not counted.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            View toast = root.getChildAt(i).findViewById(R.id.toast_text);
            if (toast != null) {
                texts.add(((TextView) toast).getText().toString());
            }
        }
        return texts;
    }

    private static String rowText(ListView list, int position, int id) {
        // Binds a fresh row with no convertView on each call, so it reads the adapter's current
        // data rather than a row already on screen.
        TextView label = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
        return label.getText().toString();
    }

    private void tapAttachment(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.listview_comment_attachment_row_attachmentContainer).performClick();
    }

    /** Waits until the attachment row shows its file as downloaded and no download runs for it. */
    private static void awaitDownloaded(ListView list, int position) {
        // The expected name comes from the row's own message when its data is a file.
        String name = ((obj_contactUs_messages) list.getAdapter().getItem(position)).data instanceof obj_message_file
                ? ((obj_message_file) ((obj_contactUs_messages) list.getAdapter().getItem(position)).data).name : null;
        // Both labels must agree: the details show the file's name and the size label reads the
        // downloaded string.
        await(() -> name.equals(rowText(list, position, R.id.listview_comment_attachment_row_attachmentDetails))
                && Main_App.getStr(R.string.downloaded).equals(rowText(list, position, R.id.listview_comment_attachment_row_attachmentSize)) ? true : null);
    }

    /** The activity the app started last. */
    private static Intent lastStarted() {
        // Robolectric removes the intent it returns, so each call yields the next one started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Answers the file chooser the screen started with the picked file. */
    private void choose(Uri picked) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // 1992 is the request code the screen uses for its file chooser; the reply carries the
        // picked URI as data.
        assertEquals(1992, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static File copyToCache(String seedFile, String name) throws Exception {
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Seed files come from the backend's files folder and are copied under a new name into the
        // app's cache dir; Files.copy refuses to overwrite an existing target.
        Files.copy(new File(Backend.DIR, "files/" + seedFile).toPath(), copy.toPath());
        return copy;
    }

    /** Sends a file into the conversation through the model, as the screen does. */
    private void upload(File file, String type) throws Exception {
        // A one-slot array lets the completion callback hand its result out of the lambda; await
        // returns once it is set. Progress reports are ignored.
        Object[] done = new Object[1];
        MDL_user.send_user_conversation_file("upload-" + file.getName(), Uri.fromFile(file), file.getName(), type, p -> { }, d -> done[0] = d);
        runStartedService();
        await(() -> done[0]);
    }

    private obj_user user(String id) {
        return load(cmp -> MDL_user.get_userInfo(id, false, cmp)).getDataObject(true);
    }

    private String followed(String id) {
        return user(id).isFollowed;
    }

    private void startPoller() {
        TimelineManager.sharedInstance().startTimelineService();
        // The service intent that startTimelineService queued is taken and run by hand, and the
        // instance is kept so stopPolling can cancel its timer.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        poller = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
    }

    private static Button okButton(View root) {
        // Depth-first search for the first Button whose text equals the platform's OK string;
        // returns null when none is found.
        if (root instanceof Button && ((Button) root).getText().toString().equals(RuntimeEnvironment.getApplication().getString(android.R.string.ok))) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = okButton(((ViewGroup) root).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Runs the IntentService the app started; its work goes on in the service's own thread. */
    @SuppressWarnings("unchecked")
    private static void runStartedService() throws Exception {
        // Robolectric only records started services, so the next queued intent is taken, its class
        // is loaded from the component name, and the service is created and started with flags 0
        // and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
