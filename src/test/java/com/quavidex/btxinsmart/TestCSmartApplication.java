package com.quavidex.btxinsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.ble.BleApi;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.db.DatabaseHelper;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.stub.CloudServer;
import com.quavidex.stub.SpeakerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.intf.Mtop;
import java.util.function.Predicate;

/**
 * The Robolectric host's part, as Android would do it: Robolectric uses this class in place of
 * CSmartApplication. Before the app starts it runs the stub cloud server, puts the speaker
 * stand-in on the Bluetooth shadows, tells the media player shadow how long each source plays,
 * and builds the services the app binds; after it, it creates the services the app starts.
 */
public class TestCSmartApplication extends CSmartApplication {
    /** A played track (but a local WAV or MP3) lasts this long in the host; the prompt tones are shorter. */
    public static final int TRACK_MS = 30000;
    public static final int PROMPT_MS = 300;

    public static CloudServer server;
    public static SpeakerStandIn speaker;

    @Override
    public void onCreate() {
        if (server == null) {
            server = CloudServer.start();
        }
        // A DataSource names its source only in its private field (its toString is Object's).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(ds, "dataSource").matches(".*(android\\.resource|FileDescriptor).*")
                        ? PROMPT_MS : lengthMs(ReflectionHelpers.getField(ds, "dataSource")), 0));
        // BleManager, DatabaseHelper and CustomLoginBusiness are static singletons that outlive one test's application.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CustomLoginBusiness.class, "mInstance", null);
        // So are SpeechManager, ALinkManager and the in-process Alink cloud: the speech service
        // starts again, the previous app's ALink session ends (as destroySpeech ends it), the next
        // one reports its uuid again, and the cloud forgets the previous test's bindings.
        ReflectionHelpers.setField(SpeechManager.getInstance(), "mSpeechServiceStart", false);
        SpeechManager.getInstance().destroyBlueDeviceState();
        endALinkSession();
        // A call the previous app's session left on the SDK's threads would reach the cloud after
        // its reset and count for this app: let those threads finish their work first.
        for (int i = 0; i < 2; i++) {
            drain(ReflectionHelpers.getStaticField(ThreadTools.class, "WORKER"));
            drain(ReflectionHelpers.getField(Mtop.instance(null), "network"));
        }
        AlinkCloud.reset();
        speaker = SpeakerStandIn.install(this);
        bind(BleApi.class);
        bind(PlayService.class);
        super.onCreate();
        runStartedServices();
    }

    /** A local WAV's length from its header, an MP3's from its frames; other sources play TRACK_MS. */
    private static int lengthMs(String source) {
        byte[] b;
        try {
            b = Files.readAllBytes(new File(source).toPath());
        } catch (IOException | RuntimeException e) {
            return TRACK_MS;
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (new String(b, 0, Math.min(4, b.length), StandardCharsets.ISO_8859_1).equals("RIFF")) {
            for (int i = 12, byteRate = 0; i + 8 <= b.length; i += 8 + ((le.getInt(i + 4) + 1) & ~1)) {
                String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
                byteRate = id.equals("fmt ") ? le.getInt(i + 16) : byteRate;
                if (id.equals("data")) {
                    return (int) (le.getInt(i + 4) * 1000L / byteRate);
                }
            }
        }
        int i = b.length > 10 && new String(b, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")
                ? 10 + ((b[6] << 21) | (b[7] << 14) | (b[8] << 7) | b[9]) : 0;
        long samples = 0;
        int rate = 0;
        // Layer III frames: MPEG-1 (version 3) ones hold 1152 samples in 144 * bitrate / rate bytes, MPEG-2 and 2.5 ones half.
        while (i + 4 <= b.length && (b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE6) == 0xE2) {
            int v = (b[i + 1] >> 3) & 3;
            int kbps = (v == 3 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0})[(b[i + 2] >> 4) & 15];
            rate = new int[]{44100, 48000, 32000, 0}[(b[i + 2] >> 2) & 3] >> (v == 3 ? 0 : v == 2 ? 1 : 2);
            if (kbps == 0 || rate == 0) {
                break;
            }
            i += (v == 3 ? 144 : 72) * kbps * 1000 / rate + ((b[i + 2] >> 1) & 1);
            samples += v == 3 ? 1152 : 576;
        }
        return samples > 0 ? (int) (samples * 1000 / rate) : TRACK_MS;
    }

    /**
     * Quits the previous app's speech thread (as destroySpeech does), so a Bluetooth message it still
     * holds cannot start a session late, then stops the previous app's session; waits for both
     * threads, so the next start is not refused.
     */
    private static void endALinkSession() {
        ALinkManager alink = ALinkManager.getInstance();
        HandlerThread speech = ReflectionHelpers.getField(SpeechManager.getInstance(), "mHandlerThread");
        HandlerThread session = ReflectionHelpers.getField(alink, "mStartALinkHandlerThread");
        if (speech != null) {
            speech.quit();
        }
        join(speech);
        alink.stopALink();
        join(session);
        ReflectionHelpers.setField(alink, "mUUID", null);
        ReflectionHelpers.setField(alink, "mToken", null);
    }

    private static void join(Thread thread) {
        try {
            if (thread != null) {
                thread.join(10000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void drain(ExecutorService executor) {
        try {
            executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void bind(Class<? extends Service> c) {
        Intent intent = new Intent(this, c);
        Service s = Robolectric.buildService(c, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, c), s.onBind(intent));
    }

    /** Creates and starts each service the app asked for with startService, as Android does. */
    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(this).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(c, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the app run for a while: the main looper moves on, the services the app started are
     * created, and other threads get time.
     */
    public static void pump(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ((TestCSmartApplication) RuntimeEnvironment.getApplication()).runStartedServices();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Pumps until the condition holds, at most the given time; answers whether it held. The other
     * threads (HTTP answers) get at least that time on the wall clock too: after it, what is due on
     * the main looper keeps running, without the clock moving on, until the condition holds or the
     * wall-clock time is up.
     */
    public static boolean pumpUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; t < millis; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pump(50);
        }
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ((TestCSmartApplication) RuntimeEnvironment.getApplication()).runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** The next activity a started that matches, passing over the others; null when none does. */
    public static Intent nextStarted(Activity a, Predicate<Intent> match) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && !match.test(i));
        return i;
    }

    /** The next activity a started, past the runtime permission requests. */
    public static Intent nextStarted(Activity a) {
        return nextStarted(a, i -> !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
    }

    /** How many broadcasts with this action the app has sent so far. */
    public static long broadcasts(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).count();
    }

    /** The text a screen's TextView with this id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
