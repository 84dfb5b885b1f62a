/*
 * Shows and controls music playback that a shared PlayService binder performs: title, artist,
 * cover and blurred background, a progress bar, a circular volume dial, play-mode cycling and a
 * slide-up playlist. onCreate fetches the binder from CSmartApplication, builds the UI, registers
 * a broadcast receiver and starts a one-second runnable that polls the binder for time, progress
 * and play state. Cover images arrive asynchronously as Handler messages from MediaUtil. The
 * receiver reruns updateGui on GUI-update broadcasts, swaps in a new binder when one is announced,
 * and syncs the dial with system volume changes. onDestroy unregisters the receiver and stops the
 * polling loop.
 */
package com.quavidex.btxinsmart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.PlaylistAdapter;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.MediaUtil;
import com.quavidex.btxinsmart.utils.MusicUtils;
import com.quavidex.btxinsmart.utils.TimeUtils;
import com.quavidex.btxinsmart.widget.CircleSeekBar;

import java.util.ArrayList;

import net.qiujuer.genius.blur.StackBlur;

/**
 * Des: player控制内容
 */
public class PlayerActivity extends AppCompatActivity {
    /**
     * Tag for every logShow message, which all go out at error level.
     */
    private static final String TAG = PlayerActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvTitle;//歌名
    @Bind(R.id.tv_artist)
    TextView tvArtist;//歌手名
    @Bind(R.id.tv_cur_time)
    TextView tvCurTime;//当前时间
    @Bind(R.id.sb_cur_duration)
    SeekBar sbCurDuration;//歌曲进度条
    @Bind(R.id.tv_whole_time)
    TextView tvWholeTime;//歌曲总时间
    @Bind(R.id.circle_volume)
    CircleSeekBar circleVolume;//音量大小调整

