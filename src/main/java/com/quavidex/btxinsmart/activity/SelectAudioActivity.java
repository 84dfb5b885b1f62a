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
 * The user hears the audio and keeps it as a clip: EnterMusicNameActivity names it and, through
 * OpenRedioDialogActivity, makes it power-on, power-off or both music (or neither). While the clip
 * is copied into the app's storage, OpenSelectDialogActivity shows the progress. The clip then
 * joins the music list kept in SharePreferecnceUtil, and the editor answers RESULT_OK.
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
    private ImageView imgAudioPlay;
    private View btnSave;

    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    private Uri mSource;
    /** The audio's file path, or null when it is given by a content URI. */
    private String mSourcePath;
    private String mProposedName;

    private boolean mSaving;
    private boolean mProgressShown;
    private File mSavedFile;
    private boolean mCopyDone;
    private String mClipName;
    private int mClipType;

    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 200);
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
        showPosition();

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

    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            pausePlay();
        } else {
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

    /** Copies the audio into the app's storage while OpenSelectDialogActivity shows the progress. */
    private void save(String name, int whichType) {
        mSaving = true;
        mProgressShown = false;
        mCopyDone = false;
        mSavedFile = null;
        mClipName = name;
        mClipType = whichType;
        final File target = clipFile(name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = copyTo(target);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSavedFile = ok ? target : null;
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
                mPlayer.getDuration(), mSavedFile.length(), mClipType);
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

    private boolean copyTo(File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mSourcePath != null ? new FileInputStream(mSourcePath)
                    : getContentResolver().openInputStream(mSource);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + mSource + " to " + target, e);
            target.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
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
