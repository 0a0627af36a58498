package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GlobalObjects.FileDownload;
import GlobalObjects.ResponseData;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_video;
import Managers.DownloadsManager;
import Model.MDL_global;
import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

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

/** What is not a JSON call: the terms text, a video's size (HEAD), an upload and a download through their services. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends BackendTestBase {
    private static final File CLIP = new File(Backend.DIR, "files/clip.mp4");

    @Test
    public void termsTextAndVideoSize() {
        assertTrue(call(MDL_global::get_agreement).resText.startsWith("قوانین"));

        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        assertEquals(String.valueOf(CLIP.length()), load(cmp -> MDL_global.getFileSize(video.video, cmp)).resText);
    }

    @Test
    public void newItemIsUploadedWithItsImage() throws Exception {
        login("testuser", "secret12");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.copy(new File(Backend.DIR, "files/image.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        AtomicReference<ResponseData> done = new AtomicReference<>();
        MDL_item.createNewItem("upload-1", "My photo", "<p>new</p>", "10", Uri.fromFile(photo), p -> { }, done::set);
        runStartedService();
        assertTrue(await(done::get).isCorrect);

        List<obj_global_item> mine = load(cmp -> MDL_user.get_user_sent_items(null, 0, false, cmp)).getDataObject();
        assertEquals("My photo", mine.get(0).title);
        assertFalse(mine.get(0).published);
        assertTrue(mine.get(0).image.startsWith(server.baseUrl()));
    }

    @Test
    public void queuedDownloadsEachReportToTheirOwnHandlerOnce() throws Exception {
        obj_video video = load(cmp -> MDL_video.get_video_item("1", cmp)).getDataObject(true);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
        dir.mkdirs();

        List<FileDownload> first = new ArrayList<>(), second = new ArrayList<>();
        DownloadsManager.sharedInstance().DownloadFile("q1", video.video, d -> { }, first::add, "clip.mp4", dir.getPath());
        DownloadsManager.sharedInstance().DownloadFile("q2", video.video, d -> { }, second::add, "clip-2.mp4", dir.getPath());
        runStartedService();
        await(() -> first.isEmpty() ? null : first);
        assertTrue("the second waits for the first", second.isEmpty());
        runStartedService(); // the queue goes on
        await(() -> second.isEmpty() ? null : second);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertNull(first.get(0).getErrorText());
        assertNull(second.get(0).getErrorText());
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(new File(dir, "clip-2.mp4").toPath()));
    }

    /** Runs the IntentService the managers started; its work goes on in the service's own thread. */
    @SuppressWarnings("unchecked")
    private static void runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
