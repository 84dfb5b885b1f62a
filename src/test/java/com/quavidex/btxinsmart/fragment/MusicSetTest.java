/*
 * Covers MainActivity's music-set screen: recording from the microphone, cutting part of a WAV or
 * MP3 in SelectAudioActivity, naming it, marking it as power-on or power-off music, and listing,
 * reassigning and deleting saved clips. Each step's screen is built on its own, and the test
 * passes each started intent and each result between screens itself through the shadows. The test
 * audio is built byte by byte, as a 16-bit mono 44.1 kHz WAV and an MP3 of fixed-size frames, so
 * the kept parts can be compared against exact byte ranges. Songs come from SongStore, and clips
 * are saved and read through SharePreferecnceUtil.
 */
package com.quavidex.btxinsmart.fragment;

import static com.quavidex.btxinsmart.TestCSmartApplication.nextStarted;
import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Issues 10 and 15: making the speaker's power-on and power-off music on the menu's music-set screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicSetTest {
    /**
     * This is the Robolectric application, used for the cache directory, the strings and the saved
     * clips.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The phone's audio list (MediaStore): songs with these titles, by "artist 0", "artist 1".., all the same real file. */
    public static class SongStore extends MainFragmentTest.MediaStandIn {
        /**
         * These fields are static, so a test sets them before registering the provider and query
         * reads them on every call. titles may hold nulls for songs without a title.
         */
        static String path;
        static String[] titles;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every row shares id 1, album 1, the 30 s duration and the one path. Only the title
            // changes, and the artist, which is "artist i" for the i-th title.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_data", "duration", "artist", "album_id"});
            for (int i = 0; i < titles.length; i++) {
                c.addRow(new Object[]{1L, titles[i], path, 30000, "artist " + i, 1L});
            }
            return c;
        }
    }

    @After
    public void quietMicrophone() {
        // Clears the audio source after each test, so one test's microphone does not feed the
        // next.
        ShadowAudioRecord.clearSource();
    }

    /** Starts the app's main screen and opens the music-set screen from the menu. */
    private void openMusicSet() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets start-up work posted to the main looper run before the menu item is tapped.
        pump(300);
        click(main.findViewById(R.id.tv_music_set));
    }

    /**
     * Each click is followed by 100 ms of pumping, so the work the click posts has run before the
     * test checks anything.
     */
    private static void click(View v) {
        v.performClick();
        pump(100);
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the activity to resumed. It is not linked to the activity that started the
        // intent, so results are passed back by hand with receiveResult.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        pump(100);
        return a;
    }

    private IntentForResult nextForResult(Activity a) {
        IntentForResult i;
        // Skips permission-request intents started along the way. Returns the first other activity
        // started for a result, or null when none is left.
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
        // Child index = header count + clip − first visible position. For example, with two
        // headers and nothing scrolled, clip 0 is child 2.
        return list.getChildAt(list.getHeaderViewsCount() + clip - list.getFirstVisiblePosition());
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE are both treated as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** OpenRedioDialogActivity, given its intent: the user picks a choice and it answers. */
    private static Intent choose(Intent dialogIntent, int choice) {
        OpenRedioDialogActivity dialog = start(OpenRedioDialogActivity.class, dialogIntent);
        // The test then allows up to 10 s for the dialog to close. It must answer with result code
        // 3, and its result intent is returned for the caller to pass on.
        click(dialog.findViewById(choice));
        assertTrue(pumpUntil(10000, dialog::isFinishing));
        assertEquals(3, shadowOf(dialog).getResultCode());
        return shadowOf(dialog).getResultIntent();
    }

    private void saveClip(String name, int whichType) {
        // Replaces the saved list with a single 30 s clip at "/clips/<name>.mp3" with the given
        // type; no file is written at that path.
        SharePreferecnceUtil.setMusicJsonData(app, new ArrayList<>(Collections.singletonList(
                new MusicInfo(name, null, "/clips/" + name + ".mp3", "audio/mpeg", 30000, 100, whichType))));
    }

    /** A microphone that, from now on, gives silence at the pace of the app's clock (16-bit mono, 44.1 kHz). */
    private static void microphone() {
        // start is taken once, so the amount owed is counted from the moment microphone() is
        // called.
        final long start = SystemClock.uptimeMillis();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long given;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 88,200 bytes a second is 44,100 two-byte samples. For example, 10 ms after start
                // with nothing given yet, 882 bytes are owed.
                long owed = (SystemClock.uptimeMillis() - start) * 88200 / 1000 - given;
                // When less than one whole sample is owed, it waits 5 ms and reports 0 bytes read,
                // rather than handing out data ahead of the clock.
                if (owed < 2) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, so the reading thread can still see that it
                        // was interrupted.
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                // The count is capped at the caller's size and its lowest bit is cleared, so every
                // read is whole 16-bit samples: 883 owed gives 882.
                int n = (int) Math.min(size, owed) & ~1;
                given += n;
                return n;
            }
        });
    }

    private static void assertWavComplete() throws Exception {
        // Opens, read-only, the recording the app wrote at Constants.RECORD.
        try (RandomAccessFile wav = new RandomAccessFile(Constants.RECORD, "r")) {
            byte[] head = new byte[4];
            wav.readFully(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
            // More than 44 bytes means more than a bare canonical WAV header, so some audio was
            // written after it.
            assertTrue(wav.length() > 44);
        }
    }

    @Test
    public void recordingEndsInTheEditor() throws Exception {
        openMusicSet();
        // The microphone is started after the screen is open, so its clock counts from just before
        // the tap.
        microphone();
        TextView record = main.findViewById(R.id.tv_recorded_music);
        click(record);
        // The button must be disabled right after the tap. After 5.2 s it must be enabled again
        // and read "00:05", and the next tap hands the take to the editor.
        assertFalse(record.isEnabled());
        pump(5200);
        assertTrue(record.isEnabled());
        assertEquals("00:05", record.getText().toString());
        click(record);

        // The editor is started with ACTION_EDIT, with the recording's path as its data.
        Intent edit = nextStarted(main);
        assertEquals(SelectAudioActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.parse(Constants.RECORD), edit.getData());
        assertWavComplete();
        SelectAudioActivity editor = start(SelectAudioActivity.class, edit);
        assertFalse(editor.isFinishing());
        // The editor must read the 5 s length from the finished file.
        assertEquals("00:00 / 00:05", text(editor, R.id.audio_time));
    }

    @Test
    public void leavingTheScreenStopsTheRecording() throws Exception {
        // Here the microphone is set up before the screen opens.
        microphone();
        openMusicSet();
        TextView record = main.findViewById(R.id.tv_recorded_music);
        click(record);
        // Opening the menu and picking TWS leaves the music-set screen mid-recording. The file
        // must still be complete, and 2 s later the button must be back to its label.
        main.openMenu();
        click(main.findViewById(R.id.tv_tws));
        assertWavComplete();
        pump(2000);
        assertTrue(record.isEnabled());
        assertEquals(app.getString(R.string.recorded_music), record.getText().toString());
    }

    /** A 7 s WAV (16-bit mono, 44.1 kHz) with a LIST chunk before its data. */
    private File wav(String name) throws Exception {
        // 12 bytes of RIFF header, 24 for the fmt chunk with its 16-byte body, 12 for a LIST chunk
        // holding only "INFO", 8 for the data header, then 7 s at 88,200 bytes a second: 56 +
        // 617,400 = 617,456 bytes.
        ByteBuffer b = ByteBuffer.allocate(12 + 24 + 12 + 8 + 7 * 88200).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less its first 8 bytes. The fmt body gives PCM, one
        // channel, 44,100 Hz, 88,200 bytes a second, 2-byte blocks and 16 bits.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes()).putInt(4).put("INFO".getBytes()).put("data".getBytes()).putInt(7 * 88200);
        // Each byte is its index divided by 256, so the data changes every 256 bytes and a cut at
        // the wrong offset cannot match.
        for (int i = 0; b.hasRemaining(); i++) {
            b.put((byte) (i >> 8));
        }
        return write(name, b.array());
    }

    /** Where MP3 frame i begins: after a 20-byte ID3v2 tag, frames of 417 bytes, every other one padded. */
    private static int frameAt(int i) {
        // Frame i starts after i frames of 417 bytes, plus one byte for each padded frame before
        // it, of which there are i / 2. For example, frame 3 starts at 20 + 1251 + 1 = 1272.
        return 20 + 417 * i + i / 2;
    }

    /** A 7 s MP3: the tag, then MPEG-1 Layer III frames of 128 kbit/s at 44.1 kHz, each filled with its number. */
    private File mp3(String name) throws Exception {
        // 7 s is 308,700 samples at 1152 per frame, and rounding up gives 268 frames. The array
        // ends where frame 268 would start, at 111,910 bytes.
        int frames = (7 * 44100 + 1151) / 1152;
        byte[] b = new byte[frameAt(frames)];
        // The ID3 header declares a 10-byte body, which stays zeros; that makes the 20-byte tag
        // frameAt counts from.
        System.arraycopy(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10}, 0, b, 0, 10);
        for (int i = 0; i < frames; i++) {
            // Fills frame i with its number, then writes its 4-byte header over the start. The
            // third header byte differs between odd and even frames, in step with the padding
            // frameAt counts.
            Arrays.fill(b, frameAt(i), frameAt(i + 1), (byte) i);
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) (0x90 | (i & 1) << 1), 0x44}, 0, b, frameAt(i), 4);
        }
        return write(name, b);
    }

    private File write(String name, byte[] bytes) throws Exception {
        // The files go in the app's cache directory, where the app can open them by path.
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Picks the song from the phone's audio list and, in the editor, keeps its part from 1 s to 3 s
     * under the name with the given power-on/off choice.
     */
    private void keepPart(File song, String name, int choice) throws Exception {
        // SongStore serves this path for every song, so picking the first row opens this file.
        SongStore.path = song.getPath();
        click(main.findViewById(R.id.tv_select_audio));
        SelectMusicActivity songs = start(SelectMusicActivity.class, nextStarted(main));
        ListView songList = songs.findViewById(R.id.listView_Redio);
        // Picking row 0 must start the editor for a result, with request code 5 and the song's
        // path as data.
        songList.performItemClick(songList.getChildAt(0), 0, 0);
        IntentForResult edit = nextForResult(songs);
        assertEquals(5, edit.requestCode);
        assertEquals(song.getPath(), edit.intent.getData().getPath());

        SelectAudioActivity editor = start(SelectAudioActivity.class, edit.intent);
        assertEquals("00:00 / 00:07", text(editor, R.id.audio_time));
        SeekBar from = editor.findViewById(R.id.audio_start);
        SeekBar to = editor.findViewById(R.id.audio_end);
        // The part is set directly on the bars, 1 s to 3 s, before the touch below tries to drag
        // the end bar ahead of the start.
        to.setProgress(3000);
        from.setProgress(1000);
        // A finger on the end bar before the start, sliding a little before it lifts, moves the bar
        // more than once: the refusal shows once.
        int toasts = ShadowToast.shownToastCount();
        long t = SystemClock.uptimeMillis();
        // x at the left padding is the bar's zero point, ahead of the 1 s start. Moves past the
        // touch slop make the touch a drag, which reports more than one change.
        float x = to.getPaddingLeft(), y = to.getHeight() / 2f;
        int slop = ViewConfiguration.get(editor).getScaledTouchSlop();
        touch(to, t, MotionEvent.ACTION_DOWN, x, y);
        touch(to, t + 20, MotionEvent.ACTION_MOVE, x + slop + 4, y);
        touch(to, t + 40, MotionEvent.ACTION_UP, x + slop + 6, y);
        // Exactly one new toast must appear, and the end bar must be back at 3000 ms.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.musicset_end_before_start), ShadowToast.getTextOfLatestToast());
        assertEquals(3000, to.getProgress());
        assertEquals("Start 00:01", text(editor, R.id.audio_start_time));
        assertEquals("End 00:03", text(editor, R.id.audio_end_time));
        // The preview plays the part: from 1 s, and it stops at 3 s.
        click(editor.findViewById(R.id.audio_play));
        // 2.5 s from the 1 s start would run past 3 s, so a seek bar at 3000 shows the preview
        // stopped at the part's end.
        pump(2500);
        assertEquals(3000, ((SeekBar) editor.findViewById(R.id.audio_seek)).getProgress());
        assertEquals("00:03 / 00:07", text(editor, R.id.audio_time));

        // Save, scrolled to, shows whole on the host's small screen.
        View save = editor.findViewById(R.id.audio_save);
        save.requestRectangleOnScreen(new Rect(0, 0, save.getWidth(), save.getHeight()), true);
        Rect shown = new Rect();
        // The visible rectangle must be Save's full height, so no part of the button is clipped.
        assertTrue(save.getGlobalVisibleRect(shown) && shown.height() == save.getHeight());
        click(save);
        IntentForResult naming = nextForResult(editor);
        // The name offered is the file name up to its first dot: "take.wav" gives "take" and
        // "song.mp3" gives "song".
        assertEquals(song.getName().replaceAll("\\..*", ""), naming.intent.getStringExtra("Song"));
        EnterMusicNameActivity enter = start(EnterMusicNameActivity.class, naming.intent);
        EditText field = enter.findViewById(R.id.enter_name);
        field.setText(name);
        // The keyboard's done action submits the name, and the next screen started asks for the
        // power-on or power-off choice.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        IntentForResult ask = nextForResult(enter);
        // The choice dialog's result reaches the naming screen with request code 3, after which
        // that screen must be finishing.
        shadowOf(enter).receiveResult(ask.intent, 3, choose(ask.intent, choice));
        assertTrue(enter.isFinishing());

        // The naming screen's own result code and intent go back to the editor, which then starts
        // the saving progress screen.
        shadowOf(editor).receiveResult(naming.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        IntentForResult saving = nextForResult(editor);
        OpenSelectDialogActivity progress = start(OpenSelectDialogActivity.class, saving.intent);
        // The progress screen must close itself within 5 s. Its result code goes back with no
        // intent, and the editor must then close with RESULT_OK.
        assertTrue(pumpUntil(5000, progress::isFinishing));
        shadowOf(editor).receiveResult(saving.intent, shadowOf(progress).getResultCode(), null);
        assertTrue(pumpUntil(5000, editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** The clip's length as the phone's player reads it from the file. */
    private static int playedMs(String path) throws Exception {
        // prepare() is the blocking form, so the duration can be read as soon as it returns.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player.getDuration();
    }

    @Test
    public void partOfAWavAndAnMp3IsCutNamedAndListed() throws Exception {
        File take = wav("take.wav");
        File song = mp3("song.mp3");
        // The phone list holds one song, "song"; keepPart switches the path between the two picks.
        SongStore.titles = new String[]{"song"};
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        openMusicSet();
        // The WAV is kept as power-off music "Evening" and the MP3 as power-on music "Morning".
        // Saved in that order, they are entries 0 and 1.
        keepPart(take, "Evening", R.id.tv_closemusic);
        keepPart(song, "Morning", R.id.tv_openmusic);

        // The WAV keeps the PCM bytes from 1 s to 3 s; the MP3 the whole frames inside them (39 to 113).
        ArrayList<MusicInfo> kept = SharePreferecnceUtil.getMusicJsonData(app);
        byte[] wav = Files.readAllBytes(take.toPath());
        byte[] clip = Files.readAllBytes(new File(kept.get(0).getUrl()).toPath());
        // The clip's data starts after a plain 44-byte header. It must equal the WAV's bytes from
        // 56 + 88,200 (1 s) to 56 + 264,600 (3 s), so the LIST chunk is not carried over.
        assertArrayEquals(Arrays.copyOfRange(wav, 56 + 88200, 56 + 3 * 88200), Arrays.copyOfRange(clip, 44, clip.length));
        assertEquals(2000, playedMs(kept.get(0).getUrl()));
        // A frame lasts 1152 / 44,100 s, about 26.1 ms. Frame 39 is the first to start at or after
        // 1 s (1018.8 ms), and frame 113 is the last to end by 3 s (2977.9 ms), so the bytes run
        // from frameAt(39) to frameAt(114).
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(song.toPath()), frameAt(39), frameAt(114)),
                Files.readAllBytes(new File(kept.get(1).getUrl()).toPath()));
        // The tolerance is two frames: 2,304,000 / 44,100 = 52 ms in integer arithmetic.
        assertEquals(2000, playedMs(kept.get(1).getUrl()), 2 * 1152 * 1000 / 44100);

        // The user leaves the app and comes back: both clips are listed, power-off and power-on music.
        controller.pause().stop().destroy();
        openMusicSet();
        ListView clips = openClipList();
        // Headers are left out of the count, leaving two clips.
        assertEquals(2, clips.getAdapter().getCount() - clips.getHeaderViewsCount());
        assertEquals("Evening", ((TextView) row(clips, 0).findViewById(R.id.tv_open_device_music)).getText().toString());
        assertTrue(shown(row(clips, 0), R.id.tv_openclose_device));
        assertFalse(shown(row(clips, 0), R.id.tv_open_device));
        assertEquals("Morning", ((TextView) row(clips, 1).findViewById(R.id.tv_open_device_music)).getText().toString());
        assertTrue(shown(row(clips, 1), R.id.tv_open_device));
        assertFalse(shown(row(clips, 1), R.id.tv_openclose_device));
    }

    @Test
    public void songsWithASpaceAtTheSamePlaceSortByWhatFollows() {
        // "Love Me" must come before "Love Story": the titles match up to the space, so what
        // follows it decides the order.
        ListView list = songList("/sdcard/Music/love.mp3", "Love Me", "Love Story");
        assertEquals("Love Me", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Love Story", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void songsWithoutTitlesKeepThePhonesOrder() {
        // With null titles, the rows keep the provider's order, which shows in their artists.
        ListView list = songList("/sdcard/Music/untitled.mp3", null, null);
        assertEquals("artist 0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_artist)).getText().toString());
        assertEquals("artist 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_artist)).getText().toString());
    }

    /** The song picker's list, opened from the music set with the phone holding songs of these titles. */
    private ListView songList(String path, String... titles) {
        // These are set before registering, because SongStore's query reads the static fields.
        SongStore.path = path;
        SongStore.titles = titles;
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        openMusicSet();
        click(main.findViewById(R.id.tv_select_audio));
        SelectMusicActivity songs = start(SelectMusicActivity.class, nextStarted(main));
        return songs.findViewById(R.id.listView_Redio);
    }

    @Test
    public void clipIsAssignedFromTheList() {
        saveClip("Evening", 0);
        openMusicSet();
        ListView clips = openClipList();
        // Child 1 is a header holding the power-off label and its music label.
        View offHeader = clips.getChildAt(1);
        assertEquals(app.getString(R.string.close_device), ((TextView) offHeader.findViewById(R.id.tv_openclose_device)).getText().toString());
        assertEquals(app.getString(R.string.close_device_music), ((TextView) offHeader.findViewById(R.id.tv_open_device_music)).getText().toString());

        // Position 2 is passed as the clip's place in the adapter. The click must open the choice
        // dialog, and power-off is chosen there.
        clips.performItemClick(row(clips, 0), 2, 0);
        IntentForResult ask = nextForResult(main);
        assertEquals(OpenRedioDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(ask.intent, 3, choose(ask.intent, R.id.tv_closemusic));
        pump(100);
        // After the choice, the row shows the power-off mark and the saved type is now 2.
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
        // The touch point is the vertical centre of the clip's row, 10 px in from the list's right
        // edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = clips.getWidth() - 10;
        // A swipe to the left reveals the row's delete, which is then tapped.
        long t = SystemClock.uptimeMillis();
        touch(clips, t, MotionEvent.ACTION_DOWN, x, y);
        // Twenty moves of 20 px, 10 ms apart, then an up 400 px to the left make a quick leftward
        // swipe across the row.
        for (int i = 1; i <= 20; i++) {
            touch(clips, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y);
        }
        touch(clips, t + 220, MotionEvent.ACTION_UP, x - 400, y);
        // 600 ms lets the row settle. A scrollX above 0 shows it has moved left to reveal
        // right_holder.
        pump(600);
        View delete = row.findViewById(R.id.right_holder);
        assertTrue(row.getScrollX() > 0);
        t = SystemClock.uptimeMillis();
        // Taps the middle of the delete area, which sits at the list's right edge.
        touch(clips, t, MotionEvent.ACTION_DOWN, clips.getWidth() - delete.getWidth() / 2f, y);
        touch(clips, t + 50, MotionEvent.ACTION_UP, clips.getWidth() - delete.getWidth() / 2f, y);
        pump(100);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // Confirming must remove the clip both from the list and from the saved data.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(100);
        assertEquals(0, clips.getAdapter().getCount() - clips.getHeaderViewsCount());
        assertTrue(SharePreferecnceUtil.getMusicJsonData(app).isEmpty());
    }

    private static void touch(View v, long time, int action, float x, float y) {
        // The same time is used as the down time and the event time, with no meta state; the event
        // is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
