/*
 * Robolectric tests of the home screen's Cloud tab: openHome signs in, starts MainActivity and
 * waits for the speaker session's UUID and for the grid to show channel ids 30001 to 30006. The
 * tests then tap the grid, the other link or player controls and wait, through pumpUntil, for
 * AlinkCloud's last played record, the test server's request log, broadcasts or the shown text to
 * change. Request and broadcast counts taken before a click let askedSince and other look only at
 * what that click caused. ids reads the grid adapter's items after idling the main looper, and
 * range builds the inclusive id lists they are compared with.
 */
package com.quavidex.btxinsmart.fragment;

import static com.quavidex.btxinsmart.TestCSmartApplication.broadcasts;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.server;
import static com.quavidex.btxinsmart.TestCSmartApplication.speaker;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.activity.PlayerActivity;
import com.quavidex.btxinsmart.activity.SearchActivity;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.bean.AliData;
import com.quavidex.btxinsmart.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home's Cloud tab: the Ali channel grid of the connected speaker (issues 11 and 16). */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {
    /**
     * Set by openHome for each test: the home activity, its channel grid and the session UUID,
     * which keys the AlinkCloud and server lookups of what was played.
     */
    private MainActivity main;
    private GridView grid;
    private String uuid;

    /** Signed in, with the speaker's session up, the user opens the home screen. */
    @Before
    public void openHome() {
        // The login comes first so the home screen starts signed in; failedAnswersAreShown later
        // clears it to make the cloud refuse.
        CustomLoginBusiness.getInstance().doLogin(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(pumpUntil(60000, () -> ALinkManager.getInstance().getUUID() != null));
        uuid = ALinkManager.getInstance().getUUID();
        grid = main.findViewById(R.id.gview_category);
        // The grid counts as ready only when it is shown and holds exactly the first page, six ids
        // from 30001 to 30006.
        assertTrue(pumpUntil(30000, () -> grid.isShown() && ids().equals(range(30001, 30006))));
    }

    /**
     * The tapped item plays on the phone, as the speaker's audio; the mini player shows it, and its
     * and the player's controls pause, resume, seek and step it.
     */
    @Test
    public void otherShowsTheNextPageAndATapPlaysTheChannelOnTheSpeaker() {
        assertEquals("Morning Jazz", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());
        // Other shows the second page, 30007 to 30012, so grid item 2 there is channel 30009.
        other(range(30007, 30012));
        shadowOf(grid).performItemClick(2);
        assertTrue(pumpUntil(30000, () -> AlinkCloud.lastPlayed(uuid) != null));
        assertEquals("30009", AlinkCloud.lastPlayed(uuid).getString("id"));
        // The first check is the cloud's record of the play, this one that the audio host itself
        // was asked for the same item.
        assertTrue(pumpUntil(60000, () -> server.lastPlayedItem(uuid) == 30009));
        assertTrue(pumpUntil(120000, ALinkManager.getInstance()::isPlaying));
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("Counting Rhymes", text(search, R.id.tv_name));
        ProgressBar bar = search.findViewById(R.id.pb_curpos);
        // A progress of 2 or more shows the track is advancing, not only started.
        assertTrue(pumpUntil(30000, () -> bar.getProgress() >= 2));
        ImageView play = search.findViewById(R.id.img_play);
        play.performClick();
        // Each state is confirmed twice, by the speaker's playing flag and by the button's
        // drawable: music_play while paused, music_pause while playing.
        assertTrue(pumpUntil(5000, () -> !ALinkManager.getInstance().isPlaying() && icon(play) == R.drawable.music_play));
        play.performClick();
        assertTrue(pumpUntil(5000, () -> ALinkManager.getInstance().isPlaying() && icon(play) == R.drawable.music_pause));
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        SeekBar seek = player.findViewById(R.id.sb_cur_duration);
        seek.setProgress(20);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Zero-padded mm:ss labels compare as strings in time order, so a label at or past 00:20
        // means the seek held.
        assertTrue(pumpUntil(10000, () -> text(player, R.id.tv_cur_time).compareTo("00:20") >= 0));
        // Counting requests before the click makes askedSince look only at the ones it caused;
        // playType=4 is asked for by next and playType=5 by previous.
        int beforeNext = server.requests().size();
        player.findViewById(R.id.img_afterward).performClick();
        assertTrue(pumpUntil(5000, () -> askedSince(beforeNext, "playType=4")));
        // After next the title leaves Counting Rhymes, and after previous it must come back to it.
        assertTrue(pumpUntil(30000, () -> !text(player, R.id.tv_title).equals("Counting Rhymes")));
        int beforePrevious = server.requests().size();
        player.findViewById(R.id.img_previous).performClick();
        assertTrue(pumpUntil(5000, () -> askedSince(beforePrevious, "playType=5")));
        assertTrue(pumpUntil(30000, () -> text(player, R.id.tv_title).equals("Counting Rhymes")));
    }

    /** Two quick seeks on the player's bar: the track goes on from the second. */
    @Test
    public void theLastOfTwoQuickSeeksHolds() {
        assertTrue(pumpUntil(120000, ALinkManager.getInstance()::isPlaying));
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        SeekBar seek = player.findViewById(R.id.sb_cur_duration);
        // Both seeks are sent with no pumping between them, 25 s then 15 s.
        for (int second : new int[]{25, 15}) {
            seek.setProgress(second);
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        }
        // A label from 00:15 up to but not reaching 00:20 within 3 s shows play went on from 15;
        // had the 25 s seek held, it would read 00:25 or later.
        assertTrue(pumpUntil(3000, () -> text(player, R.id.tv_cur_time).compareTo("00:15") >= 0
                && text(player, R.id.tv_cur_time).compareTo("00:20") < 0));
    }

    /** Whether the audio host got a request with the given parameter after the first ones. */
    private static boolean askedSince(int first, String parameter) {
        List<String> requests = server.requests();
        // The parameter must have & on both sides, so playType=4 does not match playType=45.
        return requests.subList(first, requests.size()).stream().anyMatch(r -> r.contains("&" + parameter + "&"));
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, which tells music_play from music_pause.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The last page is short; the empty answer after it keeps it; the next "other" starts over. */
    @Test
    public void afterTheLastPageTheGridStartsOver() {
        // Pages of 6, 6 and 3 items: 30013 to 30015 is the short last page, the tap after it
        // leaves that page shown, and the next one wraps to the first page.
        other(range(30007, 30012));
        other(range(30013, 30015));
        other(range(30013, 30015));
        other(range(30001, 30006));
    }

    /** The speaker drops: "no device" takes the grid's place; it comes back: the grid returns. */
    @Test
    public void theGridFollowsTheSpeaker() {
        TextView error = main.findViewById(R.id.tv_error);
        // The test speaker's A2DP link going down makes the grid give way to the error text, and
        // its return brings the grid back.
        speaker.setA2dpConnected(false);
        assertTrue(pumpUntil(30000, () -> error.isShown() && !grid.isShown()));
        assertEquals(main.getString(R.string.toast_no_device), error.getText().toString());
        speaker.setA2dpConnected(true);
        assertTrue(pumpUntil(30000, () -> grid.isShown() && !error.isShown()));
    }

    /** The cloud session has expired: a tap says the play failed, and a page shows the cloud's reason. */
    @Test
    public void failedAnswersAreShown() {
        // With the login cleared, the cloud refuses both the play and the next page.
        CustomLoginBusiness.getInstance().cleanLoginInfo();
        shadowOf(grid).performItemClick(0);
        assertTrue(pumpUntil(30000, () -> main.getString(R.string.play_failed).equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was recorded as played for this session.
        assertNull(AlinkCloud.lastPlayed(uuid));

        main.findViewById(R.id.tv_other).performClick();
        TextView error = main.findViewById(R.id.tv_error);
        assertTrue(pumpUntil(30000, () -> error.isShown() && !grid.isShown()));
        // The error text doubles as the assertion's failure message.
        assertTrue(error.getText().toString(), error.getText().toString().contains("session expired"));
    }

    /** Taps "other" and waits for the cloud's answer. */
    private void other(List<String> page) {
        // Success broadcasts are counted before the tap so the wait ends on this answer, not an
        // earlier one; the empty answer after the last page also counts here.
        long answers = broadcasts(Constants.ACTION_ALIDATA_SUC);
        main.findViewById(R.id.tv_other).performClick();
        assertTrue(pumpUntil(30000, () -> broadcasts(Constants.ACTION_ALIDATA_SUC) > answers));
        assertEquals(page, ids());
    }

    private List<String> ids() {
        // Idling the main looper first applies any adapter update still queued there before the
        // items are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((AliData) grid.getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    /**
     * Both ends are included, so range(30013, 30015) gives three ids.
     */
    private static List<String> range(int first, int last) {
        List<String> ids = new ArrayList<>();
        for (int id = first; id <= last; id++) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }
}
