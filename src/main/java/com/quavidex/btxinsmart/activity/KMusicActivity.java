/*
 * Shows four music platforms, labelling each button "open" if its app is installed and "download"
 * otherwise; a click launches the installed app or opens its download URL. A platform index from 0
 * to 3 links the packnames and app_url string arrays, the four TextViews and the click ids. The
 * installed list comes from the application singleton and is reloaded whenever an
 * ACTION_UPDATE_APP broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.quavidex.btxinsmart.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.PackageInfo;
import com.quavidex.btxinsmart.utils.Constants;

import java.util.ArrayList;

public class KMusicActivity extends BaseActivity {

    @Bind(R.id.tv_quan)
    TextView tvQuan;
    @Bind(R.id.tv_chang)
    TextView tvChang;
    @Bind(R.id.tv_mai)
    TextView tvMai;
    @Bind(R.id.tv_kugou)
    TextView tvKugou;
    /**
     * Package names indexed by platform position 0..3, so the array resource needs at least four
     * entries in the same order as the buttons.
     */
    private String[] packnames;
    private ArrayList<PackageInfo> listInstall = new ArrayList<>();
    /**
     * Download URLs, indexed the same way as packnames, so entry 2 belongs to the package at
     * packnames[2].
     */
    private String[] downloadUrl;
    private CSmartReceiver mReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before updaAPPUI below writes their text.
        ButterKnife.bind(this);
        packnames = getResources().getStringArray(R.array.packnames);
        downloadUrl = getResources().getStringArray(R.array.app_url);
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_APP);
        registerReceiver(mReceiver, filter);
        updaAPPUI();
    }


    /**
     * Reloads the installed list, then sets each button's label from findInstalled at its index.
     * For example, if the package at packnames[2] is in the list, tvMai shows K_music_open, and
     * the other three show K_music_download unless they match too.
     */
    private void updaAPPUI() {
        listInstall = CSmartApplication.getInstance().getListInstall();
        if (findInstalled(0) != null) {
            tvQuan.setText(R.string.K_music_open);
        } else {
            tvQuan.setText(R.string.K_music_download);
        }
        if (findInstalled(1) != null) {
            tvChang.setText(R.string.K_music_open);
        } else {
            tvChang.setText(R.string.K_music_download);
        }

        if (findInstalled(2) != null) {
            tvMai.setText(R.string.K_music_open);
        } else {
            tvMai.setText(R.string.K_music_download);
        }
        if (findInstalled(3) != null) {
            tvKugou.setText(R.string.K_music_open);
        } else {
            tvKugou.setText(R.string.K_music_download);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_k_music;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    /**
     * Maps each button id to its platform index for platform(); the close view only finishes the
     * activity.
     */
    @OnClick({R.id.tv_quan, R.id.tv_chang, R.id.tv_mai, R.id.tv_kugou,R.id.tv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_quan:
                platform(0);
                break;
            case R.id.tv_chang:
                platform(1);
                break;
            case R.id.tv_mai:
                platform(2);
                break;
            case R.id.tv_kugou:
                platform(3);
                break;
            case R.id.tv_close:
                finish();
                break;
        }
    }

    /** The installed app whose package name is exactly the platform's, or null. */
    private PackageInfo findInstalled(int pos) {
        PackageInfo mInfo = null;
        // Linear scan where the first exact package-name match wins; an empty list returns null,
        // so the button is treated as not installed.
        for (int i = 0; i < listInstall.size(); i++) {
            if (listInstall.get(i).getPackageName().equals(packnames[pos])) {
                mInfo = listInstall.get(i);
                break;
            }
        }
        return mInfo;
    }

    /**
     * Launches the matching installed app by its package and launcher activity; with no match, it
     * opens downloadUrl[pos] with ACTION_VIEW so another app can handle the link.
     */
    private void platform(int pos) {
        PackageInfo mInfo = findInstalled(pos);
        if (mInfo != null) {
            Intent intent = new Intent();
            // NEW_TASK starts the other app in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(mInfo.packageName, mInfo.packageActivity);
            intent.setComponent(cn);
            // A negative request code means no result is returned to onActivityResult, so this
            // acts like startActivity.
            startActivityForResult(intent, -1);
        } else {
            Uri uri = Uri.parse(downloadUrl[pos]);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_APP)) {   //更新应用列表
                listInstall = CSmartApplication.getInstance().getListInstall();
                updaAPPUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
    }
}
