/*
 * Robolectric tests of playback on the phone: they click rows and controls on the album screen,
 * the search screen's mini player and the player screen, then pump the main looper with pumpUntil
 * until the application's PlayService binder shows the expected state. start() grants two
 * permissions and waits for that binder before every test, and every assertion about what plays
 * reads it. The track URLs the tests expect sit on TestCSmartApplication.server and are the album
 * id 203 followed by a three-digit position, 203001 for the first track. The last test pauses the
 * speaker's cloud music and clears the application's cloud flag before loading its own list.
 */
package com.quavidex.btxinsmart.activity;

import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static com.quavidex.btxinsmart.activity.CloudCatalogueTest.list;
import static com.quavidex.btxinsmart.activity.CloudCatalogueTest.nextStarted;
import static com.quavidex.btxinsmart.activity.CloudCatalogueTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.TestCSmartApplication;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Playing on the phone (issue 8): the catalogue's tracks, the mini player and the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Binder of the application's PlayService, fetched again in start() for each test; the tests
     * both command it directly and read its index, URL, title, mode and position from it.
     */
    private PlayService.IBinDer player;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // The test fails here if the application has not published its binder within the 2000 ms
        // wait, rather than later on a null player.
        assertTrue(pumpUntil(2000, () -> CSmartApplication.getInstance().getmBinder() != null));
        player = CSmartApplication.getInstance().getmBinder();
    }

    @Test
    public void aCloudTrackPlaysFromItsAlbum() {
        // The extras ask for an album of 4 tracks with id 203; row 0 maps to track 203001 and row
        // 1 to 203002, titled Slow Rain, as the asserts below expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 4).putExtra("track_id", 203).putExtra("title", "Late Night Jazz");
        Activity album = Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup().get();
        ListView rows = list(album.findViewById(R.id.list_track));
        // Rows arrive asynchronously; the 10 s wait ends once all 4 rows named by the count extra
        // are listed.
        assertTrue(pumpUntil(10000, () -> rows.getCount() == 4));
        shadowOf(rows).performItemClick(1);
        assertTrue(pumpUntil(3000, player::isPlaying));
        assertEquals(TestCSmartApplication.server.url() + "/media/track/203002.wav", player.getMusicUrl());
        assertEquals("Slow Rain", player.getMusicInfo().getTitle());
        // An album track plays on the phone, so the application's cloud-music flag must stay
        // false.
        assertFalse(CSmartApplication.getInstance().getCloudMusic());
        int pink = album.getResources().getColor(R.color.color_pink);
        // A fresh row view, built with no recycled view, shows how the adapter now draws row 1:
        // the playing track's title in color_pink.
        TextView row = rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_title);
        assertEquals(pink, row.getCurrentTextColor());

        album.findViewById(R.id.layout_playall).performClick();
        // Both conditions are needed, because the previous track is still playing when the click
        // returns, so isPlaying alone would pass before the switch to index 0.
        assertTrue(pumpUntil(3000, () -> player.isPlaying() && player.getMusicIndex() == 0));
        assertEquals(TestCSmartApplication.server.url() + "/media/track/203001.wav", player.getMusicUrl());
        // The right-hand header area leads to the search screen.
        album.findViewById(R.id.lay_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playAllBeforeTheTracksCameOnlySaysLoading() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 4).putExtra("track_id", 203);
        Activity album = Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup().get();
        // Nothing is pumped after setup, so the tracks have not arrived when play-all is tapped;
        // the tap must only toast the loading message and start nothing.
        album.findViewById(R.id.layout_playall).performClick();
        assertEquals(album.getString(R.string.cloud_data_loading), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aClosedScreensMiniPlayerIsNoLongerRefreshed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 4).putExtra("track_id", 203);
        ActivityController<XmlyTrackActivity> album = Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup();
        ListView rows = list(album.get().findViewById(R.id.list_track));
        assertTrue(pumpUntil(10000, () -> rows.getCount() == 4));
        shadowOf(rows).performItemClick(0);
        assertTrue(pumpUntil(3000, player::isPlaying));
        ProgressBar progress = album.get().findViewById(R.id.pb_curpos);
        // The controller takes the screen through pause, stop and destroy in that order; the bar
        // is read only afterwards, so any later change could only come from updates still aimed at
        // the destroyed screen.
        album.pause().stop().destroy();
        int shown = progress.getProgress();
        // Three seconds is long enough for a bar that moves each second to have moved if it were
        // still being updated.
        pump(3000);
        assertEquals(shown, progress.getProgress());
    }

    @Test
    public void miniPlayerShowsASearchedTrackAndOpensThePlayer() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("rain");
        // Tapping the cancel view submits the typed query; the Tracks page then fills with 3
        // results for rain.
        search.findViewById(R.id.tv_cancle).performClick();
        ListView tracks = list(page(search, "Tracks"));
        assertTrue(pumpUntil(10000, () -> tracks.getCount() == 3));
        shadowOf(tracks).performItemClick(1);
        assertTrue(pumpUntil(3000, player::isPlaying));

        assertEquals("Slow Rain", text(search, R.id.tv_name));
        assertEquals("The Blue Room Trio", text(search, R.id.tv_artist));
        ProgressBar progress = search.findViewById(R.id.pb_curpos);
        // The bar counts seconds and moves each second.
        long seconds = player.getMusicInfo().getDuration() / 1000;
        // The bar's maximum may be set only after playback starts, hence the wait; for a 30000 ms
        // duration it must read 30.
        assertTrue(pumpUntil(2000, () -> progress.getMax() == seconds));
        int before = progress.getProgress();
        pump(3000);
        // Three seconds of pumping must add at least 2, leaving one second of slack for where the
        // first tick fell.
        assertTrue(progress.getProgress() >= before + 2);
        search.findViewById(R.id.img_play).performClick();
        // Pausing takes effect at once, so there is no wait here; the resume below is awaited.
        assertFalse(player.isPlaying());
        search.findViewById(R.id.img_play).performClick();
        assertTrue(pumpUntil(2000, player::isPlaying));
        // Tapping the mini player's body opens PlayerActivity.
        search.findViewById(R.id.lay_player).performClick();
        nextStarted(PlayerActivity.class);
    }

    @Test
    public void playerGoesToTheNextTrackSeeksAndChangesMode() {
        ArrayList<MusicInfo> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Three tracks, Song 1 to Song 3, with URLs 203001 to 203003 and the test length
            // TRACK_MS, so the mode check below can wait out one whole track.
            list.add(new MusicInfo(-1, 203, "Song " + i, TestCSmartApplication.server.url() + "/media/track/20300" + i + ".wav",
                    TestCSmartApplication.TRACK_MS, null, "Trio", null));
        }
        // As the app's own track lists do, the phone player takes over from the speaker's cloud music.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen may take up to 60 s to start the speaker's cloud music; the test waits
        // for it, then pauses it and clears the flag itself before loading its own list.
        assertTrue(pumpUntil(60000, CSmartApplication.getInstance()::getCloudMusic));
        ALinkManager.getInstance().pauseMusic();
        CSmartApplication.getInstance().setCloudMusic(false);
        player.setMusicList(list);
        player.playMusic(0);
        assertTrue(pumpUntil(3000, player::isPlaying));
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals("Song 1", text(screen, R.id.tv_title));

        screen.findViewById(R.id.img_afterward).performClick();
        // The next button moves from Song 1 to Song 2, index 1; the wait needs both the title and
        // the playing state to show it.
        assertTrue(pumpUntil(3000, () -> player.isPlaying() && text(screen, R.id.tv_title).equals("Song 2")));
        assertEquals(1, player.getMusicIndex());
        // On the host's small screen the cover gives way, so the controls show whole.
        View play = screen.findViewById(R.id.img_play);
        Rect shown = new Rect();
        // The visible rectangle's height equals the view's height only when no part of the play
        // button is clipped.
        assertTrue(play.getGlobalVisibleRect(shown) && shown.height() == play.getHeight());

        SeekBar seek = screen.findViewById(R.id.sb_cur_duration);
        seek.setProgress(5);
        // setProgress alone does not seek; calling the listener's stop-tracking method is how the
        // test lifts a finger off the bar, after which the position reads 5 and the label 00:05.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        pump(50);
        assertEquals(5, player.getCurrentPosition());
        assertTrue(pumpUntil(2000, () -> text(screen, R.id.tv_cur_time).equals("00:05")));

        ImageView mode = screen.findViewById(R.id.img_playmode);
        int[] icons = {R.drawable.ic_random, R.drawable.ic_single, R.drawable.ic_loop};
        // Each tap advances the mode by one and wraps after 2: the three taps give modes 1, 2 and
        // 0, shown with the random, single and loop icons in that order.
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            pump(100);
            assertEquals((i + 1) % 3, player.getMode());
            assertEquals(icons[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
            if (player.getMode() == PlayService.MODE_SINGLE) {
                // The track starts again when it ends.
                pump(TestCSmartApplication.TRACK_MS);
                assertTrue(pumpUntil(3000, player::isPlaying));
                assertEquals(1, player.getMusicIndex());
            }
        }
        // The cover, blurred, is the screen's background.
        assertTrue(pumpUntil(3000, () -> screen.findViewById(R.id.lay_blur).getBackground() instanceof BitmapDrawable));

        // The volume knob turned to its top, the middle of its range, sets the music volume to half.
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        View knob = screen.findViewById(R.id.circle_volume);
        // A tenth of the height down, at the horizontal centre, is the knob's top point; a down
        // and an up there with no move between them make one tap.
        float top = knob.getHeight() / 10f;
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, top, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, knob.getWidth() / 2f, top, 0));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The delta of 1 covers rounding: for an odd maximum such as 15, max / 2 is 7 while the
        // set volume may come out as 8.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);

        // The playlist panel lists the tracks, plays a tapped one, and back closes it first.
        screen.findViewById(R.id.img_playlist).performClick();
        pump(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_playlist).getVisibility());
        // The count label is the playlist_num string filled with (3), the size of the list given
        // to the binder.
        assertEquals(screen.getString(R.string.playlist_num, "(3)"), text(screen, R.id.tv_num));
        shadowOf((ListView) screen.findViewById(R.id.lv_playlist)).performItemClick(2);
        // Tapping row 2 plays Song 3.
        assertTrue(pumpUntil(3000, () -> player.isPlaying() && player.getMusicIndex() == 2));
        // Back with the panel open only hides the panel; the screen does not finish.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.lay_playlist).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
