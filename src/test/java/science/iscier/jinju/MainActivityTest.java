/*
 * Drives MainActivity under Robolectric against the LitePal database and a local StationSite
 * server, which the JVM proxy settings route the app's HTTP requests to. Helpers store rows
 * directly (saveRow), read back every listed item (titlesShown), fake an upward drag (pullUp),
 * poll for results coming from worker threads (waitFor) and run the drawer's slide to its end
 * (settle). The tests cover the first listing, pull-down and drawer Home scraping, paged loading,
 * tapping a row, drawer items with Back, the settings item, and date parsing.
 */
package science.iscier.jinju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import science.iscier.jinju.Data.JinJu;
import science.iscier.jinju.Data.JinJuAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds both links around the same id that names the cover file, so later checks can match
     * files and links by id alone.
     */
    static void saveRow(String title, int time, String id) {
        JinJu row = new JinJu();
        row.setTitle(title);
        row.setTime(time);
        row.setImgName(id);
        row.setImgLink("http://media.tcloud.sxrtv.com/vod/2017/" + id + "/t.jpg");
        row.setVideoLink("http://video.tcloud.sxrtv.com/vod/2017/" + id + "/mp4h.mp4");
        row.save();
    }

    /**
     * Reads adapter items rather than on-screen rows, so the size is the number of rows loaded,
     * not the number visible.
     */
    static List<String> titlesShown(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.opera_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((JinJu) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** The lifecycle's onResume and onPause reach the real MobclickAgent. */
    @Test
    public void startKeepsStoredRowsAndListsTheNewestTenRows() {
        saveRow("stored", 20000101, "stored");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        // Exactly one match shows that start-up neither wiped nor duplicated the row saved before
        // launch.
        assertEquals(1, DataSupport.where("title=?", "stored").find(JinJu.class).size());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertNotNull(activity.findViewById(R.id.nav_view));

        // Dates 20170501 to 20170512 make day 12 the newest, so a newest-first page of ten runs
        // from day 12 down to day 3 and leaves out day 1, day 2 and the older stored row.
        for (int day = 1; day <= 12; day++) {
            saveRow("day " + day, 20170500 + day, "id" + day);
        }
        activity.cacheImg(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), "id12.jpg");
        // With 1 the list holds the newest ten rows, as the asserts below show.
        activity.listViewUpData(1);
        List<String> titles = titlesShown(activity);
        assertEquals(10, titles.size());
        assertEquals("day 12", titles.get(0));
        assertEquals("day 3", titles.get(9));
        ListView list = (ListView) activity.findViewById(R.id.opera_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("day 12", ((TextView) row.findViewById(R.id.opera_title)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.opera_image)).getDrawable()).getBitmap());
        controller.pause();
    }

    /**
     * The refresh listener, after its 3 s, scrapes the stand-in site on a worker thread. An
     * entry whose cover fails to download is still saved, and leaves no cover file.
     */
    @Test
    public void pullDownScrapesNewVideosCachesCoversAndReloadsNewestFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshView swipe = (SwipeRefreshView) activity.findViewById(R.id.home_swipe_refresh);
        // The stored row shares the first entry's id, and the final list keeps its bare title
        // "stored" with no date appended, so the scrape added no second row for it.
        saveRow("stored", 20170503, "aaaa-bbbb-cccc-dddd-0001");
        StationSite.Entry uncovered = new StationSite.Entry("uncovered", "2017年05月20日", "aaaa-bbbb-cccc-dddd-0009");
        uncovered.cover = false;
        try (StationSite site = new StationSite(
                new StationSite.Entry("stored", "2017年05月03日", "aaaa-bbbb-cccc-dddd-0001"),
                uncovered,
                new StationSite.Entry("newer", "2017年06月01日", "aaaa-bbbb-cccc-dddd-0002"),
                new StationSite.Entry("undated", null, "aaaa-bbbb-cccc-dddd-0003"))) {
            // mListener is SwipeRefreshLayout's private listener; it is read by reflection so the
            // refresh runs without a real drag.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            assertEquals("正在刷新，请稍后...", ShadowToast.getTextOfLatestToast());
            assertTrue(swipe.isRefreshing());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertFalse(swipe.isRefreshing());
            waitFor(() -> titlesShown(activity).size() == 4);
        }
        // Dated entries get their date appended to the title, and newer (2017年06月01日) comes before
        // uncovered (2017年05月20日), which comes before the stored 20170503 row; the undated entry
        // comes last with its bare title.
        assertEquals(Arrays.asList("newer 2017年06月01日", "uncovered 2017年05月20日", "stored", "undated"),
                titlesShown(activity));
        // The saved video link is not the one on the detail page but is rebuilt around the entry's
        // id.
        assertEquals("http://video.tcloud.sxrtv.com/vod/2017/aaaa-bbbb-cccc-dddd-0002/mp4h.mp4",
                ((JinJu) ((ListView) activity.findViewById(R.id.opera_list)).getItemAtPosition(0)).getVideoLink());
        for (int i = 1; i <= 3; i++) {
            // A cover file exists for every served id that has a cover, including the one whose
            // row was already stored.
            assertTrue(new File(activity.getExternalCacheDir(), "aaaa-bbbb-cccc-dddd-000" + i + ".jpg").exists());
        }
        assertFalse(new File(activity.getExternalCacheDir(), "aaaa-bbbb-cccc-dddd-0009.jpg").exists());
    }

    /** Home: the drawer item runs the same scrape and reload. */
    @Test
    public void drawerHomeScrapesTheSiteAndReloadsTheList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list reaching exactly one row shows that the single served entry was scraped and
        // listed.
        try (StationSite site = new StationSite(new StationSite.Entry("home", "2017年07月01日", "aaaa-bbbb-cccc-dddd-0004"))) {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
            waitFor(() -> titlesShown(activity).size() == 1);
        }
    }

    /** A pull-up gesture at the bottom of the list reaches the load listener once. */
    @Test
    public void pullUpAtTheBottomLoadsOneMorePageAndFetchesMissingCovers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StationSite.Entry[] entries = new StationSite.Entry[25];
        // Each id is both stored and served without a date, so every row is already in the
        // database when the pull-ups start.
        for (int i = 0; i < 25; i++) {
            String id = String.format("aaaa-bbbb-cccc-dddd-%04d", i);
            entries[i] = new StationSite.Entry("row " + i, null, id);
            saveRow("row " + i, 20170100 + i, id);
        }
        activity.listViewUpData(1);
        SwipeRefreshView swipe = (SwipeRefreshView) activity.findViewById(R.id.home_swipe_refresh);
        ListView list = (ListView) activity.findViewById(R.id.opera_list);
        File cache = activity.getExternalCacheDir();
        try (StationSite site = new StationSite(entries)) {
            pullUp(swipe, list);
            // The second pull-up comes before the looper has run, while loading is still set, so
            // it is ignored and only one page is added, giving 10 + 10 = 20 rows.
            pullUp(swipe, list);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(20, list.getCount());
            assertEquals(8, list.getFirstVisiblePosition());
            // One cover file for each of the 20 listed rows, and none for the five not loaded yet.
            waitFor(() -> cache.list().length == 20);
            // This pull-up only reaches the listener if loading was reset after the last page; 25
            // rows are stored, so this page adds just five.
            pullUp(swipe, list);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(25, list.getCount());
        }
    }

    /**
     * Scrolls to the last row and idles the looper so it is laid out. It then sends a press at
     * y=300 and a move to y=100, an upward drag of 200 px that must exceed the touch slop, and
     * lifts the finger to end the gesture.
     */
    static void pullUp(SwipeRefreshView swipe, ListView list) {
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 300 : 100, 0));
        }
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about ten seconds in all, idling the main looper
     * each round so that results posted from worker threads are applied. The final assert fails
     * the test if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tappingARowOpensThePlayerWithItsVideoLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveRow("older", 20170101, "aaaa-bbbb-cccc-dddd-0001");
        saveRow("newer", 20170102, "aaaa-bbbb-cccc-dddd-0002");
        activity.listViewUpData(1);
        ((ListView) activity.findViewById(R.id.opera_list)).performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://video.tcloud.sxrtv.com/vod/2017/aaaa-bbbb-cccc-dddd-0001/mp4h.mp4",
                started.getStringExtra("com.jinwen.jinju.opera_info"));
    }

    /** Every item closes the drawer, only About starts a screen; Back closes it first. */
    @Test
    public void drawerItemsCloseTheDrawerAndBackClosesItBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int item : new int[] {R.id.nav_downloaded, R.id.nav_star, R.id.nav_about}) {
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(item, 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // getNextStartedActivity consumes the intent, so each round sees only what its own
            // item started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(item == R.id.nav_about ? AboutActivity.class.getName() : null,
                    started == null ? null : started.getComponent().getClassName());
        }
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first Back only closes it; the second Back, with the drawer
        // shut, finishes the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Runs the drawer's slide to its end: the slide advances only when the window is drawn. */
    static void settle(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = view.getRootView();
        // One draw into an offscreen bitmap the size of the root triggers the draw pass; the
        // looper is then idled so that work posted during the pass runs.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsIsHandledAndStartsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem settings = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        // True means the item was handled; the null intent check below shows nothing was started.
        assertTrue(activity.onOptionsItemSelected(settings));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rulesTheListRestsOn() {
        // Created with new, not through Robolectric, because only the date parser is used.
        MainActivity activity = new MainActivity();
        // A date with no trailing 日, "2017年05月03", still gives 20170503.
        assertEquals(20170503, activity.dataS2int("2017年05月03"));
        try {
            // A blank date must throw rather than give a default number.
            activity.dataS2int(" ");
            fail("blank date gave a number");
        } catch (NumberFormatException expected) {
        }
        // A missing cover file gives null instead of throwing.
        assertNull(JinJuAdapter.getLocalBitmap("/no/such/cover.jpg"));
    }
}
