/*
 * Covers traffic that is not a plain JSON call: the terms text, a video's size with its cached
 * copy, the upload of a new item through FileUploadService, and downloads through the service that
 * DownloadsManager starts. Under Robolectric a started service does not run by itself.
 * runStartedService takes the next started Intent and runs that service, so each test decides when
 * a queued transfer begins. The queue tests check that each transfer reports once to its own
 * handler, that the second runs only when the service is run again, and that cancelling a queued
 * transfer does not start the running one again.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GlobalObjects.FileDownload;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_video;
import Managers.DownloadsManager;
import Managers.UploadsManager;
import Model.MDL_global;
import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;
import Model.db_DataSource;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.teldabex.android.FileUploadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What is not a JSON call: the terms text, a video's size (HEAD), an upload and a download through their services. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends BackendTestBase {
    /**
     * This is the file the backend serves for video 1; its length and bytes are what sizes and
     * downloads are compared against.
     */
    private static final File CLIP = new File(Backend.DIR, "files/clip.mp4");

    @Test
    public void termsTextAndVideoSize() {
        // Only the opening of the terms text is checked.
        assertTrue(call(MDL_global::get_agreement).resText.startsWith("قوانین"));

        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        // The size comes back as text and must equal the length of the served file.
        assertEquals(String.valueOf(CLIP.length()), load(cmp -> MDL_global.getFileSize(video.video, cmp)).resText);
    }

    @Test
    public void videoSizeReadAfterTheHeadAnswerIsUnchanged() throws Exception {
        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        // The first call fills the cache, so the second one has a stored size to compare against.
        load(cmp -> MDL_global.getFileSize(video.video, cmp)); // the size is cached now
        // open_R holds the database, so the cache read inside getFileSize must wait until close
        // one second later.
        db_DataSource.open_R(); // the cached size is read only after the head has answered
        AtomicReference<Boolean> changed = new AtomicReference<>();
        MDL_global.getFileSize(video.video, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(ResponseData data) {
            }

            @Override
            public void onRequestLoad(ResponseData data, boolean isDataChanged) {
                changed.set(isDataChanged);
            }
        });
        Thread.sleep(1000);
        db_DataSource.close();
        // isDataChanged must be false: the fresh size equals the cached one even when the cached
        // value is read late.
        assertFalse(await(changed::get));
    }

    @Test
    public void configWithoutImageSizeGivesNoConfig() {
        // The config answer is an empty object, so it has no image size field.
        server.answer("get-config", new JsonObject());
        ResponseData config = call(MDL_global::get_app_config);
        assertTrue(config.isCorrect);
        // The call still counts as correct, but no config object is built from it.
        assertNull(config.getDataObject());
    }

    @Test
    public void newItemIsUploadedWithItsImage() throws Exception {
        login("testuser", "secret12");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The PNG is copied into the app's cache directory under a .jpg name, and the upload reads
        // it from there.
        Files.copy(new File(Backend.DIR, "files/image.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        AtomicReference<ResponseData> done = new AtomicReference<>();
        // createNewItem only queues the upload and starts the service; the empty lambda drops
        // progress updates.
        MDL_item.createNewItem("upload-1", "My photo", "<p>new</p>", "10", Uri.fromFile(photo), p -> { }, done::set);
        runStartedService();
        assertTrue(await(done::get).isCorrect);

        List<obj_global_item> mine = load(cmp -> MDL_user.get_user_sent_items(null, 0, false, cmp)).getDataObject();
        assertEquals("My photo", mine.get(0).title);
        // A new item shows up among the user's sent items but is not yet published.
        assertFalse(mine.get(0).published);
        assertTrue(mine.get(0).image.startsWith(server.baseUrl()));
    }

    @Test
    public void queuedDownloadsEachReportToTheirOwnHandlerOnce() throws Exception {
        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
        dir.mkdirs();

        List<FileDownload> first = new ArrayList<>(), second = new ArrayList<>();
        // Both downloads fetch the same URL into different file names in the same directory.
        DownloadsManager.sharedInstance().DownloadFile("q1", video.video, d -> { }, first::add, "clip.mp4", dir.getPath());
        DownloadsManager.sharedInstance().DownloadFile("q2", video.video, d -> { }, second::add, "clip-2.mp4", dir.getPath());
        runStartedService();
        await(() -> first.isEmpty() ? null : first);
        assertTrue("the second waits for the first", second.isEmpty());
        // Running the service a second time is what makes the next queued download run.
        runStartedService(); // the queue goes on
        await(() -> second.isEmpty() ? null : second);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertNull(first.get(0).getErrorText());
        assertNull(second.get(0).getErrorText());
        // Each saved file must match the served clip byte for byte.
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(new File(dir, "clip-2.mp4").toPath()));
    }

    @Test
    public void cancellingAQueuedDownloadOrUploadLeavesTheRunningOneAlone() {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // No service is run in this test, so these URLs are never fetched; only the start requests
        // are counted.
        DownloadsManager.RetrieveTask running = DownloadsManager.sharedInstance().DownloadFile("c1", server.baseUrl() + "/1.mp4", d -> { }, d -> { }, "c1.mp4", dir);
        DownloadsManager.sharedInstance().DownloadFile("c2", server.baseUrl() + "/2.mp4", d -> { }, d -> { }, "c2.mp4", dir).cancel();
        // Exactly one start request was recorded, the one for c1, even though c2 was queued and
        // then cancelled.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull("the running download is not started again", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        running.cancel();

        // photo.jpg need not exist here, since the upload service is never run.
        Uri photo = Uri.fromFile(new File(dir, "photo.jpg"));
        UploadsManager.RetrieveTask uploading = MDL_item.createNewItem("c3", "One", "<p>1</p>", "10", photo, p -> { }, d -> { });
        // As with the downloads, only the running upload c3 may have asked for a service start.
        MDL_item.createNewItem("c4", "Two", "<p>2</p>", "10", photo, p -> { }, d -> { }).cancel();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull("the running upload is not started again", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        uploading.cancel();
    }

    @Test
    public void queuedUploadsEachReportToTheirOwnHandlerOnce() throws Exception {
        login("testuser", "secret12");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.copy(new File(Backend.DIR, "files/image.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // a cancelled upload that never ran leaves no second receiver behind
        MDL_item.createNewItem("u0", "Zero", "<p>0</p>", "10", Uri.fromFile(photo), p -> { }, d -> { }).cancel();
        // Takes away the start request the cancelled upload made, so the next runStartedService
        // runs u1.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        List<ResponseData> first = new ArrayList<>(), second = new ArrayList<>();
        MDL_item.createNewItem("u1", "First", "<p>1</p>", "10", Uri.fromFile(photo), p -> { }, first::add);
        MDL_item.createNewItem("u2", "Second", "<p>2</p>", "10", Uri.fromFile(photo), p -> { }, second::add);
        runStartedService();
        await(() -> first.isEmpty() ? null : first);
        // Running the service once finished only the first queued upload.
        assertTrue("the second waits for the first", second.isEmpty());
        runStartedService(); // the queue goes on
        await(() -> second.isEmpty() ? null : second);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        // Both uploads must have succeeded, each reported to its own handler.
        assertTrue(first.get(0).isCorrect && second.get(0).isCorrect);
    }

    @Test
    public void aSecondUploadInTheSameServiceKeepsItUntilItEnds() throws Exception {
        login("testuser", "secret12");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.copy(new File(Backend.DIR, "files/image.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        AtomicReference<ResponseData> first = new AtomicReference<>(), second = new AtomicReference<>();
        MDL_item.createNewItem("s1", "First", "<p>1</p>", "10", Uri.fromFile(photo), p -> { }, first::set);
        // The service is built by hand and its controller kept, so the second start reaches the
        // same instance; this first start uses start id 1.
        ServiceController<FileUploadService> service = Robolectric.buildService(FileUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(await(first::get).isCorrect);
        MDL_item.createNewItem("s2", "Second", "<p>2</p>", "10", Uri.fromFile(photo), p -> { }, second::set);
        // The second upload goes to the same service instance, under start id 2.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        Thread.sleep(500); // its reply waits for the main looper, so this upload has not ended
        // getStopSelfId is the last id the service stopped itself with; it must not be 2 while s2
        // is still running.
        assertNotEquals("the service stops itself only when the upload ends", 2, shadowOf(service.get()).getStopSelfId());
        assertTrue(await(second::get).isCorrect);
    }

    @Test
    public void aMissingFileEndsTheDownloadWithAnError() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
        dir.mkdirs();
        List<FileDownload> done = new ArrayList<>();
        // The backend has no such file, yet the handler must still get one FileDownload, with
        // error text set.
        DownloadsManager.sharedInstance().DownloadFile("m1", server.baseUrl() + "files/missing.mp4", d -> { }, done::add, "missing.mp4", dir.getPath());
        runStartedService();
        await(() -> done.isEmpty() ? null : done);
        assertNotNull(done.get(0).getErrorText());
    }

    /** Runs the IntentService the managers started; its work goes on in the service's own thread. */
    @SuppressWarnings("unchecked")
    private static void runStartedService() throws Exception {
        // Takes the oldest pending start request; when none is pending the intent is null, and the
        // next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service class is read from the intent, so one helper runs both the upload and the
        // download services.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // create and startCommand with start id 1 drive the service through onCreate and
        // onStartCommand.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
