/*
 * Walks the cloud catalogue screens under Robolectric by building activities, clicking their views
 * and polling with pumpUntil until lists fill from the stub server, then checks row titles and
 * intent extras. The Intent that one screen starts is caught with nextStarted and passed to the
 * next buildActivity, so a test can go from category to albums to tracks, or from search to albums
 * to tracks. Helpers find a pager page by its fragment tag, walk view trees for TextViews and
 * ListViews, and fake a pull-up drag that asks for the next page. Two tests point the
 * btxinsmart.server system property at an address with no server so that the next page fails, and
 * then set it back.
 */
package com.quavidex.btxinsmart.activity;

import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.utils.SqlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The cloud catalogue (issue 7) through its screens, against the stub cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudCatalogueTest {

    @Before
    public void grant() {
        // Runs before each test, so no screen starts with these three permissions refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void categoryToAlbumsToAnAlbumsSecondPage() {
        // setup() drives the activity through create, start and resume, so its views can be looked
        // up at once.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View music = main.findViewById(R.id.tv_category_music);
        // The tile does nothing until the categories have come; then it shows the loading dialog.
        assertTrue(pumpUntil(10000, () -> {
            // The click is repeated on every poll because an early click does nothing; polling
            // stops at the first poll that finds a dialog showing.
            music.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        }));
        // The caught Intent is checked here and then reused to build the album screen, so that
        // screen gets the same extras, such as "name".
        Intent albums = nextStarted(XmlyCategoryAlbumActivity.class);
        assertEquals("Music", albums.getStringExtra("name"));
        Activity category = Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, albums).setup().get();
        // The texts come from every TextView under the tab strip, in order, so this also checks
        // that there are exactly three tabs.
        assertEquals(List.of("Pop", "Jazz", "Classical"), texts(category.findViewById(R.id.PagerTab_tag)));

        ListView pop = list(page(category, "Pop"));
        // Waits until the Pop page's list holds its two albums.
        assertTrue(pumpUntil(10000, () -> pop.getCount() == 2));
        assertEquals(List.of("Summer Hits", "Acoustic Evenings"), rowTitles(pop, R.id.tv_album_title));
        // Row 1 is the second album, and its click should start the track screen with track_id
        // 202.
        shadowOf(pop).performItemClick(1);
        Intent tracks = nextStarted(XmlyTrackActivity.class);
        assertEquals(202, tracks.getIntExtra("track_id", 0));
        // "More" shows every tag; a tag turns the pager to its page.
        category.findViewById(R.id.layout_more).performClick();
        AdapterView<?> tags = category.findViewById(R.id.gview_tag);
        assertTrue(tags.isShown());
        // Tag index 1 is Jazz, the pager's second page, so the pager should turn to item 1.
        shadowOf(tags).performItemClick(1);
        assertEquals(1, ((ViewPager) category.findViewById(R.id.viewpager_content)).getCurrentItem());
        // "More" opens the grid again so that "fold" can be shown to hide it.
        category.findViewById(R.id.layout_more).performClick();
        category.findViewById(R.id.layout_fold).performClick();
        assertFalse(tags.isShown());
        ListView jazz = list(page(category, "Jazz"));
        assertTrue(pumpUntil(10000, () -> jazz.getCount() == 1));
        assertEquals(List.of("Late Night Jazz"), rowTitles(jazz, R.id.tv_album_title));

        // Built from the Intent the album click started, so its count and track_id extras come
        // from that row.
        Activity album = Robolectric.buildActivity(XmlyTrackActivity.class, tracks).setup().get();
        assertEquals("40 tracks", ((TextView) album.findViewById(R.id.tv_trackcount)).getText().toString());
        PullToRefreshListView pull = album.findViewById(R.id.list_track);
        ListView rows = pull.getRefreshableView();
        // The first page holds 20 rows, and one pull should bring the next 20.
        assertTrue(pumpUntil(10000, () -> rows.getCount() == 20));
        pullUp(pull);
        assertTrue(pumpUntil(10000, () -> rows.getCount() == 40));
        assertEquals("Acoustic Evenings, song 40", rowTitles(rows, R.id.tv_title).get(39));
        // At the real total a pull adds nothing.
        pump(1500);
        pullUp(pull);
        assertTrue(pumpUntil(10000, () -> !pull.isRefreshing()));
        pump(1500);
        assertEquals(40, rows.getCount());

        // The episode ranges: 40 tracks make exactly two.
        album.findViewById(R.id.tv_select).performClick();
        AdapterView<?> ranges = album.findViewById(R.id.gview_tag);
        assertEquals(List.of("1-20", "21-40"), rowTitles(ranges, R.id.tv_title));
        shadowOf(ranges).performItemClick(1);
        assertTrue(pumpUntil(10000, () -> rows.getCount() == 20
                && rowTitles(rows, R.id.tv_title).get(0).equals("Acoustic Evenings, song 21")));
    }

    @Test
    public void searchStoresItsTagFindsTracksAndAlbumsAndOpensAnAlbum() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("sleepy");
        // Clicking this view while the field holds "sleepy" runs the search; the history query
        // right after shows the term was stored.
        search.findViewById(R.id.tv_cancle).performClick();
        assertEquals(List.of("sleepy"), SqlUtil.queryHistory(search, new ArrayList<String>()));
        assertTrue(search.findViewById(R.id.viewpager_content).isShown());

        // The Tracks page's listview_album is a pull-to-refresh list, so its inner ListView holds
        // the rows.
        PullToRefreshListView pull = (PullToRefreshListView) page(search, "Tracks").findViewById(R.id.listview_album);
        ListView tracks = pull.getRefreshableView();
        assertTrue(pumpUntil(10000, () -> tracks.getCount() == 20));
        pullUp(pull);
        // The second page brings only 10 more rows, e.g. 20 + 10 = 30 found tracks in all.
        assertTrue(pumpUntil(10000, () -> tracks.getCount() == 30));
        assertEquals("Sleepy Bear Stories, night 30", rowTitles(tracks, R.id.tv_title).get(29));

        // tab() finds the tab by its text, and clicking it should turn the pager to the Albums
        // page.
        tab(search, "Albums").performClick();
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager_content)).getCurrentItem());
        ListView albums = list(page(search, "Albums"));
        assertTrue(pumpUntil(10000, () -> albums.getCount() == 1));
        shadowOf(albums).performItemClick(0);
        Intent album = nextStarted(XmlyTrackActivity.class);
        assertEquals(501, album.getIntExtra("track_id", 0));
        // The album's track count travels as the "count" extra next to its id.
        assertEquals(30, album.getIntExtra("count", 0));

        // The next search screen offers the stored tag; a tap searches again; "clean" forgets it.
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A new SearchActivity reads the stored history, so the tag grid shows "sleepy".
        AdapterView<?> history = again.findViewById(R.id.gview_tag);
        assertEquals(List.of("sleepy"), rowTitles(history, R.id.tv_title));
        shadowOf(history).performItemClick(0);
        ListView found = list(page(again, "Tracks"));
        assertTrue(pumpUntil(10000, () -> found.getCount() == 20));
        // "clean" must empty both the grid's adapter and the stored history.
        again.findViewById(R.id.tv_clean).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(SqlUtil.queryHistory(again, new ArrayList<String>()).isEmpty());
    }

    @Test
    public void aFailedNextPageOfFoundTracksEndsThePull() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("sleepy");
        search.findViewById(R.id.tv_cancle).performClick();
        failedNextPageEndsThePull((PullToRefreshListView) page(search, "Tracks").findViewById(R.id.listview_album));
    }

    @Test
    public void aFailedNextPageOfAnAlbumsTracksEndsThePull() {
        // Sets by hand the same count and track_id that the album click produced in the first
        // test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 40).putExtra("track_id", 202);
        failedNextPageEndsThePull(Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup().get().findViewById(R.id.list_track));
    }

    /** Once the first page is shown, the server goes out of reach and the list is pulled up. */
    private static void failedNextPageEndsThePull(PullToRefreshListView pull) {
        // The server is switched only after the first page is in, so only the next page fails.
        assertTrue(pumpUntil(10000, () -> pull.getRefreshableView().getCount() == 20));
        pump(500);
        // The old value is saved and then set back in finally, so later tests reach the stub again
        // even when an assertion fails.
        String server = System.getProperty("btxinsmart.server");
        System.setProperty("btxinsmart.server", "http://127.0.0.1:1");
        try {
            pullUp(pull);
            // Refreshing right after the drag shows the pull really started a load, so its later
            // end must come from the failed answer.
            assertTrue(pull.isRefreshing());
            assertTrue(pumpUntil(10000, () -> !pull.isRefreshing()));
        } finally {
            System.setProperty("btxinsmart.server", server);
        }
    }

    @Test
    public void aFailedAnswerClosesTheLoadingDialogAndSaysSo() {
        // The test expects id 999 to get a failed answer: the error toast must appear and the
        // loading dialog must be closed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 5).putExtra("track_id", 999);
        Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup();
        assertTrue(pumpUntil(10000, () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The tab of a pager's tab strip that shows this title. */
    private static View tab(Activity screen, String title) {
        // The tabs are the children of the strip's first child. A tab matches when any TextView in
        // it shows the title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.PagerTab_tag)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).contains(title)) {
                return strip.getChildAt(i);
            }
        }
        // Failing with the title makes a missing tab clear in the test report.
        throw new AssertionError("no tab " + title);
    }

    /**
     * Polls the application's queue of started intents, waiting up to 10 s. Each
     * getNextStartedActivity call removes the intent it returns, so every call takes one. The
     * one-slot array lets the lambda keep the found Intent, and the class name check makes sure
     * the right screen was started.
     */
    static Intent nextStarted(Class<?> screen) {
        Intent[] found = new Intent[1];
        assertTrue(pumpUntil(10000, () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null));
        assertEquals(screen.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The texts of a view's TextViews, in order. */
    private static List<String> texts(View view) {
        // Searches depth first, so the texts follow child order, e.g. a tab strip gives its titles
        // from left to right.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The view of a pager's page by its title, once the pager has made it. */
    static View page(Activity screen, String title) {
        FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
        // Fragments are looked up by the pager's id number, a colon and the title; for "Pop" that
        // is the id followed by ":Pop".
        String tag = R.id.viewpager_content + ":" + title;
        // Checks the fragment's view as well as the fragment, because the fragment can be found
        // before its view is made.
        assertTrue(pumpUntil(5000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
        return fm.findFragmentByTag(tag).getView();
    }

    /** The first list inside a view. */
    static ListView list(View view) {
        // Searches depth first and returns the first ListView it meets; it returns null when the
        // tree holds none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of one view in each row of a list, as its adapter draws it. */
    private static List<String> rowTitles(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter draw a fresh row for each position, so rows
            // that are off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Scrolls a pull-to-refresh list to its end and drags it up by 100 dp. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView rows = pull.getRefreshableView();
        // Selects the last row and waits until it shows, so the drag starts at the end of the
        // list. When 2 s pass first, the drag is made anyway.
        rows.setSelection(rows.getCount() - 1);
        pumpUntil(2000, () -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        // The drag starts 5 px above the bottom edge, in the middle of the width.
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 5;
        // Two steps of 50 dp make 100 dp; at density 1.5 a step is 75 px, so the finger ends 150
        // px higher.
        float step = 50 * pull.getResources().getDisplayMetrics().density;
        // Event times of 0, 10, 20 and 30 ms give a down, two moves and an up, all with down time
        // 0.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - step, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - 2 * step, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - 2 * step, 0));
    }
}
