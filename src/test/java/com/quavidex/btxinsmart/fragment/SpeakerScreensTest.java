/*
 * Runs MainActivity's connect, TWS and EQ screens against the SpeakerStandIn object that
 * TestCSmartApplication exposes, and checks both the screens and what the speaker receives. Every
 * test starts from a set-up activity. open taps a menu item and returns the visible
 * BaseHomeFragment's view, and connect goes through the connect screen until BleManager counts one
 * device. The speaker is configured through its setters before or between steps, and its received
 * frames, pairing and EQ state are read back. Later tests send raw reply frames, refuse or drop
 * connections, start with a saved speaker through SavedSpeakerApp, and switch Bluetooth off and on
 * by broadcast.
 */
package com.quavidex.btxinsmart.fragment;

import static com.quavidex.btxinsmart.TestCSmartApplication.nextStarted;
import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.TestCSmartApplication;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.activity.TwsFailDialogActivity;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.btaudi.utils.DensityUtil;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.btaudio.ui.NumberPickerView;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;
import com.quavidex.stub.SpeakerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The speaker link (issue 5) run through MainActivity's menu screens, the connect, TWS and EQ
 * screens, against the speaker stand-in: one test a job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerScreensTest {
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    /**
     * This is the same speaker object as TestCSmartApplication.speaker, taken in start().
     */
    private SpeakerStandIn speaker;

    /** The app as started again after a speaker was connected once: its history is saved. */
    public static class SavedSpeakerApp extends TestCSmartApplication {
        @Override
        public void onCreate() {
            // The saved list is written before super.onCreate(), so it is in place when the app's
            // own start-up reads it.
            SharePreferecnceUtil.setMacAddressJsonData(this, new ArrayList<>(Arrays.asList(
                    new DeviceEntity(SpeakerStandIn.DEFAULT_NAME, SpeakerStandIn.DEFAULT_MAC))));
            super.onCreate();
        }
    }

    @Before
    public void start() {
        speaker = TestCSmartApplication.speaker;
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // 300 ms lets start-up work posted to the main looper run.
        pump(300);
    }

    /** Opens a screen from the menu and answers its view. */
    private View open(int menuId) {
        activity.findViewById(menuId).performClick();
        pump(300);
        // Takes the first visible BaseHomeFragment. If none is visible, get() throws
        // NoSuchElementException and the test fails there.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible() && f instanceof BaseHomeFragment).findFirst().get().getView();
    }

    /** On the connect screen: waits for the scan to list the speaker, picks it and taps connect. */
    private void pickAndConnect(View screen) {
        ListView list = screen.findViewById(R.id.listview);
        // Waits up to 8 s for the scan to fill the list, then picks position 0 without a row view.
        assertTrue(pumpUntil(8000, () -> list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_setting).performClick();
    }

    private View connect() {
        View screen = open(R.id.tv_connect);
        pickAndConnect(screen);
        // Connected means BleManager counts exactly one device. One more second of pumping runs
        // whatever the connect posts after that.
        assertTrue(pumpUntil(8000, () -> BleManager.getInstance().getConnectedNum() == 1));
        pump(1000);
        return screen;
    }

    @Test
    public void scanAndConnectSavesTheSpeakerAndCountsIt() {
        View screen = connect();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_device).getVisibility());
        assertTrue(speaker.isGattConnected());
        // The saved history holds only this speaker, under an empty name and its MAC.
        assertEquals(Arrays.asList(new DeviceEntity("", speaker.getMac())),
                SharePreferecnceUtil.getMacAddressJsonData(activity));
        assertTrue(CSmartApplication.getInstance().getHasDevice());
    }

    @Test
    public void secondBoxFailsThenRetrySucceeds() {
        addFollower(SpeakerStandIn.PAIR_FAIL);
        // A one-slot array, so the lambda can store the intent it finds.
        Intent[] failDialog = new Intent[1];
        assertTrue(pumpUntil(3000, () -> (failDialog[0] = startedFailDialog()) != null));

        speaker.setPairOutcome(SpeakerStandIn.PAIR_SUCCESS);
        // The fail dialog's result is handed back with result code 0x2714, after the speaker has
        // been switched to succeed. Pairing must then follow, and no new fail dialog may start
        // within 6 s.
        shadowOf(activity).receiveResult(failDialog[0], 0x2714, null);
        assertTrue(pumpUntil(3000, speaker::isSecondBoxPaired));
        pump(6000);
        assertNull(startedFailDialog());
    }

    @Test
    public void turningThePhoneWhileTheFollowerConnectsOpensNoFailureDialog() {
        addFollower(SpeakerStandIn.PAIR_SILENT);
        pump(1000);
        // recreate() rebuilds the activity as a configuration change does. The field is replaced
        // so the check looks at the new instance.
        activity = screen.recreate().get();
        pump(6000);
        assertNull(startedFailDialog());
    }

    /** Connects the speaker and taps "add follower" on the TWS screen, the box answering with the outcome. */
    private void addFollower(int outcome) {
        connect();
        View tws = open(R.id.tv_tws);
        // The outcome is set after the TWS screen opens and before the tap, so the pairing the tap
        // starts receives it.
        speaker.setPairOutcome(outcome);
        tws.findViewById(R.id.tv_add_follow).performClick();
    }

    private Intent startedFailDialog() {
        // Returns the next started intent that names TwsFailDialogActivity, or null when there is
        // none.
        return nextStarted(activity, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(TwsFailDialogActivity.class.getName()));
    }

    @Test
    public void channelCycleFromTheSpeakersChannelReachesIt() {
        speaker.setChannel(SpeakerStandIn.CHANNEL_LEFT);
        connect();
        View tws = open(R.id.tv_tws);
        pump(1000);
        // Frames received while connecting and opening are cleared, so only the frames from the
        // taps are compared.
        speaker.clearReceivedFrames();
        ImageView icon = tws.findViewById(R.id.img_channel);
        for (int i = 0; i < 3; i++) {
            icon.performClick();
            pump(400);
        }
        // Starting from the left channel, three taps must send 2, 3 and 1 as the data of 0xB0
        // frames, bringing the icon back to left.
        assertEquals(Arrays.asList(2, 3, 1), speaker.getReceivedData(0xB0));
        assertEquals(R.drawable.ic_channe_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eqPresetConfirmedSetsTheSpeakerModeAndResetRestores() {
        connect();
        View eq = open(R.id.tv_eq);
        // Dragging the first band of the flat curve up switches to the custom preset.
        View curve = eq.findViewById(R.id.bezierview_eq);
        // Drawing the curve once into a bitmap runs its onDraw before any touch arrives.
        curve.draw(new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888)));
        int top = DensityUtil.DipToPixels(activity, 33), bottom = DensityUtil.DipToPixels(activity, 30);
        // bandX is 13 dp in, and bandY is midway between the 33 dp top margin and the 30 dp bottom
        // margin, where the flat curve's first band sits; lifted is 20 dp above it.
        float bandX = DensityUtil.DipToPixels(activity, 13), bandY = top + (curve.getHeight() - bottom - top) / 2;
        float lifted = bandY - DensityUtil.DipToPixels(activity, 20);
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bandX, bandY, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bandX, lifted, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bandX, lifted, 0));
        assertEquals("Custom", ((TextView) eq.findViewById(R.id.tv_eq)).getText().toString());
        View picker = eq.findViewById(R.id.numberpicker_eq);
        for (int i = 0; i < 2; i++) {
            // A tap on the lower row steps the picker one entry on: Custom, Pop, then Jazz.
            float y = picker.getHeight() * 5 / 6f;
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
        assertEquals("Jazz", ((TextView) eq.findViewById(R.id.tv_eq)).getText().toString());
        // Confirming sends Jazz, which the speaker stores as EQ mode 2. Going back afterwards must
        // set mode 0.
        eq.findViewById(R.id.tv_comfirm).performClick();
        assertTrue(pumpUntil(2000, () -> speaker.getEqMode() == 2));

        eq.findViewById(R.id.lay_base_left).performClick();
        assertTrue(pumpUntil(2000, () -> speaker.getEqMode() == 0));
    }

    @Test
    public void eqDragTakenByTheParentLeavesNoBandHeld() {
        View eq = open(R.id.tv_eq);
        View curve = eq.findViewById(R.id.bezierview_eq);
        curve.draw(new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888)));
        int top = DensityUtil.DipToPixels(activity, 33), bottom = DensityUtil.DipToPixels(activity, 30);
        float bandX = DensityUtil.DipToPixels(activity, 13), bandY = top + (curve.getHeight() - bottom - top) / 2;
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bandX, bandY, 0));
        // A CANCEL, as when a parent takes the gesture, must release the band caught by the down.
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, bandX, bandY, 0));
        // A new drag starting above the curve, on no band, moves nothing.
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bandX, 0, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bandX, top, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bandX, top, 0));
        // The preset must still read "Off", so no band moved.
        assertEquals("Off", ((TextView) eq.findViewById(R.id.tv_eq)).getText().toString());
    }

    @Test
    public void eqPickerShowsTheSavedPreset() {
        // Saving 3 before the screen opens must select Jazz and put the picker at value 3.
        saveEq(3);
        View eq = open(R.id.tv_eq);
        assertEquals("Jazz", ((TextView) eq.findViewById(R.id.tv_eq)).getText().toString());
        assertEquals(3, ((NumberPickerView) eq.findViewById(R.id.numberpicker_eq)).getValue());
    }

    @Test
    public void eqResetIsKeptWhenTheScreenIsLeftUnconfirmed() {
        saveEq(3);
        // Leaves by the back area without confirming. After another screen is opened, the saved EQ
        // must be 1.
        open(R.id.tv_eq).findViewById(R.id.lay_base_left).performClick();
        pump(100);
        open(R.id.tv_tws);
        assertEquals(1, activity.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE).getInt(Constants.SP_EQ, -1));
    }

    private void saveEq(int preset) {
        // commit() writes synchronously, so the value is in place before the screen reads it.
        activity.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE).edit().putInt(Constants.SP_EQ, preset).commit();
    }

    @Test
    public void speakerRepliesShowOnTheTwsScreen() {
        // The speaker is set before connecting: right channel, with a second box already paired.
        speaker.setChannel(SpeakerStandIn.CHANNEL_RIGHT);
        speaker.setSecondBoxPaired(true);
        connect();
        View tws = open(R.id.tv_tws);
        ImageView icon = tws.findViewById(R.id.img_channel);
        // lay_none must show and lay_follow must be gone, and the icon must follow the
        // right-channel reply.
        assertTrue(pumpUntil(2000, () -> tws.findViewById(R.id.lay_none).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, tws.findViewById(R.id.lay_follow).getVisibility());
        assertEquals(R.drawable.ic_channel_right, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelPairingDropsTheSpeakerAndWithoutItTheButtonOpensBluetoothSettings() {
        View screen = connect();
        TextView button = screen.findViewById(R.id.btn_setting);
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.cancel_pair), button.getText().toString());
        button.performClick();
        assertTrue(pumpUntil(3000, () -> BleManager.getInstance().getConnectedNum() == 0 && !speaker.isGattConnected()));

        // With A2DP also down, the button turns to dev_con_setting and opens Android's Bluetooth
        // settings.
        speaker.setA2dpConnected(false);
        assertTrue(pumpUntil(2000, () -> activity.getString(R.string.dev_con_setting).equals(button.getText().toString())));
        button.performClick();
        pump(100);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withLocationOffTheConnectScreenOffersTheLocationSettings() {
        ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With both location providers off, opening the connect screen must show the help dialog,
        // and its positive button must start the location settings.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open(R.id.tv_connect);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.string_location_help_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(100);
        assertTrue(nextStarted(activity, i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction())) != null);
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void replyWithABadChecksumIsDroppedAndAGoodOneShown() {
        connect();
        View tws = open(R.id.tv_tws);
        pump(1000);
        ImageView icon = tws.findViewById(R.id.img_channel);
        // Channel reply 0x20 "left" (5); its checksum is 0x32.
        speaker.notifyRaw(new byte[]{(byte) 0xA0, 0x05, 0x04, 0x20, 0x05, 0x33});
        pump(300);
        // The frame with the bad checksum leaves the icon at both channels; the same frame ending
        // in 0x32 then shows left.
        assertEquals(R.drawable.ic_channel_both, shadowOf(icon.getDrawable()).getCreatedFromResId());
        speaker.notifyRaw(new byte[]{(byte) 0xA0, 0x05, 0x04, 0x20, 0x05, 0x32});
        pump(300);
        assertEquals(R.drawable.ic_channe_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replyWithALengthPastTheFrameIsDropped() {
        connect();
        View tws = open(R.id.tv_tws);
        pump(1000);
        ImageView icon = tws.findViewById(R.id.img_channel);
        // A length byte of 0xFE, longer than the six bytes that came.
        speaker.notifyRaw(new byte[]{(byte) 0xA0, 0x05, (byte) 0xFE, 0x20, 0x05, 0x32});
        pump(300);
        // After the overlong frame, a well-formed one must still be read, so the bad length must
        // not leave the reader stuck.
        speaker.notifyRaw(new byte[]{(byte) 0xA0, 0x05, 0x04, 0x20, 0x05, 0x32});
        pump(300);
        assertEquals(R.drawable.ic_channe_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedConnectIsReportedAndTheUserCanConnectAgain() {
        View screen = open(R.id.tv_connect);
        // While the speaker refuses connections, the connect must end with the
        // connect_device_error toast and no dialog left showing. Once it accepts again, the same
        // steps must connect.
        speaker.setAcceptingConnections(false);
        pickAndConnect(screen);
        assertTrue(pumpUntil(3000, () -> activity.getString(R.string.connect_device_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        speaker.setAcceptingConnections(true);
        pickAndConnect(screen);
        assertTrue(pumpUntil(8000, () -> BleManager.getInstance().getConnectedNum() == 1));
    }

    @Test
    @Config(application = SavedSpeakerApp.class)
    public void savedSpeakerIsReconnectedAtStartAndAfterADrop() {
        // Allows up to 12 s for the saved speaker to connect with no tap at all.
        assertTrue(pumpUntil(12000, () -> BleManager.getInstance().getConnectedNum() == 1));
        // The speaker goes out of range for a while, then comes back.
        speaker.setAdvertising(false);
        speaker.dropConnection();
        assertTrue(pumpUntil(2000, () -> BleManager.getInstance().getConnectedNum() == 0));
        // Three seconds out of range, then advertising again, must bring the link back within 5 s.
        pump(3000);
        speaker.setAdvertising(true);
        assertTrue(pumpUntil(5000, () -> BleManager.getInstance().getConnectedNum() == 1));
    }

    @Test
    @Config(application = SavedSpeakerApp.class)
    public void bluetoothOffDropsTheSpeakerAndOnReconnectsIt() {
        open(R.id.tv_connect);
        assertTrue(pumpUntil(12000, () -> BleManager.getInstance().getConnectedNum() == 1));
        // Bluetooth off must drop the device, clear getHasDevice and show a dialog. Turning it on
        // must reconnect and close that dialog.
        setBluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(pumpUntil(2000, () -> BleManager.getInstance().getConnectedNum() == 0));
        assertFalse(CSmartApplication.getInstance().getHasDevice());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        setBluetooth(BluetoothAdapter.STATE_ON);
        assertTrue(pumpUntil(12000, () -> BleManager.getInstance().getConnectedNum() == 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Switches the adapter and tells the app as Android does. */
    private void setBluetooth(int state) {
        // The shadow state is set first, so code that reads the adapter on receiving the broadcast
        // sees the new state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }
}
