/*
 * Drives MainActivity under Robolectric to check the home screen's tabs, title and menu, the
 * drawer's layout, and the local music list fed by MediaStandIn, a provider registered under the
 * "media" authority. Every test starts from the state set in start(): the activity fully set up,
 * with audio recording and phone state granted but not storage, so the local tab has to ask for
 * it. Waits go through pumpUntil with a time limit. Titles and playback are read back from the
 * list's child views and from the application's PlayService binder.
 */
package com.quavidex.btxinsmart.fragment;

import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.TestCSmartApplication;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.widget.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The home screen and the phone's own music (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The phone's audio as MediaStore gives it: rows sorted by title. */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same four rows, whatever its URI, projection, selection or sort.
         * The rows are already in title order and each carries a _data path, so the list's order
         * and which files it keeps can both be checked.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns use the MediaStore audio names, so the app reads them by the same names
            // it would use on a phone.
            MatrixCursor rows = new MatrixCursor(new String[]{Media._ID, Media.ALBUM_ID, Media.TITLE,
                    Media.DURATION, Media.ARTIST, Media.ALBUM, Media.DATA});
            rows.addRow(new Object[]{3, 30, "Autumn", 30000, "Ann", "Seasons", "/sdcard/Music/autumn.mp3"});
            rows.addRow(new Object[]{1, 10, "Blue Moon", 30000, "Ben", "Night", "/sdcard/Music/blue.mp3"});
            // This is the only row outside /sdcard/Music and the only .mp4 path;
            // localListPlaysATrackAndPausesIt expects the list to show just the other three.
            rows.addRow(new Object[]{4, 40, "Clip", 30000, "Cam", "Films", "/sdcard/Movies/clip.mp4"});
            rows.addRow(new Object[]{2, 20, "Dawn", 30000, "Dee", "Seasons", "/sdcard/Music/dawn.mp3"});
            return rows;
        }

        /**
         * The remaining overrides answer null or 0 and change nothing; the tests here only read
         * from the provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /** A first start: storage is not granted yet. */
    @Before
    public void start() {
        // The provider is registered before the activity is built, so the screen's first query
        // already reaches these rows.
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        // Storage is not in this list, so the local tab starts empty and asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // setup() takes the activity through create, start and resume and makes it visible, so
        // findViewById and isShown work straight away.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    @Test
    public void homeShowsTabsConnectionStateAndMenu() {
        assertEquals("Xin smart", text(R.id.tv_base_title));
        TabLayout tabs = main.findViewById(R.id.tab_main);
        assertEquals("Cloud", tabs.getTabAt(0).getText());
        assertEquals("Local", tabs.getTabAt(1).getText());
        // On the cloud tab (index 0) the category view shows and the music list is hidden;
        // selecting index 1 swaps the two.
        assertTrue(main.findViewById(R.id.tv_category_music).isShown());
        assertFalse(main.findViewById(R.id.lv_music).isShown());
        tabs.getTabAt(1).select();
        assertTrue(pumpUntil(2000, () -> main.findViewById(R.id.lv_music).isShown()
                && !main.findViewById(R.id.tv_category_music).isShown()));

        // The title follows the speaker's audio link, then its control link as it comes and goes.
        assertTrue(pumpUntil(2000, () -> text(R.id.tv_connect_status).equals("Connected")));
        // The MAC comes from the test application's speaker. Connecting over BLE changes the title
        // to "<mac> connected", and disconnecting changes it to "Not connected"; the 10 s limits
        // give the link time.
        String mac = TestCSmartApplication.speaker.getMac();
        BleManager.getInstance().connect2Device(mac);
        assertTrue(pumpUntil(10000, () -> text(R.id.tv_connect_status).equals(mac + " connected")));
        BleManager.getInstance().disconnect(mac);
        assertTrue(pumpUntil(10000, () -> text(R.id.tv_connect_status).equals("Not connected")));

        // Tapping the title bar's left area opens the menu, and the test takes img_transparent
        // becoming visible as the sign that it is open.
        main.findViewById(R.id.lay_base_left).performClick();
        assertTrue(pumpUntil(2000, () -> main.findViewById(R.id.img_transparent).isShown()));
    }

    @Test
    public void slidingMenuLaysItsChildrenOutInsideItsPadding() {
        SlidingMenu drawer = main.findViewById(R.id.drawer_layout);
        // With 24 px of top padding and none at the bottom, both children must run from y = 24
        // down to the drawer's full height.
        drawer.setPadding(0, 24, 0, 0);
        // The 100 ms pump lets the layout requested by the padding change run before the positions
        // are read.
        TestCSmartApplication.pump(100);
        for (int i = 0; i < 2; i++) {
            assertEquals(24, drawer.getChildAt(i).getTop());
            assertEquals(drawer.getHeight(), drawer.getChildAt(i).getBottom());
        }
    }

    @Test
    public void localListPlaysATrackAndPausesIt() {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(1).select();
        ListView list = main.findViewById(R.id.lv_music);
        assertTrue(pumpUntil(2000, list::isShown));
        // No rows yet: without storage the list stays empty, and the screen asks for permissions
        // instead.
        assertEquals(0, list.getCount());
        // The permission dialog covers the screen; the user grants what it asks.
        ShadowActivity.IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
        // The permissions to grant are read from Android's request intent, so the test grants
        // exactly what was asked.
        String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The activity is paused for the dialog and resumed after it, in the order a device uses,
        // with the grant and the result delivered in between.
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        main.onRequestPermissionsResult(dialog.requestCode, asked, new int[asked.length]);
        screen.resume();
        // Three rows, not four: the .mp4 under /sdcard/Movies is not listed, and the rest keep the
        // provider's title order.
        assertTrue(pumpUntil(2000, () -> list.getChildCount() == 3));
        assertEquals(List.of("Autumn", "Blue Moon", "Dawn"), titles(list));

        // The binder is taken from the application before the click; its playing state and URL
        // show what the service is doing.
        PlayService.IBinDer player = CSmartApplication.getInstance().getmBinder();
        // Position 1 is "Blue Moon", so blue.mp3 must be the file loaded, and only row 1 may show
        // the playing icon.
        shadowOf(list).performItemClick(1);
        assertTrue(pumpUntil(3000, player::isPlaying));
        assertEquals("/sdcard/Music/blue.mp3", player.getMusicUrl());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_playing).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_playing).getVisibility());
        // A second click on the same row pauses; 200 ms of pumping lets that reach the service.
        shadowOf(list).performItemClick(1);
        TestCSmartApplication.pump(200);
        assertFalse(player.isPlaying());
    }

    /**
     * Reads a TextView on the main screen by its id and returns the text as a String.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Only child views are read, so only rows that are laid out count; with three rows, all of
     * them are expected to be laid out.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }
}
