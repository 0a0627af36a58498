/*
 * Robolectric tests that drive the app's video screens as a user would, against the test backend
 * inherited from BackendTestBase: the video page and player, video comments, and downloads with
 * the download manager. Every test starts from a logged-in ContentActivity built in openApp. Each
 * test opens pages through openVideo, acts through clicks, synthetic touches and dialog buttons,
 * and reads results back from views, started intents and services, notifications and files on
 * disk. Looper time is advanced only by idle and waitFor, so background work becomes visible only
 * after one of them runs. Some checks also read server or app state directly through the models,
 * CacheManager and Main_Settings.
 */
package com.teldabex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.DownloadManagementList;
import GlobalObjects.FileDownload;
import GlobalObjects.LinkType;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_video;
import Helper.HP_link;
import Helper.HP_string;
import Managers.CacheManager;
import Managers.DownloadsManager;
import Model.MDL_comment;
import Model.MDL_global;
import Model.MDL_video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.Backend;
import server.BackendTestBase;

/** Jobs J13 (video page and player), J14 (video comments), J19 (download and download manager). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends BackendTestBase {
    /**
     * The server-side file behind video "1"; its length and bytes are the expected size text and
     * download content.
     */
    private static final File CLIP = new File(Backend.DIR, "files/clip.mp4");

    /**
     * Robolectric's application, used for started or stopped services, granted permissions and the
     * notification manager.
     */
    private Application app;
    /**
     * The activity every fragment is opened in; rebuilt for each test by openApp.
     */
    private ContentActivity act;

    /**
     * Creates the video and image folders before anything writes to them, logs in before the
     * activity exists, then lets its start-up work run for 400 ms of looper time.
     */
    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        // the folders the app's start (InitializeActivity.CreateFolders) makes
        Const.APP_VIDEO_DIR.mkdirs();
        Const.APP_IMAGES_DIR.mkdirs();
        login("testuser", "secret12");
        act = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(400);
    }

    // J13: the page shows the video's details and size, a similar video opens its page, the more menu opens the
    // link in the browser, shares the link and shares the picture.
    @Test
    public void videoPageShowsDetailsSimilarVideosAndMoreMenu() {
        Fragment page = openVideo("1");
        // The size text fills in later than the title openVideo waits for, so this waits for it
        // before any assertion.
        waitFor(() -> !text(page, R.id.show_video_size).isEmpty());
        assertEquals("Evening makeup film", text(page, R.id.show_video_title));
        assertEquals(Main_App.getStr(R.string.review_text, "300"), text(page, R.id.show_video_viewer_count));
        assertEquals(Main_App.getStr(R.string.duration_text, "08:00"), text(page, R.id.show_video_duration));
        assertEquals(Main_App.getStr(R.string.explain_text, "Step by step."), text(page, R.id.show_video_explain));
        assertEquals(HP_string.getLatinFileSize(CLIP.length()), text(page, R.id.show_video_size));

        // more menu: 0 open in browser, 1 share the link, 2 share the picture
        String link = "http://" + HP_link.createLinkFromLinkType(LinkType.VIDEO, "1");
        // Each pick reopens the more menu and consumes the next started activity, so the three
        // checks must run in this order.
        chooseMoreItem(page, 0);
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        chooseMoreItem(page, 1);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A share goes through a chooser, so the link is read from the wrapped intent's text
        // extra.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        chooseMoreItem(page, 2);
        Intent image = shadowOf(act).getNextStartedActivity();
        assertEquals("image/*", ((Intent) image.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // similar videos (same category): a tap opens that video's page
        RecyclerView similar = page.getView().findViewById(R.id.show_video_similar_video_ListView);
        // Similar videos load asynchronously; without this wait getChildAt(0) would be null.
        waitFor(() -> similar.getChildCount() > 0);
        View row = similar.getChildAt(0);
        assertEquals("Evening makeup film", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        // The RecyclerView reacts to touch events, not performClick, so a down/up pair is sent at
        // the row's centre.
        tap(similar, row);
        idle(500);
        Fragment next = top();
        assertTrue(next instanceof ShowVideoDetailsFragment);
        // A new page is opened on top rather than the current one being reused, even though it
        // shows the same title.
        assertFalse(next == page);
        waitFor(() -> "Evening makeup film".equals(text(next, R.id.show_video_title)));
    }

    // J13: play opens the player on the server's URL; an unplayable file is reported, a playable one plays.
    @Test
    public void playOpensPlayerOnServerUrlAndReportsUnplayableFile() {
        Fragment page = openVideo("2");
        page.getView().findViewById(R.id.show_video_show_btn).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra(ShowVideoDetailsFragment.VIDEO_URL_KEY);
        assertEquals(server.baseUrl() + "files/clip2.mp4", url);

        // No media info is registered for this URL yet, so Robolectric's player cannot play it and
        // the activity must show the received-data error toast.
        Activity broken = Robolectric.buildActivity(ShowVideoActivity.class, play).setup().get();
        idle(300);
        assertTrue(toasts(broken).contains(Main_App.getStr(R.string.error_received_data)));

        // Registers the URL as an 8000 ms clip with no preparation delay; the second player
        // activity built from the same intent can then play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity player = Robolectric.buildActivity(ShowVideoActivity.class, play).setup().get();
        idle(300);
        assertPlaying(player);
    }

    // J14: the video's comments are listed; an empty comment is refused; a sent one is shown and the server holds it.
    @Test
    public void videoCommentsAreListedAndSent() {
        Fragment page = openVideo("1");
        page.getView().findViewById(R.id.show_video_comment_btn).performClick();
        idle(600);
        Fragment comments = top();
        assertTrue(comments instanceof ShowVideoCommentFragment);
        ListView list = comments.getView().findViewById(R.id.show_item_comment_listview);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(texts(list).containsAll(Arrays.asList("Great film", "Thanks!")));

        View send = comments.getView().findViewById(R.id.show_item_comment_send_btn);
        send.performClick();
        // An empty input must be refused locally with a toast rather than sent.
        idle(100);
        assertTrue(toasts(act).contains(Main_App.getStr(R.string.please_insert_your_comment)));

        EditText input = comments.getView().findViewById(R.id.show_item_comment_comment_input);
        input.setText("Lovely colours");
        send.performClick();
        // A successful send is seen through its toast; the extra idle lets the list refresh before
        // it is read.
        waitFor(() -> toasts(act).contains(Main_App.getStr(R.string.your_comment_sent_successfully)));
        idle(300);
        assertTrue(texts(list).contains("Lovely colours"));
        assertEquals("", input.getText().toString());

        // Reads the comments back through the model so the check covers what the server holds, not
        // only what the screen shows.
        List<obj_item_comment> held = load(cmp -> MDL_comment.get_video_comments("1", 0, cmp)).getDataObject();
        List<String> bodies = new ArrayList<>();
        for (obj_item_comment c : held) {
            bodies.add(c.body);
        }
        assertTrue(bodies.contains("Lovely colours"));
    }

    // J14: a comment sent after the list failed to load is taken.
    @Test
    public void commentSentAfterTheListFailedToLoad() throws Exception {
        Fragment page = openVideo("1");
        RecyclerView similar = page.getView().findViewById(R.id.show_video_similar_video_ListView);
        waitFor(() -> similar.getChildCount() > 0);
        // Reflection reaches the backend's private db object so the test can remove a video while
        // the server runs.
        Field db = Backend.class.getDeclaredField("db");
        db.setAccessible(true);
        JsonArray videos = ((JsonObject) db.get(server)).getAsJsonArray("videos");
        JsonElement video;
        // Holding the server's lock keeps the removal from interleaving with a request being
        // answered.
        synchronized (server) {
            video = videos.remove(1);
        }
        page.getView().findViewById(R.id.show_video_comment_btn).performClick();
        // With the video gone, loading the comment list fails with the item-not-found toast, yet
        // the comment page is still opened.
        waitFor(() -> toasts(act).contains(Main_App.getStr(R.string.error_item_not_found)));
        synchronized (server) {
            // The video goes back at the end of the array, not at index 1, so the server's video
            // order differs from here on.
            videos.add(video);
        }

        Fragment comments = top();
        EditText input = comments.getView().findViewById(R.id.show_item_comment_comment_input);
        input.setText("Lovely colours");
        comments.getView().findViewById(R.id.show_item_comment_send_btn).performClick();
        waitFor(() -> toasts(act).contains(Main_App.getStr(R.string.your_comment_sent_successfully)));
        ListView list = comments.getView().findViewById(R.id.show_item_comment_listview);
        // After the send, the list must show at least one row even though its first load failed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("", input.getText().toString());
    }

    // J19: download asks for storage, runs in FileDownloadService with a notification, re-attaches when the
    // page is opened again, records the video and then plays the local file.
    @Test
    public void downloadAfterGrantingStorageIsRecordedAndPlaysOffline() throws Exception {
        Fragment page = openVideo("1");
        View download = page.getView().findViewById(R.id.show_video_download_btn);
        download.performClick();
        // The first tap only asks for storage permission, so no service may have started yet.
        assertNull(shadowOf(app).getNextStartedService());
        grantRequestedPermission();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the first tap after granting starts the download", service);
        assertEquals(Main_App.getStr(R.string.stop_download), text(page, R.id.show_video_download_btn));

        // leave the page and come back: it shows the running download
        act.onBackPressed();
        idle(500);
        Fragment again = openVideo("1");
        assertEquals(Main_App.getStr(R.string.stop_download), text(again, R.id.show_video_download_btn));

        ServiceController<FileDownloadService> running;
        // The notification check runs while the server's lock is held, so it sees the download
        // before it can complete.
        synchronized (server) { // the server answers once the notification was seen
            // startCommand(0, 1) passes no flags and start id 1, as Android would for a first
            // start.
            running = Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
            waitFor(() -> notification() != null);
            assertEquals(Main_App.getStr(R.string.video_download), notification().extras.getString(Notification.EXTRA_TITLE));
        }
        waitFor(() -> Main_App.getStr(R.string.download_completed).equals(text(again, R.id.show_video_percent)));
        // When the download is done the button is hidden, and the notification must already be
        // removed.
        assertEquals(View.GONE, again.getView().findViewById(R.id.show_video_download_btn).getVisibility());
        assertNull(notification());
        running.destroy();

        // The local file name is derived from the video URL by DownloadsManager; both the file and
        // the saved record use that name.
        String name = DownloadsManager.getVideoFileName(server.baseUrl() + "files/clip.mp4");
        File local = new File(Const.APP_VIDEO_DIR, name);
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals("Evening makeup film", Main_Settings.RetrieveVideoDownloadedData(name).title);

        // Once downloaded, play must hand the player the local path instead of the server URL.
        again.getView().findViewById(R.id.show_video_show_btn).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(local.getPath(), play.getStringExtra(ShowVideoDetailsFragment.VIDEO_URL_KEY));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity player = Robolectric.buildActivity(ShowVideoActivity.class, play).setup().get();
        idle(300);
        assertPlaying(player);
    }

    // J19: a second video asked for while the first downloads waits its turn; each page shows its own download
    // completed, and the download manager lists both, plays each from its local file and deletes each.
    @Test
    public void secondDownloadWaitsItsTurnAndBothAreRecorded() throws Exception {
        // Granting storage in advance means the first tap starts the service with no permission
        // dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment first = openVideo("1");
        first.getView().findViewById(R.id.show_video_download_btn).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        Fragment second = openVideo("2");
        second.getView().findViewById(R.id.show_video_download_btn).performClick();
        // A second request while one is running queues instead of starting another service; its
        // page still shows stop.
        assertNull("queued behind the first", shadowOf(app).getNextStartedService());
        assertEquals(Main_App.getStr(R.string.stop_download), text(second, R.id.show_video_download_btn));

        String done = Main_App.getStr(R.string.download_completed);
        Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
        waitFor(() -> done.equals(text(first, R.id.show_video_percent)));
        // The next service intent appears only after the first download completes, and the second
        // page's percent text stays empty until its own download runs.
        Intent next = shadowOf(app).getNextStartedService();
        assertNotNull("the queue goes on", next);
        assertEquals("", text(second, R.id.show_video_percent));
        Robolectric.buildService(FileDownloadService.class, next).create().startCommand(0, 1);
        waitFor(() -> done.equals(text(second, R.id.show_video_percent)));

        Map<String, String> local = new HashMap<>();
        // Maps each expected row title to the local path the manager should play, since the list
        // order is not asserted.
        local.put("Evening makeup film", new File(Const.APP_VIDEO_DIR, DownloadsManager.getVideoFileName(server.baseUrl() + "files/clip.mp4")).getPath());
        local.put("Braids in five minutes", new File(Const.APP_VIDEO_DIR, DownloadsManager.getVideoFileName(server.baseUrl() + "files/clip2.mp4")).getPath());
        act.findViewById(R.id.header_right_icon).performClick(); // opens the drawer
        idle(300);
        act.findViewById(R.id.main_menu_action_download_management).performClick();
        idle(700);
        ListView list = managerList();
        // Row 0 holds a header, so the two videos are rows 1 and 2, compared as a set.
        assertEquals(local.keySet(), new HashSet<>(Arrays.asList(rowText(list, 1, R.id.video_item_row_title), rowText(list, 2, R.id.video_item_row_title))));
        // Each pass plays and deletes whatever is now in row 1, because deleting a row moves the
        // other one up. Two passes leave the list empty.
        for (int left = 2; left > 0; left--) {
            String title = rowText(list, 1, R.id.video_item_row_title);
            row(list, 1).performClick();
            assertEquals(local.get(title), shadowOf(act).getNextStartedActivity().getStringExtra(ShowVideoDetailsFragment.VIDEO_URL_KEY));
            row(list, 1).performLongClick();
            accept();
            // The deleted file must disappear from disk before the next pass reads row 1 again.
            waitFor(() -> !new File(local.get(title)).exists());
            idle(300);
        }
        waitFor(() -> isEmptyList(list));
    }

    // J19: stop during a download cancels it: the button is back, the service is stopped, no file or record is left.
    @Test
    public void stopCancelsTheDownloadAndLeavesNoFile() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment page = openVideo("1");
        View download = page.getView().findViewById(R.id.show_video_download_btn);
        download.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);

        // Threads alive before the service starts are recorded so the download's own worker can be
        // told apart afterwards.
        List<Thread> before = downloadThreads();
        Thread worker;
        String name = DownloadsManager.getVideoFileName(server.baseUrl() + "files/clip.mp4");
        File partial = new File(Const.APP_VIDEO_DIR, name);
        // While the test holds fileGate, the download stops at half the file, so stop is tapped
        // mid-download.
        synchronized (server.fileGate) { // half the file has come when the user taps stop
            ServiceController<FileDownloadService> running = Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
            worker = await(() -> downloadThreads().stream().filter(t -> !before.contains(t)).findFirst().orElse(null));
            // An exact match on half of CLIP's length (for 1000 bytes, 500) shows the partial file
            // is being written and paused.
            waitFor(() -> partial.length() == CLIP.length() / 2);
            download.performClick();
            // Stopping must make the app stop the service; the test then destroys it as Android
            // would.
            assertNotNull(shadowOf(app).getNextStoppedService());
            running.destroy(); // Android destroys a stopped service
        }
        // Results are checked only after the worker thread has ended, so its cleanup has finished.
        waitFor(() -> !worker.isAlive());
        idle(200);

        assertEquals(Main_App.getStr(R.string.download), text(page, R.id.show_video_download_btn));
        assertEquals("", text(page, R.id.show_video_percent));
        assertFalse(partial.exists());
        assertNull(Main_Settings.RetrieveVideoDownloadedData(name));
        assertNull(notification());
    }

    // J19: the download manager (drawer and profile) lists downloaded videos with sizes, plays one, deletes one
    // after asking, deletes all videos and clears the other cached data.
    @Test
    public void downloadManagerListsPlaysAndDeletes() throws Exception {
        // The video object is loaded through the model so its URL is exactly what the app
        // downloads and names files by.
        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        String local = new File(Const.APP_VIDEO_DIR, DownloadsManager.getVideoFileName(video.video)).getPath();
        downloadInBackground(video);

        ViewGroup tabs = (ViewGroup) act.findViewById(R.id.bottom_navigation);
        tabs.getChildAt(3).performClick(); // the profile tab
        idle(700);
        assertTrue(top() instanceof ProfileFragment);
        top().getView().findViewById(R.id.profile_download_manager_btn).performClick();
        idle(700);
        ListView list = managerList();
        // The manager list has a header at 0, videos from 1, and summary rows after them; row 3
        // holds the total video size text, row 4 the other data.
        assertEquals(Main_App.getStr(R.string.downloaded_videos), rowText(list, 0, R.id.listView_header_title));
        assertEquals("Evening makeup film", rowText(list, 1, R.id.video_item_row_title));
        assertEquals(HP_string.getLatinFileSize(CLIP.length()), rowText(list, 1, R.id.video_item_row_size));
        assertEquals(Main_App.getStr(R.string.films_text, HP_string.getPersianFileSize(CLIP.length())),
                rowText(list, 3, R.id.download_management_details_row_text));

        row(list, 1).performClick();
        assertEquals(local, shadowOf(act).getNextStartedActivity().getStringExtra(ShowVideoDetailsFragment.VIDEO_URL_KEY));

        longPress(row(list, 1));
        // Only the delete prompt may appear; a long press that also played the video would start
        // an activity here.
        assertNull("the long press opens no video", shadowOf(act).getNextStartedActivity());
        accept();
        waitFor(() -> isEmptyList(list));
        // With no videos left, row 1 becomes the empty-list row with its description.
        assertEquals(Main_App.getStr(R.string.empty_download_list), rowText(list, 1, R.id.listview_empty_row_description));
        assertFalse(new File(local).exists());

        // again from the drawer: delete all videos, then the other data
        downloadInBackground(video);
        // Before deleting, both the server's size response and the cached response for the video
        // URL must exist, so the later delete has something to clear.
        assertNotNull(load(cmp -> MDL_global.getFileSize(video.video, cmp)).resText);
        assertNotNull(CacheManager.RetrieveResponseData(video.video));
        act.findViewById(R.id.header_right_icon).performClick(); // opens the drawer
        idle(300);
        act.findViewById(R.id.main_menu_action_download_management).performClick();
        idle(700);
        ListView list2 = managerList();
        // Opening the manager from the drawer builds a new list, so the earlier list must not be
        // reused.
        assertFalse(list2 == list);
        assertEquals("Evening makeup film", rowText(list2, 1, R.id.video_item_row_title));
        row(list2, 3).findViewById(R.id.download_management_details_row_delete).performClick();
        accept();
        waitFor(() -> isEmptyList(list2));
        // Deleting all videos empties the video folder on disk, not only the list.
        assertEquals(0, Const.APP_VIDEO_DIR.list().length);

        row(list2, 4).findViewById(R.id.download_management_details_row_delete).performClick();
        accept();
        // The second delete clears cached responses, checked through the video URL's cache entry.
        waitFor(() -> CacheManager.RetrieveResponseData(video.video) == null);
    }

    //------------------------------ the user's steps ------------------------------

    private Fragment openVideo(String id) {
        // Opens the page through the app's own link routing, then waits for its title, which means
        // the video data has arrived.
        HP_link.goToLink(act, LinkType.VIDEO, id);
        idle(500);
        Fragment page = top();
        assertTrue(page instanceof ShowVideoDetailsFragment);
        waitFor(() -> !text(page, R.id.show_video_title).isEmpty());
        return page;
    }

    /**
     * Picks a menu entry by building that row's view from the dialog's adapter and passing it to
     * performItemClick, with the position used as the id too.
     */
    private void chooseMoreItem(Fragment page, int position) {
        page.getView().findViewById(R.id.show_video_more_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.alert_dialog_listView);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle(100);
    }

    /**
     * Presses OK on the most recent dialog, the delete prompts here.
     */
    private static void accept() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_prompt_ok_btn).performClick();
        idle(200);
    }

    /** The storage request answered as a user who grants it. */
    private void grantRequestedPermission() {
        // Uses the last request the activity made; assertNotNull fails the test if nothing was
        // asked.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertNotNull("storage permission asked", request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The results array holds one GRANTED entry, and the activity's callback is called
        // directly as Android would after the user agrees.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** A download started through the app's manager, its service run as Android runs it. */
    private void downloadInBackground(obj_video video) {
        AtomicReference<FileDownload> done = new AtomicReference<>();
        // The progress callback is ignored; the completion callback stores the FileDownload so the
        // end can be awaited.
        DownloadsManager.sharedInstance().DownloadVideo(video, d -> { }, done::set);
        Intent service = shadowOf(app).getNextStartedService();
        ServiceController<FileDownloadService> running = Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
        // A null error text means the download finished without failure; the service is destroyed
        // afterwards as Android would.
        assertNull(await(done::get).getErrorText());
        running.destroy();
    }

    private static void tap(View parent, View child) {
        // The centre is computed from left and top, which are in the parent's coordinates, so the
        // events go to the parent.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is 50 ms after the down, well under the long-press timeout, so it counts as
        // a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A press held past the long-press time, then let go. */
    private static void longPress(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        // Advances the looper 200 ms past the long-press timeout so the long-press callback fires
        // before the up event.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        // The up uses the original down time and the current clock, the same gesture ended later.
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        idle(100);
    }

    //------------------------------ what the user sees ------------------------------

    private Fragment top() {
        // Returns the last added, visible fragment in the manager's list, taken as the one on
        // screen, or null when there is none.
        Fragment top = null;
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                top = f;
            }
        }
        return top;
    }

    private ListView managerList() {
        Fragment manager = top();
        assertTrue(manager instanceof DownloadManagementFragment);
        ListView list = manager.getView().findViewById(R.id.download_management_listView);
        // Waits until the list has its DownloadManagementList adapter and at least one laid-out
        // row, since the rows load after the fragment opens.
        waitFor(() -> list.getAdapter() instanceof DownloadManagementList && list.getChildCount() > 0);
        return list;
    }

    /** The list's row as shown. */
    private static View row(ListView list, int position) {
        // Adapter positions differ from child indexes once the list scrolls; with first visible
        // position 1, position 3 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " shown", row);
        return row;
    }

    private static boolean isEmptyList(ListView list) {
        // The list counts as empty when row 1 holds the empty-row description view, since row 0 is
        // the header.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        return row != null && row.findViewById(R.id.listview_empty_row_description) != null;
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows not laid out on screen are
            // included too.
            collect(list.getAdapter().getView(i, null, list), 0, out);
        }
        return out;
    }

    private static List<String> toasts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Toasts are found as views with id toast_text in the activity's window, so only toasts
        // shown inside that window are seen.
        collect(activity.getWindow().getDecorView(), R.id.toast_text, out);
        return out;
    }

    /**
     * Depth-first walk that collects every TextView's text; id 0 means any TextView, otherwise
     * only views with that id.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static void assertPlaying(Activity player) {
        // A playing video shows no toast, and the player's second child, a spinner per the
        // message, must be hidden.
        assertTrue(toasts(player).isEmpty());
        ViewGroup view = player.findViewById(R.id.video_player);
        assertEquals("loading spinner gone", View.GONE, view.getChildAt(1).getVisibility());
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 19; null means none is shown.
        return shadowOf(nm).getNotification(19);
    }

    private static List<Thread> downloadThreads() {
        List<Thread> out = new ArrayList<>();
        // Scans all live JVM threads, since the service's worker is not exposed otherwise.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().contains("File Download Service")) {
                out.add(t);
            }
        }
        return out;
    }

    //------------------------------ time ------------------------------

    private static void idle(int ms) {
        // Advances looper time in 20 ms steps with a 2 ms real pause each, letting background
        // threads run too; idle(500) gives 25 steps, and under 20 ms nothing happens.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(2);
        }
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper 20 ms and sleeps 10 ms, for at most 1000 rounds, stopping
        // early once the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
        // The condition is checked again after the loop, so a timeout fails with this message.
        assertTrue("waited 15 s", condition.getAsBoolean());
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt turns into a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
