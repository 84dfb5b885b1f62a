/*
 * Lists the device's audio files from MediaStore in a ListView and turns taps into calls on
 * PlayService's binder. The binder comes from CSmartApplication when the view is created, and it
 * is replaced when an ACTION_BINDER_SUC broadcast arrives. An ACTION_UPDATE_GUI broadcast redraws
 * the rows. The receiver is registered in onCreateView and unregistered in onDestroyView.
 * onDestroyView also clears mLoaded, so each new view loads the list again, either in onResume or
 * when storage request 103 is granted. Each tap hands the whole list to the player, then plays,
 * pauses or resumes the tapped track and marks it as the selected row.
 */
package com.quavidex.btxinsmart.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.adapter.MusicAdapter;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.Constants;

import java.util.ArrayList;

public class LocalFragment extends Fragment {
    private static final String TAG = LocalFragment.class.getSimpleName();
    /**
     * Filled in place by getMusic and handed both to the adapter and, on every tap, to the player.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    private MainActivity mActivity;
    private CSmartReceiver mReceiver;
    @Bind(R.id.lv_music)
    ListView lvMusic;
    private MusicAdapter mAdapter;
    /**
     * Player handle, which stays null until the application has one.
     */
    private PlayService.IBinDer mBinder;
    /** Whether getMusic has filled musicList and this view's adapter. */
    private boolean mLoaded;

    /**
     * onCreateView later overwrites this with the application's binder.
     */
    public void setBinder(PlayService.IBinDer binder) {
        mBinder = binder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws.
        mActivity = (MainActivity) context;
        if (mActivity == null) {
            mActivity = (MainActivity) this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        logShow("onCreateView");
        ButterKnife.bind(this, view);
        regReceiver();
        mAdapter = new MusicAdapter(getActivity());
        lvMusic.setAdapter(mAdapter);
        lvMusic.setOnItemClickListener(mItemListener);
        mBinder = CSmartApplication.getInstance().getmBinder();
        mAdapter.setmBinder(mBinder);
        //检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = this.getActivity().checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 103);
            }
        }
        return view;
    }

    /**
     * Loads the list once per view, as soon as storage is granted (before M it always is).
     * MainActivity's own request (101, storage included) is still open when onCreateView asks, so
     * Android drops that second request and the grant reaches MainActivity only: the list is then
     * loaded when the screen comes back from the permission dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mLoaded && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getMusic();
        }
    }

    private void getMusic() {
        musicList.clear();
        // Queries every column of all external audio rows, ordered by title using the locale's
        // collation.
        Cursor cursor = getActivity().getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI, null, null, null,
                Media.TITLE + " COLLATE LOCALIZED ASC");
        // A null or empty cursor leaves musicList empty, but the adapter still receives the empty
        // list and mLoaded is still set.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                long id = cursor.getLong(cursor
                        .getColumnIndex(Media._ID));
                long albumId = cursor.getLong(cursor
                        .getColumnIndex(Media.ALBUM_ID));
                String title = cursor.getString(cursor
                        .getColumnIndex(Media.TITLE));
                // The duration is read as an int and widened to long.
                long duration = cursor.getInt(cursor
                        .getColumnIndex(Media.DURATION));
                String artist = cursor.getString(cursor
                        .getColumnIndex(Media.ARTIST));
                String album = cursor.getString(cursor
                        .getColumnIndex(Media.ALBUM));
                String url = cursor.getString(cursor
                        .getColumnIndex(Media.DATA));
                // Keeps paths that have an extension other than .mp4: song.mp3 stays, while
                // clip.mp4 and a path with no dot are skipped.
                if (!url.endsWith(".mp4") && url.contains(".")) {
                    musicList.add(new MusicInfo(id, albumId, title, url,
                            duration, album, artist, null));
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        logShow("size：" + musicList.size());
        mAdapter.setData(musicList);
        mAdapter.notifyDataSetChanged();
        mLoaded = true;
    }

    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Taps made before a player handle exists are ignored.
            if (mBinder == null) {
                logShow("mBinder is null");
                return;
            }
            //切歌时 发pausemusic到sdk停止该标签下的alink的音乐播放
            ALinkManager.getInstance().pauseMusic();
            CSmartApplication.getInstance().setCloudMusic(false);
            // The adapter's row id, not the list position, is used as the index into musicList.
            int pos = (int) id;
            mAdapter.notifyDataSetChanged();
            MusicInfo musicInfo = musicList.get(pos);
            String oldMusicUrl = mBinder.getMusicUrl();//原始数据
            // The player receives the current list each time, so pos refers to the same list it
            // plays from.
            mBinder.setMusicList(musicList);
            String newMusicUrl = musicInfo.getUrl();//点击item数据
            // If the player is prepared and the same URL is tapped again, the tap toggles pause
            // and play. A different track, or an unprepared player, starts track pos from the
            // beginning.
            if (mBinder.isPrepare()) {
                mBinder.setMusicIndex(pos);//设置点击item下标
                if (newMusicUrl.equals(oldMusicUrl)) {//对比
                    if (mBinder.isPlaying()) {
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
            // Afterwards only the tapped item is marked as selected.
            for (MusicInfo info : musicList) {
                info.setSelect(false);
            }
            musicInfo.setSelect(true);
            mAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Registered on the activity once per view; onDestroyView unregisters it.
     */
    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        intentFilter.addAction(Constants.ACTION_BINDER_SUC);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and its result are checked. A denial after which the system
        // will no longer show the dialog is only logged.
        if (requestCode == 103) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                getMusic();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this
                    .getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logShow("shouldShowRequestPermissionRationale");
            }
        }
    }

    class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action.toString());

            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                mAdapter.notifyDataSetChanged();
            } else if (action.equals(Constants.ACTION_BINDER_SUC)) {
                // Picks up the binder that is now ready and passes it on to the adapter.
                mBinder = CSmartApplication.getInstance().getmBinder();
                mAdapter.setmBinder(mBinder);
            }
        }
    }

    private void logShow(String str) {
        Log.e(TAG, str);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(mReceiver);
        // Clearing the flag makes the next view's onResume reload the list.
        mLoaded = false;
    }
}
