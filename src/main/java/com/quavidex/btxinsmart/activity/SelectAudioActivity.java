package com.quavidex.btxinsmart.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudi.utils.Timefont;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.utils.AudioCut;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;
import com.quavidex.btxinsmart.utils.ToastUI;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The audio editor, started with ACTION_EDIT and the audio's URI (a recording or a picked song).
 * The user chooses the part to keep (its start and its end), hears that part and keeps it as a
 * clip: EnterMusicNameActivity names it and, through OpenRedioDialogActivity, makes it power-on,
 * power-off or both music (or neither). While the part is written into the app's storage
 * (AudioCut cuts a WAV or an MP3; another format is kept whole), OpenSelectDialogActivity shows the
 * progress. The clip then joins the music list kept in SharePreferecnceUtil, and the editor answers
 * RESULT_OK.
 */
public class SelectAudioActivity extends BaseActivity {

    private static final String TAG = "SelectAudioActivity";

    /** EnterMusicNameActivity, which answers RESULT_NAMED. */
    private static final int REQUEST_NAME = 1;
    /** OpenSelectDialogActivity, the progress shown while saving. */
    private static final int REQUEST_SAVING = 2;
    private static final int RESULT_NAMED = 5;
    /** The clips kept by the editor, under the app's files directory. */
    private static final String CLIP_DIR = "music";

    private ImageView imgLeft;
    private TextView tvTitle;
    private TextView tvAudioName;
    private TextView tvAudioTime;
    private SeekBar sbAudio;
    private SeekBar sbStart;
    private SeekBar sbEnd;
    private TextView tvStart;
    private TextView tvEnd;
    private ImageView imgAudioPlay;
    private View btnSave;

    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    private Uri mSource;
    /** The audio's file path, or null when it is given by a content URI. */
    private String mSourcePath;
    private String mProposedName;
    /** The part to keep, in ms: the end always comes after the start. */
    private int mStart;
    private int mEnd;
    /** The refusal was shown during the current touch of a part's bar, which may move it several times. */
    private boolean mRefusedInTouch;

