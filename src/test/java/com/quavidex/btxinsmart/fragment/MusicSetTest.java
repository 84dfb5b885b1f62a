package com.quavidex.btxinsmart.fragment;

import static com.quavidex.btxinsmart.TestCSmartApplication.nextStarted;
import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.EnterMusicNameActivity;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.activity.OpenRedioDialogActivity;
import com.quavidex.btxinsmart.activity.OpenSelectDialogActivity;
import com.quavidex.btxinsmart.activity.SelectAudioActivity;
import com.quavidex.btxinsmart.activity.SelectMusicActivity;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/** Issue 10: making the speaker's power-on and power-off music on the menu's music-set screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicSetTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The phone's audio list (MediaStore) holds one song, a real file. */
    public static class SongStore extends MainFragmentTest.MediaStandIn {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_data", "duration", "artist", "album_id"});
            c.addRow(new Object[]{1L, "song", path, 30000, "artist", 1L});
            return c;
        }
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Starts the app's main screen and opens the music-set screen from the menu. */
    private void openMusicSet() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        pump(300);
        click(main.findViewById(R.id.tv_music_set));
    }

    private static void click(View v) {
        v.performClick();
        pump(100);
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        pump(100);
        return a;
    }

    private IntentForResult nextForResult(Activity a) {
        IntentForResult i;
        do {
            i = shadowOf(a).getNextStartedActivityForResult();
        } while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.intent.getAction()));
        return i;
    }

    /** The clip list's panel, opened by the "system music" tab. */
    private ListView openClipList() {
        click(main.findViewById(R.id.tv_system_music));
        return main.findViewById(R.id.lv_system_music);
    }

    private static View row(ListView list, int clip) {
        return list.getChildAt(list.getHeaderViewsCount() + clip - list.getFirstVisiblePosition());
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** OpenRedioDialogActivity, given its intent: the user picks a choice and it answers. */
    private static Intent choose(Intent dialogIntent, int choice) {
        OpenRedioDialogActivity dialog = start(OpenRedioDialogActivity.class, dialogIntent);
        click(dialog.findViewById(choice));
        assertTrue(pumpUntil(10000, dialog::isFinishing));
        assertEquals(3, shadowOf(dialog).getResultCode());
        return shadowOf(dialog).getResultIntent();
    }

    private void saveClip(String name, int whichType) {
        SharePreferecnceUtil.setMusicJsonData(app, new ArrayList<>(Collections.singletonList(
                new MusicInfo(name, null, "/clips/" + name + ".mp3", "audio/mpeg", 30000, 100, whichType))));
    }

    /** A microphone that gives silence at about its real pace. */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static void assertWavComplete() throws Exception {
        try (RandomAccessFile wav = new RandomAccessFile(Constants.RECORD, "r")) {
            byte[] head = new byte[4];
            wav.readFully(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
            assertTrue(wav.length() > 44);
        }
    }

    @Test
    public void recordingEndsInTheEditor() throws Exception {
        microphone();
        openMusicSet();
        TextView record = main.findViewById(R.id.tv_recorded_music);
        click(record);
        assertFalse(record.isEnabled());
        pump(5200);
        assertTrue(record.isEnabled());
        assertEquals("00:05", record.getText().toString());
        click(record);

        Intent edit = nextStarted(main);
        assertEquals(SelectAudioActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.parse(Constants.RECORD), edit.getData());
        assertWavComplete();
        SelectAudioActivity editor = start(SelectAudioActivity.class, edit);
        assertFalse(editor.isFinishing());
        assertEquals("00:00 / 00:30", ((TextView) editor.findViewById(R.id.audio_time)).getText().toString());
    }

    @Test
    public void leavingTheScreenStopsTheRecording() throws Exception {
        microphone();
        openMusicSet();
        TextView record = main.findViewById(R.id.tv_recorded_music);
        click(record);
        main.openMenu();
        click(main.findViewById(R.id.tv_tws));
        assertWavComplete();
        pump(2000);
        assertTrue(record.isEnabled());
        assertEquals(app.getString(R.string.recorded_music), record.getText().toString());
    }

    @Test
    public void songIsPickedNamedSetAsPowerOnAndListed() throws Exception {
        File song = new File(app.getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[4096]);
        }
        SongStore.path = song.getPath();
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        openMusicSet();
        click(main.findViewById(R.id.tv_select_audio));
        SelectMusicActivity songs = start(SelectMusicActivity.class, nextStarted(main));
        ListView songList = songs.findViewById(R.id.listView_Redio);
        songList.performItemClick(songList.getChildAt(0), 0, 0);
        IntentForResult edit = nextForResult(songs);
        assertEquals(5, edit.requestCode);
        assertEquals(song.getPath(), edit.intent.getData().getPath());

        SelectAudioActivity editor = start(SelectAudioActivity.class, edit.intent);
        click(editor.findViewById(R.id.audio_save));
        IntentForResult naming = nextForResult(editor);
        assertEquals("song", naming.intent.getStringExtra("Song"));
        EnterMusicNameActivity name = start(EnterMusicNameActivity.class, naming.intent);
        EditText field = name.findViewById(R.id.enter_name);
        field.setText("Morning");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        IntentForResult ask = nextForResult(name);
        shadowOf(name).receiveResult(ask.intent, 3, choose(ask.intent, R.id.tv_openmusic));
        assertTrue(name.isFinishing());

        shadowOf(editor).receiveResult(naming.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        IntentForResult saving = nextForResult(editor);
        OpenSelectDialogActivity progress = start(OpenSelectDialogActivity.class, saving.intent);
        assertTrue(pumpUntil(5000, progress::isFinishing));
        shadowOf(editor).receiveResult(saving.intent, shadowOf(progress).getResultCode(), null);
        assertTrue(pumpUntil(5000, editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The user leaves the app and comes back: the clip is listed as power-on music.
        controller.pause().stop().destroy();
        openMusicSet();
        ListView clips = openClipList();
        assertEquals(1, clips.getAdapter().getCount() - clips.getHeaderViewsCount());
        View row = row(clips, 0);
        assertEquals("Morning", ((TextView) row.findViewById(R.id.tv_open_device_music)).getText().toString());
        assertTrue(shown(row, R.id.tv_open_device));
        assertFalse(shown(row, R.id.tv_openclose_device));
    }

    @Test
    public void clipIsAssignedFromTheList() {
        saveClip("Evening", 0);
        openMusicSet();
        ListView clips = openClipList();
        View offHeader = clips.getChildAt(1);
        assertEquals(app.getString(R.string.close_device), ((TextView) offHeader.findViewById(R.id.tv_openclose_device)).getText().toString());
        assertEquals(app.getString(R.string.close_device_music), ((TextView) offHeader.findViewById(R.id.tv_open_device_music)).getText().toString());

        clips.performItemClick(row(clips, 0), 2, 0);
        IntentForResult ask = nextForResult(main);
        assertEquals(OpenRedioDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(ask.intent, 3, choose(ask.intent, R.id.tv_closemusic));
        pump(100);
        assertTrue(shown(row(clips, 0), R.id.tv_openclose_device));
        assertFalse(shown(row(clips, 0), R.id.tv_open_device));
        assertEquals(2, SharePreferecnceUtil.getMusicJsonData(app).get(0).getWhichType());
    }

    @Test
    public void clipIsDeletedByItsRowsDelete() {
        saveClip("Noon", 1);
        openMusicSet();
        ListView clips = openClipList();
        View row = row(clips, 0);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = clips.getWidth() - 10;
        // A swipe to the left reveals the row's delete, which is then tapped.
        long t = SystemClock.uptimeMillis();
        touch(clips, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(clips, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y);
        }
        touch(clips, t + 220, MotionEvent.ACTION_UP, x - 400, y);
        pump(600);
        View delete = row.findViewById(R.id.right_holder);
        assertTrue(row.getScrollX() > 0);
        t = SystemClock.uptimeMillis();
        touch(clips, t, MotionEvent.ACTION_DOWN, clips.getWidth() - delete.getWidth() / 2f, y);
        touch(clips, t + 50, MotionEvent.ACTION_UP, clips.getWidth() - delete.getWidth() / 2f, y);
        pump(100);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(100);
        assertEquals(0, clips.getAdapter().getCount() - clips.getHeaderViewsCount());
        assertTrue(SharePreferecnceUtil.getMusicJsonData(app).isEmpty());
    }

    private static void touch(View v, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
