package com.teldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Custom.View.UILabel;

import Helper.HP_link;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendTestBase;

/** The rules by which a link in an item or a message is opened (HP_link.goToLink). */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest extends BackendTestBase {

    @Test
    public void linksOpenTheirPageOrTheBrowserOrNothing() {
        login("testuser", "secret12");
        ContentActivity act = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(1000);
        int pages = act.getSupportFragmentManager().getFragments().size();

        // an id with leading zeros is the same item
        HP_link.goToLink(act, "http://linkhost.example/items/view/3/0101");
        // The item page loads in the background, so the clock runs long enough for that page to be
        // added.
        idle(1500);
        List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
        Fragment top = fragments.get(fragments.size() - 1);
        assertEquals(ShowItemDetailsFragment.class, top.getClass());
        assertEquals("New makeup trends", ((UILabel) act.findViewById(R.id.show_item_details_title)).getText().toString());
        // Counted with the item page open, so the next check sees whether any page was added after
        // it.
        pages = fragments.size();

        // no id after "id=": nothing opens
        HP_link.goToLink(act, "http://linkhost.example/?p=spage&id=");
        idle(500);
        assertEquals(pages, act.getSupportFragmentManager().getFragments().size());
        assertNull(shadowOf(act).getNextStartedActivity());

        // a video address without its id matches no pattern: the browser opens it
        HP_link.goToLink(act, "http://video.linkhost.example/videos/");
        // The browser starts at once, with no idle. getNextStartedActivity takes each intent off
        // the queue, so later checks see only their own.
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://video.linkhost.example/videos/", browser.getDataString());

        // a relative address loses its leading dots before the site is put in front
        HP_link.goToLink(act, "../pages/about");
        assertEquals("http://linkhost.example/pages/about", shadowOf(act).getNextStartedActivity().getDataString());

        // an outside address keeps the case of its path and query
        HP_link.goToLink(act, "HTTP://other.example/Docs/Page?Id=A7");
        // Only the scheme is lowered, so "HTTP" becomes "http".
        assertEquals("http://other.example/Docs/Page?Id=A7", shadowOf(act).getNextStartedActivity().getDataString());

        // an empty link, like any relative one, is the site's
        HP_link.goToLink(act, "");
        assertEquals("http://linkhost.example/", shadowOf(act).getNextStartedActivity().getDataString());
    }

    /**
     * Moves the main looper's clock in 20 ms steps, with a short real sleep between steps so
     * background threads can post their results. A time that is not a multiple of 20 rounds up:
     * idle(30) runs two steps, 40 ms.
     */
    private static void idle(int ms) {
        for (int left = ms; left > 0; left -= 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