    private boolean mSaving;
    private boolean mProgressShown;
    private File mSavedFile;
    private boolean mCopyDone;
    private int mClipMs;
    private String mClipName;
    private int mClipType;

    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying() && mPlayer.getCurrentPosition() >= mEnd) {
                pausePlay(); // the preview stops at the part's end
                return;
            }
            showPosition();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, Math.min(200, mEnd - mPlayer.getCurrentPosition()));
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_select_audio;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgLeft = (ImageView) findViewById(R.id.img_base_left);
        tvTitle = (TextView) findViewById(R.id.tv_base_title);
        tvAudioName = (TextView) findViewById(R.id.audio_name);
        tvAudioTime = (TextView) findViewById(R.id.audio_time);
        sbAudio = (SeekBar) findViewById(R.id.audio_seek);
        sbStart = (SeekBar) findViewById(R.id.audio_start);
        sbEnd = (SeekBar) findViewById(R.id.audio_end);
        tvStart = (TextView) findViewById(R.id.audio_start_time);
        tvEnd = (TextView) findViewById(R.id.audio_end_time);
        imgAudioPlay = (ImageView) findViewById(R.id.audio_play);
        btnSave = findViewById(R.id.audio_save);

        imgLeft.setImageResource(R.drawable.ic_likemusic_back);
        tvTitle.setText(R.string.musicset_edit_audio);
        findViewById(R.id.lay_base_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSource = getIntent().getData();
        if (mSource == null || !openAudio()) {
            ToastUI.showShort(R.string.musicset_open_failed);
            finish();
            return;
        }
        tvAudioName.setText(mProposedName);
        sbAudio.setMax(mPlayer.getDuration());
        sbStart.setMax(mPlayer.getDuration());
        sbEnd.setMax(mPlayer.getDuration());
        mEnd = mPlayer.getDuration();
        sbEnd.setProgress(mEnd);
        showPosition();
        showPart();

        imgAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo(progress);
                    showPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar.OnSeekBarChangeListener partListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                choosePart(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mRefusedInTouch = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbStart.setOnSeekBarChangeListener(partListener);
        sbEnd.setOnSeekBarChangeListener(partListener);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askName();
            }
        });
    }

    /** Opens the given audio in the player; false when it cannot be played. */
    private boolean openAudio() {
        String scheme = mSource.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            mSourcePath = mSource.getPath();
        }
        mProposedName = proposeName();
        mPlayer = new MediaPlayer();
        try {
            if (mSourcePath != null) {
                mPlayer.setDataSource(mSourcePath);
            } else {
                mPlayer.setDataSource(this, mSource);
            }
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + mSource, e);
            mPlayer.release();
            mPlayer = null;
            return false;
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                imgAudioPlay.setImageResource(R.drawable.music_play);
                showPosition();
            }
        });
        return true;
    }

    /** The file's name without its extension; a recording is named by its time. */
    private String proposeName() {
        if (mSourcePath != null && mSourcePath.equals(new File(Constants.RECORD).getPath())) {
            return getString(R.string.recorded_music) + " " + Timefont.getTime();
        }
        String name = mSource.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return Timefont.getTime();
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Moves the part's start or end to ms; an end not after the start is refused, as is a start not before the end. */
    private void choosePart(SeekBar bar, int ms) {
        boolean start = bar == sbStart;
        if (start ? ms >= mEnd : ms <= mStart) {
            if (!mRefusedInTouch) {
                ToastUI.showShort(R.string.musicset_end_before_start);
            }
            mRefusedInTouch = bar.isPressed();
            bar.setProgress(start ? mStart : mEnd);
            return;
        }
        if (start) {
            mStart = ms;
        } else {
            mEnd = ms;
        }
        showPart();
    }

    private void showPart() {
        tvStart.setText(getString(R.string.musicset_part_start, Timefont.timeFont(mStart / 1000)));
        tvEnd.setText(getString(R.string.musicset_part_end, Timefont.timeFont(mEnd / 1000)));
    }

    /** Plays the chosen part, from its start unless a pause left the position inside it. */
    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            pausePlay();
        } else {
            int position = mPlayer.getCurrentPosition();
            if (position < mStart || position >= mEnd) {
                mPlayer.seekTo(mStart);
            }
            mPlayer.start();
            imgAudioPlay.setImageResource(R.drawable.music_pause);
            mHandler.removeCallbacks(mProgressTicker);
            mHandler.post(mProgressTicker);
        }
    }

    private void pausePlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        imgAudioPlay.setImageResource(R.drawable.music_play);
        mHandler.removeCallbacks(mProgressTicker);
        showPosition();
    }

    private void showPosition() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        sbAudio.setProgress(position);
        tvAudioTime.setText(Timefont.timeFont(position / 1000) + " / "
                + Timefont.timeFont(mPlayer.getDuration() / 1000));
    }

    /** Keeping the audio starts with its name. */
    private void askName() {
        if (mSaving) {
            return;
        }
        pausePlay();
        Intent intent = new Intent(this, EnterMusicNameActivity.class);
        intent.putExtra("Song", mProposedName);
        startActivityForResult(intent, REQUEST_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NAME && resultCode == RESULT_NAMED && data != null) {
            // whichType stays -1 when the user left the name screen without the save dialog.
            int whichType = data.getIntExtra("whichType", -1);
            if (whichType < 0) {
                return;
            }
            String name = data.getStringExtra(Constants.RENAME);
            if (TextUtils.isEmpty(name)) {
                name = mProposedName;
            }
            save(name, whichType);
        } else if (requestCode == REQUEST_SAVING && mSaving) {
            mProgressShown = true;
            finishSave();
        }
    }

    /** Writes the chosen part into the app's storage while OpenSelectDialogActivity shows the progress. */
    private void save(String name, int whichType) {
        mSaving = true;
        mProgressShown = false;
        mCopyDone = false;
        mSavedFile = null;
        mClipName = name;
        mClipType = whichType;
        final File target = clipFile(name);
        final int start = mStart;
        final int end = mEnd;
        final int duration = mPlayer.getDuration();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int clipMs = copyTo(target, start, end, duration);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSavedFile = clipMs >= 0 ? target : null;
                        mClipMs = clipMs;
                        mCopyDone = true;
                        finishSave();
                    }
                });
            }
        }, "SelectAudioSave").start();
        startActivityForResult(new Intent(this, OpenSelectDialogActivity.class), REQUEST_SAVING);
    }

    /** Once the copy and the progress are both over, lists the clip and answers RESULT_OK. */
    private void finishSave() {
        if (!mCopyDone || !mProgressShown || isFinishing()) {
            return;
        }
        mSaving = false;
        if (mSavedFile == null) {
            ToastUI.showShort(R.string.musicset_save_failed);
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(mSavedFile.getName());
        String mimeType = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        MusicInfo clip = new MusicInfo(mClipName, null, mSavedFile.getAbsolutePath(), mimeType,
                mClipMs, mSavedFile.length(), mClipType);
        ArrayList<MusicInfo> list = SharePreferecnceUtil.getMusicJsonData(this);
        list.add(clip);
        SharePreferecnceUtil.setMusicJsonData(this, list);
        setResult(RESULT_OK);
        finish();
    }

    /** A new file for the clip: its name made safe for a file name, the time, the audio's extension. */
    private File clipFile(String name) {
        StringBuilder base = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            base.append(Character.isLetterOrDigit(c) ? c : '_');
        }
        String extension = "";
        String segment = mSource.getLastPathSegment();
        if (segment != null && segment.lastIndexOf('.') > 0) {
            extension = segment.substring(segment.lastIndexOf('.'));
        }
        File dir = new File(getFilesDir(), CLIP_DIR);
        File file = new File(dir, base + "_" + Timefont.getTime() + extension);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + "_" + Timefont.getTime() + "_" + n + extension);
        }
        return file;
    }

    /**
     * Writes the part from start to end of the audio (all of it when the part is the whole audio
     * or the format is not cut) to target; answers the clip's length in ms, or -1 when it failed.
     */
    private int copyTo(File target, int start, int end, int duration) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return -1;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openSource();
            if (in == null) {
                return -1;
            }
            out = new FileOutputStream(target);
            if (start > 0 || end < duration) {
                int clipMs = AudioCut.cut(in, out, start, end);
                if (clipMs >= 0) {
                    return clipMs;
                }
                // Another format, which is kept whole: read again from its beginning.
                closeQuietly(in);
                in = openSource();
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return duration;
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + mSource + " to " + target, e);
            target.delete();
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private InputStream openSource() throws IOException {
        return mSourcePath != null ? new FileInputStream(mSourcePath) : getContentResolver().openInputStream(mSource);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
