/*
 * Hosts a subclass's screen inside a shared frame that has a coloured status-bar strip and an
 * optional mini music player bar. onCreate inflates the layout id from getContentView into the
 * R.id.content container and binds the subclass's fields to it. It takes the player binder from
 * the application object and starts a once-a-second runnable that refreshes the progress bar and
 * the play/pause icon. A receiver, registered in onCreate and unregistered in onDestroy, reacts to
 * app broadcasts for GUI refresh, binder ready, stop, animation start/stop and device change.
 * Album covers arrive on mHandler as MSG_COVER messages.
 */
package com.quavidex.btxinsmart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.DoubleClick;
import com.quavidex.btxinsmart.utils.MediaUtil;
import com.quavidex.btxinsmart.utils.MusicUtils;
import com.quavidex.btxinsmart.utils.PermissionUtils;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.quavidex.btxinsmart.widget.SlidingMenu;
import com.quavidex.btxinsmart.widget.ToastDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private SlidingMenu mSlidingMenu;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    private CSmartReceiver mReceiver;

    /**
     * Container inside activity_base that receives the subclass layout.
     */
    private ViewGroup contentView;

    private LinearLayout layPlayer, laySwapkey;
    private TextView tvName, tvArtist;
    private ImageView imgAblum, imgPlay, imgCtr, imgTransparent;
    /**
     * Frame animation taken from imgCtr's drawable. ACTION_ANIM_START starts it; ACTION_ANIM_STOP
     * or animRunnable, ten seconds later, stops it.
     */
    private AnimationDrawable mAnimation;
    private ProgressBar pbCurpos;

    /**
     * Player handle from the application. It can be null until ACTION_BINDER_SUC arrives, so every
     * use checks for null first.
     */
    private PlayService.IBinDer mBinder;

    /**
     * MSG_COVER carries the album image in msg.obj; the cast fails unless obj is a Bitmap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaUtil.MSG_COVER:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imgAblum.setImageBitmap(bitmap);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Time in ms of the last accepted speech tap on imgCtr. It starts at 0, so the first tap
     * always passes the 3000 ms check.
     */
    private long lastTime = 0;
    /**
     * Refreshes the mini player once a second and reposts itself each run, so it repeats until
     * onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mBinder != null && mBinder.getMusicInfo() != null) {
                // Duration is in ms and integer division gives whole seconds for the bar's max,
                // e.g. 215999 ms gives 215.
                int duration = (int) (mBinder.getMusicInfo().getDuration() / 1000);
                pbCurpos.setMax(duration);
                pbCurpos.setProgress(mBinder.getCurrentPosition());
                logShow("isPlaying: " + mBinder.isPlaying());
                if (mBinder.isPlaying()) {
                    imgPlay.setImageResource(R.drawable.music_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.music_play);
                }
            } else {
                pbCurpos.setProgress(0);
            }
            // Reposting keeps the loop alive; only removeCallbacksAndMessages(null) in onDestroy
            // ends it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        regReceiver();
        // With a translucent status bar the window draws under it. The added view of status-bar
        // height fills that strip, and fitsSystemWindows on the root pads content below it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusBarView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView() ;
        decorView.addView(statusBarView);
        // The first child of android.R.id.content is the root view of activity_base.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        contentView = (ViewGroup) findViewById(R.id.content);
        View view = View.inflate(this, getContentView(), null);
        contentView.addView(view);
        // Binding against the inflated subclass view means the subclass's @Bind fields are set
        // once super.onCreate returns.
        ButterKnife.bind(this, view);

        layPlayer = (LinearLayout)findViewById(R.id.lay_player);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvArtist = (TextView) findViewById(R.id.tv_artist);
        imgAblum = (ImageView)findViewById(R.id.img_album);
        imgPlay = (ImageView)findViewById(R.id.img_play);
        imgCtr = (ImageView) findViewById(R.id.img_ctr);
        // The cast requires img_ctr's drawable to be an AnimationDrawable.
        mAnimation = (AnimationDrawable) imgCtr.getDrawable();
        pbCurpos = (ProgressBar) findViewById(R.id.pb_curpos);
        if(showPlayer()){
            layPlayer.setVisibility(View.VISIBLE);
        } else {
            layPlayer.setVisibility(View.GONE);
        }
        // The listener filters repeated taps before opening PlayerActivity.
        layPlayer.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(BaseActivity.this,PlayerActivity.class));
            }
        });
        imgCtr.setOnClickListener(this);
        imgPlay.setOnClickListener(this);

        // This may still be null here; the receiver replaces it on ACTION_BINDER_SUC.
        mBinder = CSmartApplication.getInstance().getmBinder();
        updateGui();

        CSmartApplication.getInstance().addActivity(this);

        // The first refresh runs as soon as the main thread is free; each later one follows one
        // second after the previous.
        mHandler.post(runnable);
    }

    /**
     * Shows the current track's title and artist and requests its cover asynchronously; the bitmap
     * comes back to mHandler. With no binder or no track, it asks for a cover with null and shows
     * the app name in both text fields.
     */
    private void updateGui() {
        if (mBinder != null && mBinder.getMusicInfo() != null) {

            MusicInfo musicInfo = mBinder.getMusicInfo();
            tvName.setText(musicInfo.getTitle());
            tvArtist.setText(musicInfo.getArtist());
            MediaUtil.asygetBmp(this, musicInfo, mHandler);

            if (mBinder.isPlaying()) {
                logShow("isPlaying");
                imgPlay.setImageResource(R.drawable.music_pause);
            } else {
                logShow("isPause");
                imgPlay.setImageResource(R.drawable.music_play);
            }
        } else {
            MediaUtil.asygetBmp(this, null, mHandler);
            tvName.setText(R.string.app_name);
            tvArtist.setText(R.string.app_name);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 105){
            // One long toast appears per entry not granted, so two denied permissions show it
            // twice.
            for(int i = 0; i < grantResults.length; i++ ){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
                    ToastUI.showLong(R.string.permissions_record);
                }
            }
        }
    }

    private void regReceiver(){
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        intentFilter.addAction(Constants.ACTION_BINDER_SUC);
        intentFilter.addAction(Constants.ACTION_STOP_MEDIA);
        intentFilter.addAction(Constants.ACTION_ANIM_START);
        intentFilter.addAction(Constants.ACTION_ANIM_STOP);
        intentFilter.addAction(Constants.ACTION_UPDATE_DEVICE);
        registerReceiver(mReceiver, intentFilter);
    }


    private  static View createStatusView(Activity activity) {
        // The platform's status_bar_height dimension is looked up by name and used as the strip's
        // height.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(Color.parseColor("#373747"));
        return statusBarView;
    }

    /**
     * Layout id that onCreate inflates into the content container.
     */
    protected abstract int getContentView();
    /**
     * Read once in onCreate to show or hide the mini player bar.
     */
    protected abstract boolean showPlayer();
    protected abstract boolean showSlidingMenu();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics session covers the time on
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        // Clears the refresh loop, any pending animRunnable and undelivered cover messages
        // together.
        mHandler.removeCallbacksAndMessages(null);
        CSmartApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Passing (0, 0) turns off the transition animation for the switch away from this
        // activity.
        overridePendingTransition(0, 0);
    }

    /**
     * An img_play tap only calls MusicUtils.setFous. An img_ctr tap always pauses playback first;
     * the speech branch then runs only if more than 3000 ms passed since the last accepted tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_play:
                MusicUtils.setFous();
                break;
            case R.id.img_ctr:
                if (mBinder != null) mBinder.pause();
                long curTime = System.currentTimeMillis();
                if (curTime - lastTime > 3000) {
                    logShow("operaSpeech");
                    boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
                    if (hasDevice) {
                        SpeechManager.getInstance().operaSpeech();
                        // This activity's own receiver also gets this broadcast and starts the mic
                        // animation.
                        sendBroadcast(new Intent(Constants.ACTION_ANIM_START));
                        // lastTime advances only when a device is present, so with no device the
                        // dialog can open on every tap.
                        lastTime = curTime;
                    } else {
                        // The window is dimmed to 0.6 alpha while the dialog shows; the dismiss
                        // listener restores alpha 1 and clears the dim flag.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.6f;
                        getWindow().setAttributes(lp);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        new ToastDialog(this, R.string.toast_no_device).setListener(new DismissListener() {
                            @Override
                            public void onDismissListener() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * On API 23 and above, requests RECORD_AUDIO only if it is currently denied, with request code
     * 101.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissions = PermissionUtils.findDeniedPermissions(this, Manifest.permission.RECORD_AUDIO);
            if (needPermissions.size() > 0) {
                String[] array = needPermissions.toArray(new String[needPermissions.size()]);
                requestPermissions(array, 101);
            }
        }
    }

    private void logShow(String msg){
        Log.e(TAG,msg);
    }

    /**
     * Posted ten seconds after each animation start so the animation stops on its own.
     */
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if(mAnimation != null) mAnimation.stop();
        }
    };

    /**
     * Runs on the main thread, so its branches can touch views directly.
     */
    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action.toString());
            if (action.equals(Constants.ACTION_UPDATE_GUI)){
                updateGui();
            } else if (action.equals(Constants.ACTION_BINDER_SUC)){
                // Picks up the binder once the player service is bound.
                mBinder = CSmartApplication.getInstance().getmBinder();
            } else if (action.equals(Constants.ACTION_STOP_MEDIA)){
                if (mBinder != null) mBinder.pause();
            } else if (action.equals(Constants.ACTION_ANIM_START)){
                if(mAnimation != null){
                    mAnimation.start();
                    // Removing before reposting restarts the ten-second window. A start at 0 s and
                    // another at 6 s give a stop at 16 s.
                    mHandler.removeCallbacks(animRunnable);
                    mHandler.postDelayed(animRunnable, 10 * 1000);
                }
            } else if (action.equals(Constants.ACTION_ANIM_STOP)){
                if(mAnimation != null) mAnimation.stop();
            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)){
                boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
                // Only a lost device resets the bar; a device becoming available changes nothing
                // here.
                if (!hasDevice) {
                    MediaUtil.asygetBmp(BaseActivity.this, null, mHandler);
                    tvName.setText(R.string.app_name);
                    tvArtist.setText(R.string.app_name);
                }
            }
        }
    }
}
