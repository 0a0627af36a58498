package start;

import static org.robolectric.Shadows.shadowOf;

import Helper.HP_server;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import server.Backend;

/**
 * Starts the app in its host, Robolectric, the way Android does: `mvn -B test -Dtest=AppStart`.
 * It starts the backend stand-in on loopback and points the app at it; Robolectric creates the
 * application from the manifest; the launcher intent starts the launcher activity. Then it does
 * the host's part only: it shows each activity the app starts, runs the services it starts,
 * grants the permissions the app asks for as a user would, and reports the device's free storage.
 * When the app has come to rest, it prints the texts of each screen it showed and writes a PNG of
 * each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<Activity> shown = new ArrayList<>();
    private final List<Object> answered = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Backend server = new Backend().start();
        // Set before the launcher activity is built, so the app reaches the loopback backend;
        // cleared in finally so later tests in the same JVM do not see it.
        System.setProperty(HP_server.PROPERTY, server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            File data = app.getFilesDir();
            // The counts are in 4096-byte blocks, so StatFs reports the host disk's own sizes. For
            // example, 64 GiB free gives 16,777,216 blocks. A disk over 8 TiB would overflow the
            // int cast.
            ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / 4096),
                    (int) (data.getFreeSpace() / 4096), (int) (data.getUsableSpace() / 4096));

            // This is null when the manifest has no launcher activity, and show then throws.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            show(launcher);
            // 100 rounds of 100 ms give the app about 10 s of looper time to come to rest. The
            // short real sleep lets background threads, such as calls to the backend, progress
            // between rounds.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                hostStep(app);
            }

            File dir = new File("target/start");
            dir.mkdirs();
            for (Activity activity : shown) {
                String name = activity.getClass().getSimpleName();
                System.out.println("== " + name + (activity.isFinishing() ? " (closed)" : ""));
                View root = activity.getWindow().getDecorView();
                for (String text : texts(root, new ArrayList<String>())) {
                    System.out.println("   " + text);
                }
                File png = new File(dir, name + ".png");
                // createBitmap throws on a zero size, which a view that was never laid out has.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png.getAbsolutePath());
            }
        } finally {
            System.clearProperty(HP_server.PROPERTY);
            server.stop();
        }
    }

    /** Shows what the app started since the last step: activities, services, permission requests. */
    private void hostStep(Application app) throws Exception {
        // This iterates a copy, because show adds to shown while the loop runs.
        for (Activity activity : new ArrayList<>(shown)) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // The last request stays returned on every step, so answered keeps it from being
            // granted twice.
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                // Granted before the callback, so permission checks made inside it already pass.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                show(next);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Only explicit service intents can be run; one without a component throws here.
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // Every service gets flags 0 and start id 1.
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    private void show(Intent intent) throws Exception {
        // Implicit intents, such as ones for another app, are only printed.
        if (intent.getComponent() == null) {
            System.out.println("== outside the app: " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown.add(Robolectric.buildActivity(cls, intent).setup().get());
    }

    private static List<String> texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so such subtrees are skipped.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
