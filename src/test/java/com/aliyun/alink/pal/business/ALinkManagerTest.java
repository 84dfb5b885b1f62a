package com.aliyun.alink.pal.business;

import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.server;
import static com.quavidex.btxinsmart.TestCSmartApplication.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.cloud.AlinkCloud;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The speaker's ALink session (issues 4, 11 and 16), as the home starts it on the connected speaker. */
@RunWith(RobolectricTestRunner.class)
public class ALinkManagerTest {
    private static final String BIND = "mtop.openalink.app.core.user.binddevice";
    private static final String LIST = "mtop.openalink.app.core.devices.getbyuser";

    @Test
    public void sessionStartsOnTheSpeakerBindsItOnceAndPlaysTheChannel() {
        ALinkManager alink = ALinkManager.getInstance();
        CustomLoginBusiness.getInstance().doLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
        String user = CustomLoginBusiness.getInstance().getTaobaoUserID();
        Robolectric.buildActivity(MainActivity.class).setup();

        // SpeechService hands the A2DP speaker's MAC to the agent, which reports the session's uuid.
        assertTrue(pumpUntil(60000, () -> AlinkCloud.calls(BIND) == 1));
        String uuid = alink.getUUID();
        assertTrue(alink.isALinkStart());
        assertTrue(uuid, uuid.matches("[0-9A-F]{32}"));
        assertEquals(List.of(uuid), AlinkCloud.devicesOf(user));
        assertTrue(pumpUntil(30000, () -> alink.getToken() != null));
        assertTrue(alink.getToken().startsWith("asr-" + uuid + "-"));

        // The subscription channel's item plays on the phone (after its spoken intro).
        assertTrue(pumpUntil(120000, alink::isPlaying));
        int item = server.lastPlayedItem(uuid);
        assertTrue(CSmartApplication.getInstance().getmBinder().getMusicInfo().getUrl().contains(String.valueOf(item)));
        assertTrue(CSmartApplication.getInstance().getCloudMusic());

        // The speaker drops and comes back: the session ends and starts again, with no second bind.
        speaker.setA2dpConnected(false);
        assertTrue(pumpUntil(30000, () -> !alink.isALinkStart() && !alink.isPlaying()));
        assertFalse(CSmartApplication.getInstance().getCloudMusic());
        speaker.setA2dpConnected(true);
        assertTrue(pumpUntil(60000, () -> AlinkCloud.calls(LIST) >= 2 && alink.isALinkStart()));
        assertTrue(pumpUntil(120000, alink::isPlaying));
        assertEquals(1, AlinkCloud.calls(BIND));
        assertEquals(uuid, alink.getUUID());
    }

    /** Other screens of the home ask for the speaker too, and close what they asked for: the session stays up. */
    @Test
    public void theSessionStaysUpWhileTheHomeScreensOpen() {
        ALinkManager alink = ALinkManager.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(pumpUntil(60000, () -> alink.getToken() != null));
        main.findViewById(R.id.tv_tws).performClick();
        main.findViewById(R.id.tv_eq).performClick();
        pump(3000);
        assertTrue(alink.isALinkStart());
        assertEquals(1, AlinkCloud.calls(LIST));
    }
}
