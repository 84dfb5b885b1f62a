package com.quavidex.btxinsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;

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
    /** A played track lasts this long in the host; the prompt tones are shorter. */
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
                        ? PROMPT_MS : TRACK_MS, 0));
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

    /** Stops the previous app's session and waits for its thread, so the next start is not refused. */
    private static void endALinkSession() {
        ALinkManager alink = ALinkManager.getInstance();
        HandlerThread session = ReflectionHelpers.getField(alink, "mStartALinkHandlerThread");
        alink.stopALink();
        try {
            if (session != null) {
                session.join(10000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ReflectionHelpers.setField(alink, "mUUID", null);
        ReflectionHelpers.setField(alink, "mToken", null);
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

    /** Pumps until the condition holds, at most the given time; answers whether it held. */
    public static boolean pumpUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long t = 0; t < millis; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pump(50);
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
}
