/*
 * Gives each test a fresh backend, plus helpers that turn the client's asynchronous callbacks into
 * plain return values. Before each test, startServer starts the Backend, publishes its base URL
 * under the HP_server property and saves an empty user, so no login carries over from an earlier
 * test. stopServer clears the property and stops the server. call, load and login all end in
 * await, which pumps the Robolectric main looper because the client delivers its replies there.
 */
package server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_user;
import Helper.HP_server;
import Model.MDL_user;

import android.os.Looper;

import com.teldabex.android.Main_Settings;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in for each test and points the app's client code at it. */
public abstract class BackendTestBase {
    protected Backend server;

    @Before
    public void startServer() throws Exception {
        server = new Backend().start();
        System.setProperty(HP_server.PROPERTY, server.baseUrl());
        Main_Settings.SaveUserData(new obj_user());
    }

    @After
    public void stopServer() {
        System.clearProperty(HP_server.PROPERTY);
        server.stop();
    }

    /** Runs the main looper (where the client calls back) until the value is there, at most 15 s. */
    protected static <T> T await(Supplier<T> ref) {
        // Each round idles the main looper by 10 ms and sleeps 10 ms of real time: the sleep lets
        // network threads progress, and the idle runs the callbacks they posted. Null means "not
        // yet", so a supplier must return null until a real reply exists.
        for (int i = 0; i < 1500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached with null only when all 1500 rounds ran out, which fails the test with "no
        // reply".
        assertNotNull("no reply", ref.get());
        return ref.get();
    }

    protected static ResponseData call(Consumer<completionHandler> request) {
        AtomicReference<ResponseData> got = new AtomicReference<>();
        // got::set serves as the completionHandler, and await returns as soon as any reply has
        // been stored.
        request.accept(got::set);
        return await(got::get);
    }

    /** The network reply of a call that first offers its cached copy. */
    protected static ResponseData load(Consumer<completionHandlerWithCache> request) {
        AtomicReference<ResponseData> got = new AtomicReference<>();
        // The cached copy is ignored, so callers see only what the backend answered over the
        // network.
        request.accept(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(ResponseData data) {
            }

            @Override
            public void onRequestLoad(ResponseData data, boolean isDataChanged) {
                got.set(data);
            }
        });
        return await(got::get);
    }

    protected static void login(String username, String password) {
        // The helper stops the test with the username in the message if the login is refused.
        ResponseData data = call(cmp -> MDL_user.Login(username, password, cmp));
        assertTrue("login of " + username, data.isCorrect);
    }
}
