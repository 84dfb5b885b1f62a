/*
 * Drives the main menu and the screens it reaches under Robolectric: it builds activities, clicks
 * their views, and then reads toasts, dialogs, texts and the intents they start. start builds an
 * activity and pumps 300 ms, and click performs a click and pumps 100 ms, so posted work has run
 * before each check. The update tests set two system properties named by BDAutoUpdateSDK
 * constants, and these are cleared after every test. Speaker state comes from
 * TestCSmartApplication.speaker, and device lists come from shared preferences.
 */
package com.quavidex.btxinsmart.activity;

import static com.quavidex.btxinsmart.TestCSmartApplication.nextStarted;
import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.TestCSmartApplication;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.fragment.TWSFragment;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.widget.SlidingMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Issue 9: the main menu and the screens it reaches, run through their own views. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The cast means the tests need the running application to be a CSmartApplication.
     */
    private final CSmartApplication app = (CSmartApplication) RuntimeEnvironment.getApplication();

    @After
    public void clearUpdate() {
        // Clearing both properties means a version set by one test offers no update in the next.
        System.clearProperty(BDAutoUpdateSDK.PROPERTY_NAME);
        System.clearProperty(BDAutoUpdateSDK.PROPERTY_FILE);
    }

    /**
     * The 300 ms pump lets startup work posted by the activity run before any assertion.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        pump(300);
        return a;
    }

    private static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        pump(100);
    }

    /**
     * Gives null when nothing was started, otherwise the class name of the started screen.
     */
    private static String nextClass(Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void menuSwitchesScreensAndCloses() {
        MainActivity main = startMain();
        // lay_base_left opens the sliding menu and shows the see-through overlay that covers the
        // content.
        SlidingMenu menu = main.findViewById(R.id.drawer_layout);
        View overlay = main.findViewById(R.id.img_transparent);
        click(main, R.id.lay_base_left);
        assertTrue(menu.isOpen());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        click(main, R.id.tv_tws);
        // The fragment is found under its class name as tag, and its menu item should close the
        // menu and hide the overlay.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(TWSFragment.class.getName()).isVisible());
        assertFalse(menu.isOpen());
        assertEquals(View.GONE, overlay.getVisibility());

        main.openMenu();
        // A tap on the overlay closes a menu that is open.
        click(main, R.id.img_transparent);
        assertFalse(menu.isOpen());

        click(main, R.id.tv_system_set);
        assertEquals(SettingsActivity.class.getName(), nextClass(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = startMain();
        // The same down event is sent for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals(app.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2.5 s is longer than the two-second window, so the next press counts as a first press
        // again, and only the third one finishes.
        Thread.sleep(2500); // the app times the presses by the wall clock
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedOncePerStartAndInstalled() throws Exception {
        // The file does not exist yet, so the first download attempt must fail.
        File apk = new File(app.getCacheDir(), "new.apk");
        System.setProperty(BDAutoUpdateSDK.PROPERTY_NAME, "9.9");
        System.setProperty(BDAutoUpdateSDK.PROPERTY_FILE, apk.getPath());
        MainActivity main = startMain();
        Intent offer = nextStarted(main);
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        // The update info travels as a Serializable extra under "update_info".
        assertEquals("9.9", ((AppUpdateInfo) offer.getSerializableExtra("update_info")).getAppVersionName());
        // Starting MainActivity a second time must offer nothing, so no intent is queued after it.
        startMain();
        assertNull(nextStarted(main));
        SettingsActivity settings = start(SettingsActivity.class, null);
        // The settings row still offers the update when the user asks.
        click(settings, R.id.lay_update);
        assertEquals(UpdateDialogActivity.class.getName(), nextClass(settings));

        // Built from the offer Intent, so the dialog gets the same update info.
        UpdateDialogActivity dialog = start(UpdateDialogActivity.class, offer);
        assertEquals(app.getString(R.string.update_version, "9.9"), text(dialog, R.id.tv_update_version));
        // The package is not there yet: the download fails and Update may be tried again.
        click(dialog, R.id.tv_update_now);
        String failed = app.getString(R.string.update_failed);
        assertTrue(pumpUntil(5000, () -> failed.equals(text(dialog, R.id.tv_update_notes))));
        assertTrue(dialog.findViewById(R.id.tv_update_now).isEnabled());
        // Writes 1000 zero bytes so the file now exists; the second try then finishes the dialog
        // and starts an install view of the package.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1000]);
        }
        click(dialog, R.id.tv_update_now);
        assertTrue(pumpUntil(5000, dialog::isFinishing));
        Intent install = nextStarted(dialog);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionOffersNothing() {
        MainActivity main = startMain();
        assertNull(nextStarted(main));

        SettingsActivity settings = start(SettingsActivity.class, null);
        click(settings, R.id.lay_update);
        // With no newer version, settings only show the "latest version" toast and start nothing.
        assertEquals(app.getString(R.string.tip_isnew), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(settings));
    }

    @Test
    public void sourceIsChosenAndShown() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals(app.getString(R.string.source_default), text(settings, R.id.tv_source));
        click(settings, R.id.lay_source);
        // Source is asked for with request code 1001, and choosing the net source ends with result
        // code 1006 and stores source 1.
        IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);

        SourceActivity source = start(SourceActivity.class, asked.intent);
        click(source, R.id.rb_source_net);
        assertTrue(source.isFinishing());
        assertEquals(1006, shadowOf(source).getResultCode());
        assertEquals(1, SharePreferecnceUtils.getSource());
        // Separately built activities do not pass results to each other, so the result is handed
        // to settings by hand.
        shadowOf(settings).receiveResult(asked.intent, 1006, null);
        assertEquals(app.getString(R.string.source_net), text(settings, R.id.tv_source));
    }

    @Test
    public void firmwareVersionComesFromTheSpeaker() {
        MainActivity main = startMain();
        click(main, R.id.tv_updata);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no speaker connected, the firmware dialog shows the no-device text.
        assertEquals(app.getString(R.string.toast_no_device),
                ((TextView) dialog.findViewById(R.id.tv_firmware_version)).getText().toString());
        dialog.dismiss();

        TestCSmartApplication.speaker.setVersion("V2.3");
        // Adding the speaker's entry makes BleManager connect to it; the test allows up to 20 s.
        BleManager.getInstance().addMacAddrJsonData(new DeviceEntity(TestCSmartApplication.speaker.getDevice(), 0, ""));
        assertTrue(pumpUntil(20000, () -> BleManager.getInstance().getConnectedNum() == 1));
        click(main, R.id.tv_updata);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tv_firmware_version);
        String expected = app.getString(R.string.firmware_version, "V2.3");
        // The version arrives after the dialog opens, so the text is polled.
        assertTrue(pumpUntil(3000, () -> expected.equals(version.getText().toString())));
    }

    @Test
    public void karaokeAppOpensWhenInstalledElseItsDownloadPage() {
        String[] packs = app.getResources().getStringArray(R.array.packnames);
        // Registers packs[1] with a launcher activity named packs[1] plus ".Main", so the app sees
        // it as installed.
        ComponentName changba = new ComponentName(packs[1], packs[1] + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(changba);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(changba, launcher);
        MainActivity main = startMain();
        // Waits until the application's install list includes the package before the tile is
        // clicked.
        assertTrue(pumpUntil(3000, () -> app.getListInstall().toString().contains(packs[1])));

        click(main, R.id.tv_category_audiobook);
        Intent tile = nextStarted(main);
        KMusicActivity karaoke = start(KMusicActivity.class, tile);
        // The installed app gets "open" and the other one gets "download".
        assertEquals(app.getString(R.string.K_music_open), text(karaoke, R.id.tv_chang));
        assertEquals(app.getString(R.string.K_music_download), text(karaoke, R.id.tv_quan));
        click(karaoke, R.id.tv_chang);
        assertEquals(changba, nextStarted(karaoke).getComponent());
        click(karaoke, R.id.tv_quan);
        Intent download = nextStarted(karaoke);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link must be the first entry of app_url.
        assertEquals(app.getResources().getStringArray(R.array.app_url)[0], download.getDataString());
    }

    @Test
    public void taobaoAccountIsAuthorized() {
        // Logs out first, so the screen starts with no authorized account.
        MemberSDK.getService(LoginService.class).logout(null);
        MainActivity main = startMain();
        click(main, R.id.tv_category_crosstalk);
        TaobaoAuthActivity auth = start(TaobaoAuthActivity.class, nextStarted(main));
        assertEquals(app.getString(R.string.taobao_auth_none), text(auth, R.id.tv_auth_status));
        click(auth, R.id.tv_auth);
        // "member" is the value expected in the status format string after the auth click.
        assertEquals(app.getString(R.string.taobao_auth_ok, "member"), text(auth, R.id.tv_auth_status));
    }

    @Test
    public void eachDeviceTabListsItsSide() {
        // Stores one device for each side before the screen reads the list.
        SharePreferecnceUtil.setMacAddressJsonData(app, new ArrayList<>(Arrays.asList(
                new DeviceEntity("Left box", "AA:00:00:00:00:01", "", DeviceEntity.SHOE_LEFT),
                new DeviceEntity("Right box", "AA:00:00:00:00:02", "", DeviceEntity.SHOE_RIGHT))));
        DevicesActivity devices = start(DevicesActivity.class, null);
        assertSideList(devices, "Left box");
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(1).select();
        pump(100);
        assertSideList(devices, "Right box");
    }

    private static void assertSideList(Activity a, String name) {
        ListView list = a.findViewById(R.id.lv_side_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((DeviceEntity) list.getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void permissionsAreAskedAtStartAndTheDeviceIdKept() {
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000017");
        MainActivity main = startMain();
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, listing the names asked for.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));

        // The user allows the phone state and refuses the rest.
        shadowOf(main).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 101. The results follow the order asked: storage and audio are denied and
        // phone state is granted, so the device id is kept while the record-permission toast
        // shows.
        main.onRequestPermissionsResult(101, asked, new int[]{denied, denied, PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000017", app.getDeviceId_2());
        assertEquals(app.getString(R.string.permissions_record), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowTheVersionTheSpeakerAndASyncWithoutFunction() {
        MainActivity main = startMain();
        // Waits until the application reports a device before opening settings.
        assertTrue(pumpUntil(5000, app::getHasDevice));
        click(main, R.id.tv_system_set);
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(main));
        assertEquals("V1.0", text(settings, R.id.tv_version));
        assertEquals(app.getString(R.string.ble_connected), text(settings, R.id.tv_status));

        // Dropping the speaker's A2DP link must turn the status to "none" while settings stay
        // open.
        TestCSmartApplication.speaker.setA2dpConnected(false);
        assertTrue(pumpUntil(5000, () -> text(settings, R.id.tv_status).equals(app.getString(R.string.ble_none))));

        // Sync has no function here, so a dialog must show the no-function message.
        click(settings, R.id.sv_sync);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.toast_no_function),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
    }
}
