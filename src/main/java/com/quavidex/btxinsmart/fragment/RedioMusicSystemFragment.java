/*
 * Drives a two-tab music screen: a production tab with a phone-recording button, and a
 * system-music tab showing a stored list of MusicInfo below two fixed header rows for device open
 * and close music. Recording state lives in imgid, time and one Handler that runs a one-second
 * ticker and a five-second re-enable of the record button. setStopRecord resets all of that, and
 * it runs when the fragment is hidden, when another tab or action is picked, or on a second tap of
 * the record button. Tapping a list item or a header opens OpenRedioDialogActivity for a result,
 * and onActivityResult writes a choice back into the tapped item and persists the whole list.
 */
package com.quavidex.btxinsmart.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.OpenRedioDialogActivity;
import com.quavidex.btxinsmart.activity.SelectMusicActivity;
import com.quavidex.btxinsmart.adapter.SystemMusicAdapter;
import com.quavidex.btxinsmart.btaudi.utils.Timefont;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.slideview.ListViewCompat;
import com.quavidex.btxinsmart.slideview.SlideView;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.RecordUtil;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;

import java.util.ArrayList;

public class RedioMusicSystemFragment extends BaseHomeFragment {
    @Bind(R.id.line1)
    TextView tvLineMusicProduction;
    @Bind(R.id.line2)
    TextView tvLineSystemMusic;
    @Bind(R.id.tv_music_production)
    TextView tvMusicProduction;
    @Bind(R.id.tv_system_music)
    TextView tvSystemMusic;
    @Bind(R.id.tv_recorded_music)
    TextView tvRecordedMusic;
    @Bind(R.id.vs_other_app_list)
    ViewStub mVsOtherAppList;
    @Bind(R.id.make_music)
    RelativeLayout mMakeMusic;
    private static final int REQUESTCODE_OPENCLOSE = 12;
    private static final int REQUESTCODE_OPEN_SELECT = 99;
    @Bind(R.id.lay_base_left)
    RelativeLayout layLeft;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.tv_select_audio)
    TextView tvSelectAudio;
    private Intent intent;
    /**
     * Request code for the two header rows, kept apart from REQUESTCODE_OPENCLOSE, which list
     * items use.
     */
    private int REQUESTCODE_OPENC_LOSE = 11; // 开关机音乐
    /**
     * Doubles as the recording flag: it equals ic_recording_music only between a start tap and
     * setStopRecord, and onClick tests it to decide between starting and stopping.
     */
    private int imgid = R.drawable.ic_recorded_music; //图片id
    private ListViewCompat mSystemMusicListView;
    public SlideView mLastSlideViewWithStatusOn;
    private SystemMusicAdapter systemMusicAdapter;
    /**
     * Backs the adapter and is refilled from SharePreferecnceUtil on every panel open; its indices
     * are list positions minus the header count.
     */
    private ArrayList<MusicInfo> CustomMusicList = new ArrayList<MusicInfo>();
    private int time;//录制音乐的时间
    /**
     * The item tapped most recently; onActivityResult updates it, so it must be set before a
     * REQUESTCODE_OPENCLOSE result arrives.
     */
    private MusicInfo musicInfoOpenC;


    @Override
    protected void onShowFragment(boolean isShow) {
        super.onShowFragment(isShow);

        // Hiding the fragment stops the recorder and the ticker, so neither keeps running while
        // another screen is shown.
        if (!isShow) {
            setStopRecord();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_redio_music_system;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        intiView();
    }

    private void intiView() {
        tvTitle.setText(getString(R.string.redio_music_system));
    }

    @Override
    @OnClick({R.id.lay_base_left, R.id.tv_music_production, R.id.tv_system_music, R.id.tv_select_audio, R.id.tv_recorded_music})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                mActivity.openMenu();
                break;
            case R.id.tv_music_production://音乐制作
                // setTitleColer's argument order shows the production underline, hides the system
                // one and colours the production label pink.
                closeOtherAppListPanel();
                mMakeMusic.setVisibility(View.VISIBLE);
                setTitleColer(tvLineMusicProduction, tvLineSystemMusic, tvMusicProduction, tvSystemMusic);
                break;
            case R.id.tv_system_music://系统音乐
                setStopRecord();
                // Only ever opens the list; a second tap while it is visible leaves it as it is.
                toggleOtherAppListPanel();
                mMakeMusic.setVisibility(View.GONE);
                setTitleColer(tvLineSystemMusic, tvLineMusicProduction, tvSystemMusic, tvMusicProduction);
                break;
            case R.id.tv_select_audio://选择音乐
                setStopRecord();
                getActivity().startActivity(new Intent(getActivity(), SelectMusicActivity.class));
                break;
            case R.id.tv_recorded_music://手机录制音乐
                // A tap while recording stops, then opens the editor; return skips the start steps
                // below.
                if (imgid == R.drawable.ic_recording_music) {
                    setStopRecord();
                    onRecord();
                    return;
                }
                imgid = R.drawable.ic_recording_music;
                drawable(tvRecordedMusic, imgid);
                // Starting: time is 0, and the immediate post shows the 0-second label and moves
                // time to 1. The button stays disabled for 5000 ms, so the earliest stop is five
                // seconds after the start.
                time = 0;
                mHandler.post(mRunable);
                RecordUtil.startRecord();
                tvRecordedMusic.setEnabled(false);//设置按钮的状态为不可以点击
                mHandler.postDelayed(runStarRecort, 5 * 1000);//5秒后恢复按钮可点击
                break;
        }
    }

    //停止录音
    private void setStopRecord() {
        // Removing both callbacks stops the ticker and drops a pending re-enable. The label, icon
        // and enabled state then go back to idle, so a later start begins cleanly.
        RecordUtil.stopRecord();
        mHandler.removeCallbacks(mRunable);
        mHandler.removeCallbacks(runStarRecort);
        imgid = R.drawable.ic_recorded_music;
        tvRecordedMusic.setText(getString(R.string.recorded_music));
        tvRecordedMusic.setEnabled(true);//设置按钮的状态为可以点击
        drawable(tvRecordedMusic, imgid);
    }

    private void drawable(TextView tvRecordedMusic, int imgid) {
        Drawable drawable = getResources().getDrawable(imgid);
        // setCompoundDrawables draws using the drawable's own bounds, so without this setBounds
        // the icon would not appear; it is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRecordedMusic.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * The first view is shown, the second hidden, the third turned pink and the fourth black.
     */
    private void setTitleColer(TextView makeMusic, TextView systemMusic, TextView pinkMusic, TextView blackMusic) {
        makeMusic.setVisibility(View.VISIBLE);
        systemMusic.setVisibility(View.INVISIBLE);
        pinkMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.color_pink));
        blackMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.black_4));
    }

    private void toggleOtherAppListPanel() {
        if (mSystemMusicListView == null) {
            openOtherAppListPanel();
        } else if (mSystemMusicListView.getVisibility() == View.GONE) {
            openOtherAppListPanel();
        }
    }

    /**
     * 注意添加两个在头部
     * 打开其他应用列表
     */
    private void openOtherAppListPanel() {
        // One-time setup: inflate the stub, then build two header rows tagged with the open_device
        // and close_device string ids, which deviceOpenCloseListener passes on as the tag extra.
        // Headers are added before setAdapter, as older ListView versions require, and are marked
        // not selectable so they bypass mlistener.
        if (mSystemMusicListView == null) {
            mVsOtherAppList.inflate();
            mSystemMusicListView = (ListViewCompat) mViewRoot.findViewById(R.id.lv_system_music);
            View openMachineMusic = View.inflate(getActivity(), R.layout.item_listview_system_music, null);
            TextView tvOpenMachine = (TextView) openMachineMusic.findViewById(R.id.tv_openclose_device);//打开设备
            TextView tvOpenMachineMusic = (TextView) openMachineMusic.findViewById(R.id.tv_open_device_music);//打开设备音乐
            tvOpenMachineMusic.setText(getString(R.string.open_device_music));
            tvOpenMachine.setText(getString(R.string.open_device));
            View ShutdownMusic = View.inflate(getContext(), R.layout.item_listview_system_music, null);
            ((TextView) ShutdownMusic.findViewById(R.id.tv_openclose_device)).setText(getString(R.string.close_device));
            ((TextView) ShutdownMusic.findViewById(R.id.tv_open_device_music)).setText(getString(R.string.close_device_music));
            openMachineMusic.setTag(R.string.open_device);
            openMachineMusic.setOnClickListener(deviceOpenCloseListener);
            ShutdownMusic.setTag(R.string.close_device);
            ShutdownMusic.setOnClickListener(deviceOpenCloseListener);
            mSystemMusicListView.addHeaderView(openMachineMusic, null, false);
            mSystemMusicListView.addHeaderView(ShutdownMusic, null, false);
            systemMusicAdapter = new SystemMusicAdapter(this, mSystemMusicListView, CustomMusicList, mLastSlideViewWithStatusOn);
            mSystemMusicListView.setAdapter(systemMusicAdapter);
        }
        // Clearing before addAll reloads the stored list on each open instead of appending
        // duplicates.
        CustomMusicList.clear();
        ArrayList<MusicInfo> musicJsonData = SharePreferecnceUtil.getMusicJsonData(getActivity());
        for (MusicInfo m : musicJsonData) {
            Log.e("mlog", m + "==读22musicJsonData");
        }
        CustomMusicList.addAll(musicJsonData);
        mSystemMusicListView.setVisibility(View.VISIBLE);
        mSystemMusicListView.setOnItemClickListener(mlistener);
        systemMusicAdapter.notifyDataSetChanged();
    }


    /**
     * 关闭其他应用列表
     */
    public boolean closeOtherAppListPanel() {
        // Returns true only when it actually hid a visible list.
        if (mSystemMusicListView != null && mSystemMusicListView.getVisibility() == View.VISIBLE) {
            mSystemMusicListView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 列表项点击事件
     */
    private AdapterView.OnItemClickListener mlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // With the two header rows, position 2 maps to index 0 of CustomMusicList.
            int position = pos - mSystemMusicListView.getHeaderViewsCount();
            musicInfoOpenC = CustomMusicList.get(position);
            final SlideView slideView = musicInfoOpenC.slideView;
            // Opens the dialog only for a real tap: the row was not dragged, its slide view is
            // closed at scroll 0, and any previously opened row is also back at 0.
            if (!slideView.ismIsMoveClick() && slideView.close() && slideView.getScrollX() == 0) {
                if (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0) {
                    Intent intent = new Intent(getActivity(), OpenRedioDialogActivity.class);
                    startActivityForResult(intent, REQUESTCODE_OPENCLOSE);
                }

            }
        }
    };

    /**
     * 设备打开跟关闭
     */
    private View.OnClickListener deviceOpenCloseListener = new View.OnClickListener() {//开关机监听
        @Override
        public void onClick(View v) {
            intent = new Intent(getActivity(), OpenRedioDialogActivity.class);
            // The tag is the Integer string id set in openOtherAppListPanel, unboxed by the cast.
            intent.putExtra("tag", (int) v.getTag());
            startActivityForResult(intent, REQUESTCODE_OPENC_LOSE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("redio", "dbg requestCode :" + requestCode + '-' + requestCode);
        // Only resultCode 3 for a list item is applied. whichType defaults to 0 when absent, then
        // the full list is saved and redrawn.
        if (requestCode == REQUESTCODE_OPENCLOSE && resultCode == 3) {
            musicInfoOpenC.setWhichType(data.getIntExtra("whichType", 0));
            SharePreferecnceUtil.setMusicJsonData(getActivity(), CustomMusicList);
            systemMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 开始编辑音频服务
     */
    private void onRecord() {
        try {
            // An explicit class name inside this app's own package, with ACTION_EDIT and the
            // Constants.RECORD uri; any launch failure is logged rather than thrown.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(Constants.RECORD));
            intent.setClassName(CSmartApplication.getInstance().getPackageName(), "com.quavidex.btxinsmart.activity.SelectAudioActivity");
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
            Log.e("Ringdroid", e.toString());
        }
    }

    Runnable runStarRecort = new Runnable() {
        @Override
        public void run() {
            // Returns without changes when the view is gone or the button is already enabled, for
            // example after setStopRecord ran.
            if (tvRecordedMusic==null||tvRecordedMusic.isEnabled()){
                return;
            }
            
            tvRecordedMusic.setEnabled(true);

        }
    };

    private Handler mHandler = new Handler();
    private Runnable mRunable = new Runnable() {
        public void run() {
            // Shows the current time, then increments it and reposts itself every 1000 ms until
            // setStopRecord or onDestroy removes it.
            tvRecordedMusic.setText(Timefont.timeFont(time));
            time++;
            mHandler.postDelayed(this, 1 * 1000);//每秒更新一次录制时间
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Stops the recorder and the ticker so neither outlives the fragment.
            RecordUtil.stopRecord();
            mHandler.removeCallbacks(mRunable);
        }
    }
}