    @Bind(R.id.lv_playlist)
    ListView lvPlaylist;//播放列表
    @Bind(R.id.lay_playlist)
    LinearLayout layPlaylist;//播放列表
    @Bind(R.id.img_album)
    ImageView imgAlbum;//专辑图片
    @Bind(R.id.img_play)
    ImageView imgPlay;//播放暂停
    @Bind(R.id.lay_blur)
    FrameLayout layBlur;
    @Bind(R.id.tv_num)
    TextView tvNum;//当前播放列表的数量
    @Bind(R.id.img_playmode)
    ImageView imgPlaymode;//播放模式,列表循环
    @Bind(R.id.img_playlist)
    ImageView imgPlaylist;//播放列表按钮
    /**
     * Kept so the same instance can be unregistered in onDestroy.
     */
    private CSmartReceiver mReceiver;
    /**
     * May be null until a binder broadcast arrives; each user action checks it, and CSmartReceiver
     * replaces it and passes the new one to the adapter.
     */
    private PlayService.IBinDer mBinder;
    private Context mContext;
    private PlaylistAdapter mAdapter;
    /**
     * Starts empty and is filled only when the playlist button is tapped, so row clicks index the
     * list loaded at that moment.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    /**
     * handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mContext is set in onCreate, so this drops any message handled before the activity
            // is set up.
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case MediaUtil.MSG_COVER:
                    // msg.obj must be a Bitmap. The sharp image goes to the album view
                    // and a copy blurred with radius 20 goes to the background.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imgAlbum.setImageBitmap(bitmap);
                    //毛玻璃效果处理
                    Bitmap newbitmap = StackBlur.blur(bitmap, 20, false);
                    // The blurred bitmap becomes the background drawable, behind the sharp cover
                    // in imgAlbum.
                    Drawable drawable = new BitmapDrawable(newbitmap);
                    layBlur.setBackground(drawable);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Tapping the current track toggles pause or resume; tapping a different track, or any track
     * while nothing is prepared, starts it from the beginning.
     */
    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mBinder == null) {
                logShow("mBinder is null");
                return;
            }
            // The row id, not the position, is cast to int and used both as the musicList index
            // and as the binder's track index.
            int pos = (int) id;
            MusicInfo musicInfo = musicList.get(pos);
            String oldMusicUrl = mBinder.getMusicUrl();
            String newMusicUrl = musicInfo.getUrl();
            // Only in the prepared state is the index stored before choosing between toggle and
            // playMusic; otherwise playMusic alone does the work.
            if (mBinder.isPrepare()) {//如果最起码是一首prepared状态
                mBinder.setMusicIndex(pos);
                if (newMusicUrl.equals(oldMusicUrl)) {//同一首歌
                    if (mBinder.isPlaying()) {//如果是播放的,
                        mBinder.pause();
                    } else {
                        mBinder.start();
                    }
                } else {
                    mBinder.playMusic(pos);
                }
            } else {
                mBinder.playMusic(pos);
            }
        }
    };
    /**
     * Polls the binder once a second and rewrites both time labels, the progress bar and the play
     * icon, so those views track playback without service callbacks.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mBinder == null || mBinder.getMusicInfo() == null) {
                tvCurTime.setText("--:--");
                tvWholeTime.setText("--:--");
            } else {
                logShow("runnable>>>curPos: " + mBinder.getCurrentPosition());
                logShow("runnable>>>duration: " + mBinder.getMusicInfo().getDuration() / 1000);
                // Position is multiplied by 1000 to match the unit of getDuration before
                // formatting, while the bar max divides duration by 1000, so progress and max
                // share the position's unit: duration 245000 gives max 245, and position 30 shows
                // formatTime(30000).
                tvCurTime.setText(TimeUtils.formatTime(mBinder.getCurrentPosition() * 1000));
                tvWholeTime.setText(TimeUtils.formatTime(mBinder.getMusicInfo().getDuration()));
                int max = (int) (mBinder.getMusicInfo().getDuration() / 1000);
                sbCurDuration.setMax(max);
                sbCurDuration.setProgress(mBinder.getCurrentPosition());
                if (mBinder.isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.ic_paly);
                }
            }
            // Reposts itself on every run, including when no track exists, so the loop runs until
            // onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Order matters: ButterKnife.bind fills the fields that initUI and updateGui use, and mBinder
     * is read before initUI hands it to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Window window = getWindow();
        // With a translucent status bar, a transparent bar-height view is added to the decor, and
        // the layout root is told to fit system windows so its content sits below the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(statusView);
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
        mContext = this;
        mBinder = CSmartApplication.getInstance().getmBinder();
        initUI();
        updateGui();
        regReceiver();
        // The first tick runs at once, then every second.
        mHandler.post(runnable);
    }

    /**
     * Sets up the play-mode icon, playlist adapter, seek bar and volume dial once per activity.
     */
    private void initUI() {
        CSmartApplication mApp = CSmartApplication.getInstance();
        // Cloud music hides the mode and playlist buttons, because neither applies to it.
        if (mApp.getCloudMusic()) {
            imgPlaymode.setVisibility(View.INVISIBLE);
            imgPlaylist.setVisibility(View.INVISIBLE);
        } else {
            if (mBinder == null) {
                imgPlaymode.setImageResource(R.drawable.ic_loop);
            } else {
                int mode = mBinder.getMode();
                // Any other value keeps the layout's default image.
                if (mode == PlayService.MODE_RANDOM) {
                    imgPlaymode.setImageResource(R.drawable.ic_random);
                } else if (mode == PlayService.MODE_LOOP) {
                    imgPlaymode.setImageResource(R.drawable.ic_loop);
                } else if (mode == PlayService.MODE_SINGLE) {
                    imgPlaymode.setImageResource(R.drawable.ic_single);
                }
            }
        }
        // The adapter keeps its own binder reference, which the receiver updates along with the
        // field.
        mAdapter = new PlaylistAdapter(this);
        mAdapter.setmBinder(mBinder);
        lvPlaylist.setAdapter(mAdapter);
        lvPlaylist.setOnItemClickListener(mItemListener);
        sbCurDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeking happens only when the finger lifts, so dragging doesn't seek on each step;
            // progress is in the same unit the runnable gives it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mBinder != null) {
                    mBinder.seekTo(seekBar.getProgress());
                }
            }
        });
        // The dial starts at the current system music volume as a 0–100 percentage.
        circleVolume.setProgress(getLocalVolume());
        circleVolume.setOnSeekBarChangeListener(new CircleSeekBar.OnCircleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress);
            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar seekBar, int progress) {
                setVolume(progress);
            }
        });
    }

    /**
     * Refreshes the track details and button visibility; run once in onCreate and on each
     * ACTION_UPDATE_GUI broadcast.
     */
    private void updateGui() {
        if (CSmartApplication.getInstance().getCloudMusic()) {
            imgPlaymode.setVisibility(View.INVISIBLE);
            imgPlaylist.setVisibility(View.INVISIBLE);
        } else {
            imgPlaymode.setVisibility(View.VISIBLE);
            imgPlaylist.setVisibility(View.VISIBLE);
        }
        // Redraws the playlist rows so the current-track marking follows the binder.
        mAdapter.notifyDataSetChanged();
        if (mBinder != null && mBinder.getMusicInfo() != null) {
            MusicInfo info = mBinder.getMusicInfo();
            tvTitle.setText(info.getTitle());
            tvArtist.setText(info.getArtist());
            if (mBinder.isPlaying()) {
                logShow("isPlaying");
                imgPlay.setImageResource(R.drawable.ic_pause);
            } else {
                logShow("isPause");
                imgPlay.setImageResource(R.drawable.ic_paly);
            }
            // The cover is loaded off the UI thread and comes back through mHandler as MSG_COVER.
            MediaUtil.asygetBmp(mContext, info, mHandler);
        } else {
            // With no track, the asynchronous loader still gets called with null and the default
            // album image is set directly.
            MediaUtil.asygetBmp(mContext, null, mHandler);
            tvTitle.setText("");
            tvArtist.setText("");
            tvCurTime.setText("--:--");
            tvWholeTime.setText("--:--");
            imgAlbum.setImageResource(R.mipmap.ic_album_normal);
        }
    }

    /**
     * Non-static inner class, so it updates this activity's views and binder field directly.
     */
    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                updateGui();
            } else if (action.equals(Constants.ACTION_BINDER_SUC)) {//重新赋值
                // Takes the new binder from the application and passes it to the adapter, so later
                // clicks and polls use it.
                mBinder = CSmartApplication.getInstance().getmBinder();
                mAdapter.setmBinder(mBinder);
            } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                logShow("volume: " + getLocalVolume());
                circleVolume.setProgress(getLocalVolume());
            }
        }
    }

    @OnClick({R.id.img_play, R.id.img_previous, R.id.img_afterward
            , R.id.img_playmode, R.id.img_playlist, R.id.lay_left, R.id.tv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_play:
                // Play/pause goes through MusicUtils.setFous only; the icon changes on the
                // runnable's next tick.
                MusicUtils.setFous();//手动获取音频焦点
                break;
            case R.id.img_previous:
                if (mBinder == null) {
                    logShow("mBinder is null");
                    return;
                }
                mBinder.playPre();
                break;
            case R.id.img_afterward:
                if (mBinder == null) {
                    logShow("mBinder is null");
                    return;
                }
                mBinder.playNext();
                break;
            case R.id.img_playmode://当前的播放模式
                if (mBinder == null || CSmartApplication.getInstance().getCloudMusic()) {
                    logShow("mBinder is null");
                    return;
                }
                int mode = mBinder.getMode();
                // Cycles loop → random → single → loop. Each branch comment names the mode being
                // switched to.
                if (mode == PlayService.MODE_LOOP) {//随机播放，
                    mBinder.setMode(PlayService.MODE_RANDOM);
                    imgPlaymode.setImageResource(R.drawable.ic_random);
                } else if (mode == PlayService.MODE_RANDOM) {//单曲循环播放
                    mBinder.setMode(PlayService.MODE_SINGLE);
                    imgPlaymode.setImageResource(R.drawable.ic_single);
                } else if (mode == PlayService.MODE_SINGLE) {//列表循环
                    mBinder.setMode(PlayService.MODE_LOOP);
                    imgPlaymode.setImageResource(R.drawable.ic_loop);
                }
                break;
            case R.id.img_playlist://显示播放列表
                if (mBinder != null) {
                    // The binder's list replaces musicList, which item clicks then index.
                    musicList = mBinder.getPlayList();
                    mAdapter.setData(musicList);
                    // The count is wrapped in parentheses before formatting: 12 tracks passes
                    // "(12)"; with no binder, "(0)".
                    tvNum.setText(getResources().getString(R.string.playlist_num, "(" + musicList.size() + ")"));
                    mAdapter.notifyDataSetChanged();
                } else {
                    tvNum.setText(getResources().getString(R.string.playlist_num, "(0)"));
                }
                Animation sildeAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_top);
                layPlaylist.startAnimation(sildeAnimation);
                layPlaylist.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_left://返回
                finish();
                break;
            case R.id.tv_close://播放列表关闭
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_bottom);
                layPlaylist.startAnimation(animation);
                layPlaylist.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        intentFilter.addAction(Constants.ACTION_BINDER_SUC);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Scales the music stream volume to 0–100 with truncation: maximum 15 and level 7 give 46.
     */
    private int getLocalVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return (int) (cur / max * 100);
    }

    private void setVolume(float volume) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps a dial percent back to a level with truncation: 46 of maximum 15 gives 6.9, set as
        // 6.
        int cur = (int) ((volume / 100) * max);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_PLAY_SOUND);
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open playlist with its slide-down animation, and only leaves the
        // activity when the playlist is hidden.
        if (layPlaylist.getVisibility()==View.VISIBLE){
            Animation sildeAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_slide_to_bottom);
            layPlaylist.startAnimation(sildeAnimation);
            layPlaylist.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        // Removing the runnable stops the one-second loop; mHandler is then cleared.
        mHandler.removeCallbacks(runnable);
        mHandler = null;
    }

    /**
     * 生成一个和状态栏大小相同的矩形条
     *
     * @param activity 需要设置的activity
     * @return 状态栏矩形条
     */
    private View createStatusView(Activity activity) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // The status bar height is read from the platform's own dimension resource, so the spacer
        // matches the device's status bar.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(layoutParams);
        // A fully transparent color, so the spacer takes up space without hiding the content
        // behind it.
        statusView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusView;
    }
    /**
     * Every exit path, including the back button and lay_left, gets the slide-down exit animation
     * with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish_down);
    }
    private void logShow(String message) {
        Log.e(TAG, message);
    }
}
