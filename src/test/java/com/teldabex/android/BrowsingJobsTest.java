/*
 * Robolectric tests that drive ContentActivity through its browsing screens against the backend
 * set up by BackendTestBase, checking what the user would see after each step. Each test starts
 * with openHome, which logs in, builds the activity and runs the main looper until home has
 * loaded. The test then clicks, swipes or types and waits with waitFor or waitForTop until the top
 * fragment and the visible texts match. Store edits happen inside synchronized (server), the lock
 * the server's handler waits on, so a request never reads a half-edited store. The controller and
 * act fields are shared by every helper and must be re-read whenever a test recreates or restarts
 * the activity.
 */
package com.teldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Custom.View.UIAdsAlert;
import Custom.View.UIAlertView;
import Custom.View.UIImageSlider;
import Custom.View.UISwitchButton;
import GlobalObjects.obj_user_board;
import Model.MDL_board;
import Utils.ImageTransform;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendTestBase;

/** Browsing: navigation, home, show-more lists, item and board lists, search, categories, salons, ads, help pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest extends BackendTestBase {

    /**
     * Null until openHome or a restart sets it, so tests that never open the activity leave
     * nothing for closeActivity to tear down.
     */
    private ActivityController<ContentActivity> controller;
    /**
     * The activity the helpers search; after recreate() the controller holds a new instance, so
     * this must be re-read or the helpers would inspect a destroyed activity.
     */
    private ContentActivity act;

    /**
     * Runs the activity through pause, stop and destroy so its fragments and pending work end
     * before the next test builds a new one.
     */
    @After
    public void closeActivity() {
        // imagesRoundedWithOtherRadiiAreCachedApart never opens the activity, so the controller
        // can still be null here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Mutants holds static values that outlive a test, such as the chat count set to 2 below;
     * resetting them keeps one test's values out of the next.
     */
    @Before
    public void noPendingEvents() {
        Mutants.clearRelativeValues();
        // Every test starts as a normal launch, not one opened from a notification.
        Mutants.IS_INTENT_FROM_NOTIFICATION = false;
    }

    // ------------------------------------------------------------------ navigation

    @Test
    public void tabsKeepTheirOwnStacksBadgesShowAndBackPops() {
        openHome("testuser", "secret12");

        // The left header icon opens the search page on the home tab's own stack.
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment);

        // Switching to tab 0 shows that tab's root page, while the home stack keeps the search
        // page underneath.
        tab(0);
        waitFor(() -> top() instanceof TimelineFragment);
        // Position 4 is the home tab, so coming back to it must show the page that was left on top
        // of its stack.
        tab(4);
        assertTrue("the home tab kept its search page", top() instanceof SearchFragment);
        // Selecting the tab that is already current clears its stack down to the root page.
        tab(4);
        assertTrue("re-selecting goes to the root", top() instanceof ContentMainFragment);

        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment);
        act.onBackPressed();
        assertTrue(top() instanceof ContentMainFragment);

        // The count is only read when the activity resumes, so the pause/resume cycle is what
        // makes the badge on tab 1 show 2.
        Mutants.NEW_CHAT_COUNT = 2;
        controller.pause().resume();
        assertEquals("2", badge(1).getText().toString());
        assertEquals(View.VISIBLE, badge(1).getVisibility());
        tab(1);
        // Opening the chat tab hides its badge.
        waitFor(() -> badge(1).getVisibility() == View.GONE);
    }

    @Test
    public void edgeSwipePopsTheTopFragment() {
        openHome("testuser", "secret12");
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment);

        Fragment search = top();
        // The container that turns a drag from the left edge into a back swipe.
        View edge = view(R.id.contentEdgeContainer);
        int w = edge.getWidth();
        long t = SystemClock.uptimeMillis();
        // The press lands 2 px from the left edge, inside the strip where a swipe can start.
        edge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        // Moves in steps of w/20 up to 80 % of the width; with w = 480 that is 24 px steps from x
        // = 20 to 380, sixteen moves, each a 16 ms frame.
        for (int x = 20; x <= w * 0.8; x += w / 20) {
            t += 16;
            edge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
            idle(16);
        }
        // the page follows the finger and home shows beneath it
        assertTrue(search.getView().getX() > w / 2);
        assertTrue(view(R.id.main_content_scrollView).isShown());
        // Lifting the finger at 80 % is far enough for the drawer to finish the pop rather than
        // snap back.
        edge.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, (float) (w * 0.8), 300, 0));
        // the frames that animate the drawer to its end
        for (int i = 0; i < 60; i++) {
            idle(20);
            // Calling computeScroll after each 20 ms step advances the settle animation, as a draw
            // pass would, until the page is popped.
            edge.computeScroll();
        }
        waitFor(() -> top() instanceof ContentMainFragment);
    }

    @Test
    public void drawerEntriesOpenWhatTheyName() {
        openHome("testuser", "secret12");

        // menu() opens the drawer from the right header icon and then taps the entry.
        menu(R.id.main_menu_action_myItems);
        waitForTop(ShowAllListFragment.class, "Summer hair");
        assertEquals(str(R.string.my_items), headerTitle());
        // The my-items list also includes an item that is not yet published.
        assertTrue("my unpublished item too", shownTexts().contains("My new braid"));
        act.onBackPressed();

        menu(R.id.main_menu_action_my_favorite);
        waitForTop(ShowAllListFragment.class, "Evening makeup");
        assertEquals(str(R.string.my_favorite), headerTitle());
        assertFalse(shownTexts().contains("Summer hair"));
        act.onBackPressed();

        menu(R.id.main_menu_action_my_followed);
        waitForTop(ShowAllListFragment.class, "New makeup trends");
        assertEquals(str(R.string.my_followed), headerTitle());
        act.onBackPressed();

        // Download management opens on tab 3 above that tab's root, so the stack holds two pages.
        menu(R.id.main_menu_action_download_management);
        waitFor(() -> top() instanceof DownloadManagementFragment);
        assertEquals(3, currentTab());
        assertEquals(2, stackSize());

        menu(R.id.main_menu_action_settings);
        waitFor(() -> top() instanceof ProfileFragment);
        assertEquals(3, currentTab());
    }

    // ------------------------------------------------------------------ J9 home

    @Test
    public void homeShowsBannersRowsDynblocksAndAds() {
        // The store is edited under the server lock so no request reads it while it changes.
        synchronized (server) {
            // the first card of the first dynblock links to a video category by its slug
            db().getAsJsonArray("dynblocks").get(0).getAsJsonObject().getAsJsonArray("items")
                    .set(0, new com.google.gson.JsonPrimitive("<a href=\"http://linkhost.example/video/videos/makeup/\"><img src=\"{base}/files/image.png\"/>Makeup films</a>"));
        }
        openHome("testuser", "secret12");

        List<String> home = shownTexts();
        for (String s : new String[]{"Braids in five minutes", "05:10", "Summer hair", "New makeup trends", "Hair care in winter", "پیشنهاد ویژه", "سالن‌ها", "Makeup films", "Rose salon"}) {
            assertTrue(s + " on home", home.contains(s));
        }
        assertEquals(View.VISIBLE, view(R.id.content_main_ads_container).getVisibility());
        // The first dynblock row's recycler holds two cards.
        assertEquals(2, ((RecyclerView) find(view(R.id.content_main_dynblocks_container), R.id.content_row_dynblock_recycleView)).getAdapter().getItemCount());

        // the banner slider advances by itself and a tap follows its link
        UIImageSlider slider = view(R.id.slider_header);
        // Two banners are served, and the slider moves to the second one without user input.
        assertEquals(2, slider.getAdapter().getCount());
        waitFor(() -> slider.getCurrentItem() == 1);
        // The first child of the page currently shown is the tappable banner, and its link opens a
        // video.
        shownPage(slider).getChildAt(0).performClick();
        waitForTop(ShowVideoDetailsFragment.class, "Evening makeup film");
        act.onBackPressed();

        // a dynblock card follows its link: a video category by slug, titled by the server
        tapRow(find(view(R.id.content_main_dynblocks_container), R.id.content_row_dynblock_recycleView), 0);
        waitForTop(ShowAllListFragment.class, "Evening makeup film");
        assertEquals("فیلم آرایش", headerTitle());
        assertFalse(shownTexts().contains("Braids in five minutes"));
        act.onBackPressed();

        // a row card opens its item, an ad card follows its link
        tapRow(view(R.id.news_content_ListView), 0);
        waitForTop(ShowItemDetailsFragment.class, "Hair care in winter");
        act.onBackPressed();
        tapRow(view(R.id.content_main_ads_ListView), 0);
        waitForTop(ShowArayeshgahDetailsFragment.class, "سالن رز");
    }

    @Test
    public void homeHidesEmptyAdsAndPullToRefreshReloads() {
        synchronized (server) {
            // With an empty ads array the home page hides the whole ads block instead of leaving
            // an empty frame.
            db().add("ads", new JsonArray());
        }
        openHome("testuser", "secret12");
        assertEquals(View.GONE, view(R.id.content_main_ads_container).getVisibility());
        assertFalse(shownTexts().contains("Fresh news"));

        synchronized (server) {
            // Copies seeded row 3 with a new id, title and postdate, so the refresh has a new news
            // row that the first load never showed.
            JsonObject fresh = db().getAsJsonArray("items").get(3).getAsJsonObject().deepCopy();
            fresh.addProperty("id", "150");
            fresh.addProperty("title", "Fresh news");
            fresh.addProperty("postdate", 1770000000);
            db().getAsJsonArray("items").add(fresh);
        }
        View scroll = view(R.id.main_content_scrollView);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Drags from y = 100 to 1000 in 40 px steps, 23 moves at 16 ms apart, far enough to pass
        // the pull-to-refresh threshold.
        for (int y = 120; y <= 1000; y += 40) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // While the finger is still down and past the threshold, the header title shows the
        // loading text.
        assertEquals(str(R.string.in_loading_state), headerTitle());
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, 1000, 0));
        waitFor(() -> shownTexts().contains("Fresh news"));
        // After the reload finishes, the header title is cleared again.
        waitFor(() -> headerTitle().isEmpty());
    }

    // ------------------------------------------------------------------ J11 show more

    /** Adds 11 copies of one seeded row (ids 300 on, titles prefix + 0..10): more than a page. */
    private void addCopies(String table, int row, String titlePrefix) {
        // The lock keeps requests from reading the table while the copies are added; a row index
        // outside the table makes get() throw.
        synchronized (server) {
            JsonArray rows = db().getAsJsonArray(table);
            for (int i = 0; i < 11; i++) {
                JsonObject copy = rows.get(row).getAsJsonObject().deepCopy();
                // Ids run from 300 to 310 and titles from prefix0 to prefix10, so the last copy is
                // titled with suffix 10.
                copy.addProperty("id", String.valueOf(300 + i));
                copy.addProperty("title", titlePrefix + i);
                rows.add(copy);
            }
        }
    }

    @Test
    public void showMoreOpensThePagedSectionList() {
        // Eleven extra news rows make the section longer than one page of 10.
        addCopies("items", 3, "News ");
        openHome("testuser", "secret12");

        click(R.id.content_main_news_content_show_more_btn);
        waitFor(() -> top() instanceof ContentShowMoreListFragment);
        assertEquals(str(R.string.news_content), headerTitle());
        ListView list = view(R.id.content_show_more_list_listView);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // The first page holds 10 rows.
        assertEquals(10, ((Adapters.VerticalContentListItems) list.getAdapter()).getDataSize());
        // Selecting row 9, the last loaded one, makes the list ask for its next page; that page
        // brings 3 more rows, 13 in all.
        list.setSelection(9);
        waitFor(() -> ((Adapters.VerticalContentListItems) list.getAdapter()).getDataSize() == 13);
        // Row 12 is the last one loaded and holds News 10, so a row from the second page opens its
        // own details.
        shadowOf(list).performItemClick(12);
        waitForTop(ShowItemDetailsFragment.class, "News 10");
        act.onBackPressed();
        // Two backs: one leaves the item details and one leaves the show-more list.
        act.onBackPressed();

        // the other rows' lists: films, users' news, hot items
        int[] buttons = {R.id.content_main_last_films_show_more_btn, R.id.content_main_news_content_by_user_show_more_btn, R.id.content_main_hot_user_show_more_btn};
        int[] titles = {R.string.last_films, R.string.news_content_send_by_user, R.string.hot_user};
        String[] rows = {"Braids in five minutes", "Evening makeup", "Hair care in winter"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            waitForTop(ContentShowMoreListFragment.class, rows[i]);
            assertEquals(str(titles[i]), headerTitle());
            act.onBackPressed();
        }

        ViewGroup dyn = view(R.id.content_main_dynblocks_container);
        // The second dynblock's show-all button opens a list titled with that block's name.
        find(dyn.getChildAt(1), R.id.content_row_dynblock_showAll_btn).performClick();
        waitFor(() -> top() instanceof ContentShowMoreListFragment && shownTexts().contains("Rose salon"));
        assertEquals("سالن‌ها", headerTitle());
        ListView dynList = find(top().getView(), R.id.content_show_more_list_listView);
        shadowOf(dynList).performItemClick(0);
        waitFor(() -> top() instanceof ShowArayeshgahDetailsFragment);
    }

    // ------------------------------------------------------------------ J18 lists

    @Test
    public void boardListShowsItsHeaderAndTheFollowSwitchSubscribes() {
        openHome("testuser", "secret12");

        click(R.id.header_right_icon);
        // My boards opens a picker dialog of the user's boards rather than a page.
        click(R.id.main_menu_action_my_boards);
        UIAlertView picker = waitForDialog(UIAlertView.class);
        ListView boards = find(picker.getWindow().getDecorView(), R.id.alert_dialog_listView);
        // The first board opens its list with a header showing its description, owner and counts.
        shadowOf(boards).performItemClick(0);
        waitForTop(ShowAllListFragment.class, "Summer hair");
        assertEquals("My hair", headerTitle());
        List<String> header = shownTexts();
        assertTrue(header.contains("Styles I like"));
        assertTrue(header.contains("کاربر آزمایشی"));
        assertEquals("1", text(R.id.show_all_list_header_itemsCount));
        assertEquals("0", text(R.id.show_all_list_header_followerCount));

        // The switch starts OFF because the user does not follow this board.
        UISwitchButton follow = view(R.id.show_all_list_header_followAction_btn);
        assertEquals(UISwitchButton.buttonState.OFF, follow.getState());
        follow.performClick();
        waitFor(() -> follow.getState() == UISwitchButton.buttonState.ON);
        // boardOnServer reloads board 10 through the model, so the subscription is checked as the
        // server stores it, not as the switch shows it.
        assertTrue(boardOnServer("10").isSubscribed);
        follow.performClick();
        waitFor(() -> follow.getState() == UISwitchButton.buttonState.OFF);
        assertFalse(boardOnServer("10").isSubscribed);
    }

    @Test
    public void followedAndFollowerListsShowUsers() {
        openHome("testuser", "secret12");
        // Tab 3 is the profile tab; the extra 500 ms lets its counts load before they are tapped.
        tab(3);
        waitFor(() -> top() instanceof ProfileFragment);
        idle(500);

        click(R.id.profile_followed_count_container);
        waitForTop(ShowAllListFragment.class, "sara_user");
        assertEquals(str(R.string.followed), headerTitle());
        shadowOf((ListView) find(top().getView(), R.id.show_all_list_listView)).performItemClick(0);
        waitFor(() -> top() instanceof ShowUserDetailsFragment);
        act.onBackPressed();
        // Two backs leave the user page and the followed list, returning to the profile.
        act.onBackPressed();

        synchronized (server) {
            // A new follow record is added before the followers list opens; the list must still
            // show support and must not show sara_user.
            db().getAsJsonArray("follows").add("1:2");
        }
        click(R.id.profile_follower_count_container);
        waitForTop(ShowAllListFragment.class, "support");
        assertFalse(shownTexts().contains("sara_user"));
    }

    @Test
    public void emptyListGoesBackWithItsToast() {
        // The support user has no favourites, so the list shows the empty toast and pops itself,
        // leaving only the home root on the stack.
        openHome("support", "support99");
        menu(R.id.main_menu_action_my_favorite);
        waitFor(() -> toasts().contains(str(R.string.list_is_empty)));
        waitFor(() -> top() instanceof ContentMainFragment);
        assertEquals(1, stackSize());
    }

    @Test
    public void imagesRoundedWithOtherRadiiAreCachedApart() {
        // Transform ids act as image cache keys: a different radius or corner type must give a
        // different id, or Glide would reuse an image rounded another way.
        Context ctx = RuntimeEnvironment.getApplication();
        String small = new ImageTransform(5).getGlideTransformValue(ctx).getId();
        assertFalse(small.equals(new ImageTransform(10).getGlideTransformValue(ctx).getId()));
        assertFalse(small.equals(new ImageTransform(ImageTransform.CornerType.CIRCLE, 5).getGlideTransformValue(ctx).getId()));
    }

    // ------------------------------------------------------------------ J22 search

    @Test
    public void searchTabsShowCategoriesOrMatchingResults() {
        openHome("testuser", "secret12");
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment);

        // the items tab is the first shown; a blank search lists the item categories
        waitFor(() -> shownTexts().contains("Makeup news"));
        assertTrue(shownTexts().contains("مو"));

        EditText input = view(R.id.search_input);
        input.setText("hair care");
        // Enter in the input submits the query on the tab that is current.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> shownTexts().contains("Hair care in winter"));
        assertFalse(shownTexts().contains("Makeup news"));
        shadowOf(shownList(SearchItemFragment.class)).performItemClick(0);
        waitForTop(ShowItemDetailsFragment.class, "Hair care in winter");
        act.onBackPressed();

        input.setText("braid");
        // Switching to the videos tab searches with the text already in the input.
        searchTab(1);
        waitFor(() -> shownTexts().contains("Braids in five minutes"));
        assertFalse(shownTexts().contains("Evening makeup film"));

        input.setText("sara");
        searchTab(2);
        waitFor(() -> shownTexts().contains("sara_user"));
        shadowOf(shownList(SearchUserFragment.class)).performItemClick(0);
        waitForTop(ShowUserDetailsFragment.class, "sara_user");
        act.onBackPressed();

        // An empty query on the videos tab shows the video categories again.
        input.setText("");
        searchTab(1);
        waitFor(() -> shownTexts().contains("فیلم مو"));
    }

    // ------------------------------------------------------------------ J23 categories

    @Test
    public void categoryTabsOpenTheCategoryLists() {
        openHome("testuser", "secret12");
        menu(R.id.main_menu_action_categories);
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));

        // Row 1 of the item categories opens a list of only that category, titled with its name.
        shadowOf(shownList(CategoriesItemsFragment.class)).performItemClick(1);
        waitForTop(ShowAllListFragment.class, "Hair care in winter");
        assertEquals("مو", headerTitle());
        assertFalse(shownTexts().contains("New makeup trends"));
        act.onBackPressed();

        // Tab 0 of the categories pager holds the video categories.
        categoriesTab(0);
        waitFor(() -> shownTexts().contains("فیلم مو"));
        shadowOf(shownList(CategoriesVideosFragment.class)).performItemClick(1);
        waitForTop(ShowAllListFragment.class, "Braids in five minutes");
        assertEquals("فیلم مو", headerTitle());
        assertFalse(shownTexts().contains("Evening makeup film"));
    }

    @Test
    public void categoryPagesTheSystemMadeAgainOpenTheirLists() {
        openHome("testuser", "secret12");
        menu(R.id.main_menu_action_categories);
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));
        // the device turns: the activity and its fragments come back from their saved state
        controller.recreate();
        act = controller.get();
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));
        categoriesTab(0);
        waitFor(() -> shownTexts().contains("فیلم مو"));
        shadowOf(shownList(CategoriesVideosFragment.class)).performItemClick(1);
        waitForTop(ShowAllListFragment.class, "Braids in five minutes");
    }

    @Test
    public void pagerPagesLoadIntoTheirNewViews() {
        openHome("testuser", "secret12");
        menu(R.id.main_menu_action_categories);
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));
        // Detaching and reattaching each pager page destroys and remakes its views; the data must
        // still load into the new views.
        remakePageViews();
        waitFor(() -> shownTexts().contains("Hair news"));
        categoriesTab(0);
        waitFor(() -> shownTexts().contains("فیلم مو"));

        act.onBackPressed();
        click(R.id.header_left_icon);
        // Search opens from home after back leaves the categories page.
        waitFor(() -> top() instanceof SearchFragment && shownTexts().contains("Makeup news"));
        remakePageViews();
        EditText input = view(R.id.search_input);
        input.setText("hair care");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> shownTexts().contains("Hair care in winter"));
    }

    @Test
    public void aLatePageIsNotAddedToTheCategoriesShownMeanwhile() {
        // Eleven copies in each table make a search for news or film longer than a page, so a next
        // page can be requested.
        addCopies("items", 3, "News ");
        addCopies("videos", 0, "Film ");
        openHome("testuser", "secret12");
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment && shownTexts().contains("Makeup news"));
        // Repeats the late-page check on the items tab and then on the videos tab, each with its
        // own query and category text.
        latePageAfterClearing(SearchItemFragment.class, "news", "News 0", "Makeup news");
        searchTab(1);
        waitFor(() -> shownTexts().contains("فیلم مو"));
        latePageAfterClearing(SearchVideoFragment.class, "film", "Film 0", "فیلم مو");
    }

    @Test
    public void categoryRowsOpenAfterTheScreenIsRecreated() {
        openHome("testuser", "secret12");
        menu(R.id.main_menu_action_categories);
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));

        // a rotation: the system brings the category pages back by itself
        act = controller.recreate().get();
        waitFor(() -> top() instanceof CategoriesFragment && shownTexts().contains("Hair news"));
        shadowOf(shownList(CategoriesItemsFragment.class)).performItemClick(1);
        waitForTop(ShowAllListFragment.class, "Hair care in winter");
    }

    // ------------------------------------------------------------------ J25 salon

    @Test
    public void salonPageShowsItsDetails() {
        openHome("testuser", "secret12");
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment);
        waitFor(() -> shownTexts().contains("Makeup news"));
        // Search tab 0 lists salons.
        searchTab(0);
        waitFor(() -> shownTexts().contains("سالن رز"));
        shadowOf(shownList(SearchArayeshgahFragment.class)).performItemClick(0);
        waitFor(() -> top() instanceof ShowArayeshgahDetailsFragment && shownTexts().contains("Tehran, Vali-Asr St."));

        assertEquals("سالن رز", text(R.id.show_arayeshgah_details_title));
        List<String> page = shownTexts();
        // The hours and phone are joined into one text with bullets and a newline.
        assertTrue(page.contains("● Hours : 9-20\n● Tel : 021-11111111"));
        assertTrue(page.contains("Parking"));
        assertTrue(page.contains("Wi-Fi"));
        assertTrue(text(R.id.show_arayeshgah_details_show_owner_btn).endsWith("(سارا)"));
        // the map is marked at the stored location
        assertTrue(field(view(R.id.show_arayeshgah_details_mapImage), "imageLink").toString().endsWith("markers=color:red%7C35.7,51.4"));
        view(R.id.show_arayeshgah_details_show_owner_btn).performClick();
        waitFor(() -> top() instanceof ShowUserDetailsFragment);
    }

    @Test
    public void leavingTheSalonPageBeforeItsReplyKeepsTheAppRunning() throws Exception {
        openHome("testuser", "secret12");
        click(R.id.header_left_icon);
        waitFor(() -> top() instanceof SearchFragment && shownTexts().contains("Makeup news"));
        searchTab(0);
        waitFor(() -> shownTexts().contains("سالن رز"));
        String title = headerTitle();
        // Holding the server lock blocks the server's handler, so the salon reply cannot arrive
        // until the user has already gone back.
        synchronized (server) {
            // the server holds its reply (its handler waits for this lock) while the user goes back
            shadowOf(shownList(SearchArayeshgahFragment.class)).performItemClick(0);
            idle(500);
            assertTrue(top() instanceof ShowArayeshgahDetailsFragment);
            act.onBackPressed();
            idle(300);
        }
        // After the lock is released, 60 rounds of 20 ms looper time plus 20 ms of real time let
        // the held reply arrive and be delivered to the page that was left.
        for (int i = 0; i < 60; i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(top() instanceof SearchFragment);
        // The header title must be the search page's title again, untouched by the late reply.
        assertEquals(title, headerTitle());
    }

    // ------------------------------------------------------------------ J30 full-screen ad

    @Test
    public void fullScreenAdShowsOnceAndFollowsItsLink() {
        openHome("testuser", "secret12");
        // No ad shows right after opening; 9 s of looper time pass before it does.
        assertNull(dialog(UIAdsAlert.class));
        idle(9000);
        UIAdsAlert ad = waitForDialog(UIAdsAlert.class);
        find(ad.getWindow().getDecorView(), R.id.alert_ads_image).performClick();
        // Tapping the ad image closes the dialog and opens its link.
        assertFalse(ad.isShowing());
        waitForTop(ShowItemDetailsFragment.class, "Hair care in winter");

        // on the next start the ad already shown is passed over for the next one
        synchronized (server) {
            // A second full-screen ad is added, linking to a salon.
            JsonObject next = new JsonObject();
            next.addProperty("image", "{base}/files/avatar.png");
            next.addProperty("link", "http://linkhost.example/arayeshgah/view/1/");
            db().getAsJsonArray("full_ads").add(next);
        }
        controller.pause().stop().destroy();
        // Clearing the shadow dialog list keeps the first ad's dialog from matching dialog() after
        // the restart.
        ShadowDialog.reset();
        // The restarted activity reuses the existing login, so openHome is not called again.
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        act = controller.get();
        idle(10000);
        UIAdsAlert second = waitForDialog(UIAdsAlert.class);
        find(second.getWindow().getDecorView(), R.id.alert_ads_image).performClick();
        // The second ad shown is the salon one, so the ad already shown is skipped.
        waitForTop(ShowArayeshgahDetailsFragment.class, "سالن رز");
    }

    // ------------------------------------------------------------------ J29 help and contact

    @Test
    public void helpAndContactPagesRenderTheServerItems() {
        openHome("testuser", "secret12");
        menu(R.id.main_menu_action_help);
        // The help entry renders the server's help item in a raw-item page.
        waitFor(() -> top() instanceof ShowRawItemFragment && shownTexts().contains("راهنما"));
        assertTrue(joinedTexts().contains("How to use the app"));

        tab(3);
        waitFor(() -> top() instanceof ProfileFragment);
        // The profile needs time to load before its contact button is tapped.
        idle(500);
        click(R.id.profile_contact_us_btn);
        waitFor(() -> top() instanceof ContactUsFragment && joinedTexts().contains("Tel: 021-00000000"));
        assertEquals(str(R.string.contact_us), headerTitle());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the user in, opens ContentActivity and idles until the home tab has loaded. */
    private void openHome(String user, String password) {
        // login comes from BackendTestBase and must run before the activity is built, so the app
        // starts as a signed-in user.
        login(user, password);
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        act = controller.get();
        // loading ends with the logo in the header, after the dynblock rows and the ads
        waitFor(() -> ((ViewGroup) view(R.id.content_main_dynblocks_container)).getChildCount() > 0
                && ((android.widget.ImageView) view(R.id.header_title_image)).getDrawable() != null);
    }

    /**
     * The cast is unchecked; a wrong target type fails at the caller's assignment, and an id not
     * in the activity gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) act.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    private static String str(int id) {
        // Reads the string through the app's own lookup, so expected titles match what the app
        // puts on screen.
        return Main_App.getStr(id);
    }

    /**
     * Advances the looper in slices of at most 20 ms; idle(50) runs 20, 20 and 10 ms.
     */
    private void idle(int ms) {
        for (int left = ms; left > 0; left -= 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
        }
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    private void waitFor(BooleanSupplier condition) {
        // The 20 s limit is in real time, while each round also advances looper time by 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The 5 ms real sleep gives background threads, such as server replies, time to
                // post their results to the looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout the message names the top fragment and the visible texts, to show where the
        // flow stopped.
        assertTrue("condition not met; top " + top() + " texts " + shownTexts(), condition.getAsBoolean());
    }

    private void waitForTop(Class<? extends Fragment> page, String text) {
        waitFor(() -> page.isInstance(top()) && shownTexts().contains(text));
    }

    /**
     * Returns the first added, visible BaseFragment in the manager's list; pages on other tabs and
     * those below the top are hidden, and with none it returns null.
     */
    private Fragment top() {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private int stackSize() {
        // Reads the activity's private navigation controller and counts the current tab's stack.
        return ((FagmentNavigation.FragNavController) field(act, "fragNavController")).getCurrentStack().size();
    }

    private int currentTab() {
        return ((BottomNavigation.AHBottomNavigation) view(R.id.bottom_navigation)).getCurrentItem();
    }

    /** The stand-in server's store. */
    private JsonObject db() {
        // Reads the server's private JSON store, which tests edit in place under the server lock.
        return (JsonObject) field(server, "db");
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses; any
     * lookup failure fails the test.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private obj_user_board boardOnServer(String id) {
        // load comes from BackendTestBase and runs the model call, returning its result; the board
        // object is taken from that result.
        return load(cmp -> MDL_board.get_boards(id, cmp)).getDataObject(true);
    }

    private void click(int id) {
        View v = view(id);
        // A missing view fails here, with a clearer error than a NullPointerException on the
        // click.
        assertNotNull(v);
        v.performClick();
        idle(100);
    }

    /**
     * Opens the drawer, taps the entry and waits 300 ms more for the page change.
     */
    private void menu(int id) {
        click(R.id.header_right_icon);
        click(id);
        idle(300);
    }

    private void tab(int position) {
        ViewGroup bar = view(R.id.bottom_navigation);
        bar.getChildAt(position).performClick();
        idle(100);
    }

    private TextView badge(int position) {
        ViewGroup bar = view(R.id.bottom_navigation);
        // Each tab item's first child is a frame whose second child is the badge text.
        ViewGroup frame = (ViewGroup) ((ViewGroup) bar.getChildAt(position)).getChildAt(0);
        return (TextView) frame.getChildAt(1);
    }

    private void searchTab(int position) {
        pagerTab(R.id.search_tabs, position);
    }

    private void categoriesTab(int position) {
        pagerTab(R.id.categories_tabs, position);
    }

    private void pagerTab(int tabsId, int position) {
        // The tab strip's first child holds one view per tab, in pager order.
        HorizontalScrollView tabs = find(top().getView(), tabsId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        idle(300);
    }

    private String headerTitle() {
        return text(R.id.header_title);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The page the slider shows. */
    private ViewGroup shownPage(UIImageSlider slider) {
        try {
            Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < slider.getChildCount(); i++) {
                if (position.getInt(slider.getChildAt(i).getLayoutParams()) == slider.getCurrentItem()) {
                    return (ViewGroup) slider.getChildAt(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no page shown");
    }

    private void tapRow(RecyclerView list, int position) {
        // A row that has not been laid out has no view holder, so this throws for positions off
        // screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap lands at the row's centre in the list's coordinates; down and up 50 ms apart
        // count as a tap rather than a press and hold.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The list of a tab of the top page (search or categories). */
    private ListView shownList(Class<? extends Fragment> page) {
        // Looks through the top page's child fragments, so it only works while a pager page such
        // as search or categories is on top.
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return find(f.getView(), R.id.list_listView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The pages of the top page's pager make their views again while they stay attached, as a pager's page does when let go of and taken back. */
    private void remakePageViews() {
        android.support.v4.app.FragmentManager pages = top().getChildFragmentManager();
        for (Fragment page : pages.getFragments()) {
            // commitNow on each step destroys and remakes the page views right away rather than on
            // a later looper pass.
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        idle(300);
    }

    /** Searches, clears the query, and has the last row of the results ask for their next page before the categories come back. */
    private void latePageAfterClearing(Class<? extends Fragment> page, String query, String result, String categories) {
        EditText input = view(R.id.search_input);
        input.setText(query);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The query's results must show and the categories must be gone before the query is
        // cleared.
        waitFor(() -> shownTexts().contains(result) && !shownTexts().contains(categories));
        input.setText("");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The real sleep lets the clearing request run while the looper is stopped, so its reply
        // has not been delivered yet.
        sleep(1000);
        ListView list = shownList(page);
        // Selecting row 9 and forcing a layout makes the old results list ask for its next page
        // while the categories reply is still pending.
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        sleep(1000);
        // Once the categories are shown, the late page must not have added the result rows to
        // them.
        waitFor(() -> shownTexts().contains(categories));
        idle(500);
        assertFalse(shownTexts().contains(result));
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first dialog of the given type that is still showing, or null.
     */
    private <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    private <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> dialog(type) != null);
        return dialog(type);
    }

    /**
     * Walks the whole window depth-first; isShown needs the view and every ancestor to be visible,
     * so hidden tab pages add nothing.
     */
    private List<String> shownTexts() {
        List<TextView> views = new ArrayList<>();
        collect(act.getWindow().getDecorView(), TextView.class, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            if (v.isShown()) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    private String joinedTexts() {
        return String.join("\n", shownTexts());
    }

    /**
     * Matches by the toast layout's id, with no visibility check, among views in the activity
     * window.
     */
    private List<String> toasts() {
        List<TextView> views = new ArrayList<>();
        collect(act.getWindow().getDecorView(), TextView.class, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            if (v.getId() == R.id.toast_text) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    /**
     * Pre-order: a group is added before its children, so texts come out in tree order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
