package com.quavidex.btxinsmart.activity;

import static com.quavidex.btxinsmart.TestCSmartApplication.broadcasts;
import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.TestCSmartApplication;
import com.quavidex.btxinsmart.utils.Constants;
import com.taobao.speech.asr.MRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Voice control of the speaker's cloud music: BaseActivity's voice button and the headset key (issues 11 and 16). */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private final ALinkManager alink = ALinkManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetWhatWasSaid() {
        System.clearProperty(MRecognizer.PROPERTY_TEXT);
        System.clearProperty(MRecognizer.PROPERTY_SERVICE_DATA);
    }

    @Test
    public void withoutASpeakerTheButtonSaysNoDevice() {
        BaseActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFalse(CSmartApplication.getInstance().getHasDevice());
        search.findViewById(R.id.img_ctr).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertEquals(search.getString(R.string.toast_no_device), message.getText().toString());
    }

    @Test
    public void saidPauseKeepsTheMusicPaused() throws InterruptedException {
        System.setProperty(MRecognizer.PROPERTY_TEXT, "pause");
        System.setProperty(MRecognizer.PROPERTY_SERVICE_DATA, "{\"commandList\":[{\"PlayControl\":{\"value\":\"1\",\"url\":\"\"}}]}");
        voiceButtonWithTheSpeakerPlaying().performClick();
        heard();
        assertTrue(pumpUntil(30000, alink::isRecToPause));
        pump(3000);
        assertFalse(alink.isPlaying());
    }

    /** "Next" with a second command that is no play control: the speaker skips one track, not two. */
    @Test
    public void saidNextSkipsOneTrack() throws InterruptedException {
        System.setProperty(MRecognizer.PROPERTY_TEXT, "next");
        System.setProperty(MRecognizer.PROPERTY_SERVICE_DATA, "{\"commandList\":[{\"PlayControl\":{\"value\":\"3\",\"url\":\"\"}},"
                + "{\"SetPlayMode\":{\"value\":\"1\"}}]}");
        View button = voiceButtonWithTheSpeakerPlaying();
        int before = TestCSmartApplication.server.requests().size();
        button.performClick();
        heard();
        assertTrue(pumpUntil(10000, () -> nexts(before) > 0));
        pump(2000);
        assertEquals(1, nexts(before));
    }

    /** "Volume 20" (of the cloud's 0-100) sets the phone's music stream to 20% of its range. */
    @Test
    public void saidVolumeSetsItsShareOfTheStream() throws InterruptedException {
        System.setProperty(MRecognizer.PROPERTY_TEXT, "volume twenty");
        System.setProperty(MRecognizer.PROPERTY_SERVICE_DATA, "{\"commandList\":[{\"SoundVolume\":{\"value\":\"20\",\"url\":\"\"}}]}");
        voiceButtonWithTheSpeakerPlaying().performClick();
        heard();
        AudioManager audio = (AudioManager) SpeechManager.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        int share = 20 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;
        assertTrue(pumpUntil(10000, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == share));
    }

    /** How many "next" requests the audio host got after the first ones. */
    private static long nexts(int first) {
        List<String> requests = TestCSmartApplication.server.requests();
        return requests.subList(first, requests.size()).stream().filter(r -> r.contains("&playType=4&")).count();
    }

    /** Nothing was heard: after the error prompt the music plays on. */
    @Test
    public void whenNothingIsHeardTheMusicPlaysOn() throws InterruptedException {
        voiceButtonWithTheSpeakerPlaying().performClick();
        heard();
        assertTrue(pumpUntil(30000, alink::isPlaying));
        assertFalse(alink.isRecToPause());
    }

    /** A key release starts a round, a press does not, nor a second release within 3 s. */
    @Test
    public void theHeadsetKeyStartsOneRound() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(pumpUntil(120000, () -> alink.getToken() != null && alink.isPlaying()));
        key(KeyEvent.ACTION_DOWN);
        key(KeyEvent.ACTION_UP);
        key(KeyEvent.ACTION_UP);
        assertEquals(1L, broadcasts(Constants.ACTION_ANIM_START));
        heard();
        assertTrue(pumpUntil(30000, alink::isPlaying));
    }

    /** A reply that switches the audio plays the new track: the mini player and the player show it. */
    @Test
    public void aSwitchedAudioIsShown() throws InterruptedException {
        System.setProperty(MRecognizer.PROPERTY_TEXT, "play the sleepy bear");
        System.setProperty(MRecognizer.PROPERTY_SERVICE_DATA, "{\"serviceDataMap\":{\"SwitchAudio\":{\"codeId\":1000,"
                + "\"data\":{\"id\":501003,\"name\":\"Sleepy Bear 3\",\"artist\":\"Aunt Rose\",\"duration\":\"04:10\","
                + "\"playUrl\":\"" + TestCSmartApplication.server.url() + "/media/track/501003.wav\"}}}}");
        voiceButtonWithTheSpeakerPlaying().performClick();
        heard();
        BaseActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(pumpUntil(10000, () -> text(search, R.id.tv_name).equals("Sleepy Bear 3")));
        assertEquals("Aunt Rose", text(search, R.id.tv_artist));
        ImageView play = search.findViewById(R.id.img_play);
        assertTrue(pumpUntil(60000, () -> alink.isPlaying()
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.music_pause));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals("Sleepy Bear 3", text(player, R.id.tv_title));
        assertTrue(pumpUntil(2000, () -> text(player, R.id.tv_whole_time).equals("04:10")));
    }

    /**
     * The home screen has recorded the speaker, whose session is up and plays its cloud music; the
     * user goes on to the search screen.
     */
    private View voiceButtonWithTheSpeakerPlaying() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(pumpUntil(120000, () -> alink.getToken() != null && alink.isPlaying()));
        assertTrue(CSmartApplication.getInstance().getHasDevice());
        return Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.img_ctr);
    }

    /**
     * Runs the round until the recognizer has answered. The recognizer works in real time, so the
     * clock moves slower than that here: its 20 s "network bad" timer cannot overtake the answer.
     */
    private void heard() throws InterruptedException {
        for (int i = 0; i < 2000 && broadcasts(Constants.ACTION_ANIM_STOP) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertEquals(1L, broadcasts(Constants.ACTION_ANIM_STOP));
    }

    private void key(int action) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
