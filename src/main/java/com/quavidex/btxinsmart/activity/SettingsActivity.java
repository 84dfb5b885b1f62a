/*
 * Runs the settings screen: account name and avatar, device status, audio source label, version
 * number, update check, password change and logout. onCreate fills the views through the
 * ButterKnife binding and registers a receiver that redraws the device status whenever
 * ACTION_UPDATE_DEVICE arrives. Clicks reach onViewClicked, and the logout and sync dialogs report
 * back through the DismissListener and LoginOutListener callbacks. Logout shows a progress dialog,
 * ends the session by login type, and then mHandler closes the dialog and goes to LoginActivity. A
 * timed message dismisses the dialog if no result comes back.
 */
package com.quavidex.btxinsmart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.cloudhttp.Logout;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.listener.LoginOutListener;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.ImageOptions;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.quavidex.btxinsmart.widget.LoginOutDialog;
import com.quavidex.btxinsmart.widget.SwitchView;
import com.quavidex.btxinsmart.widget.ToastDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * description ： [设置页面]
 */
public class SettingsActivity extends AppCompatActivity implements DismissListener, LoginOutListener {

    private final static String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Stays null until onCreate ends; mHandler ignores every message while it is null.
     */
    private Context mContext;
    private CsmartReceiver mReceiver;
    /**
     * Set only when the update check finds a different version name.
     */
    private AppUpdateInfo appUpdateInfo;
    // 暂无设备提示
    @Bind(R.id.ble_tip)
    TextView bleTip;
    // 设备连接状态
    @Bind(R.id.tv_status)
    TextView tvStatus;
    // 头像显示imageloader
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageOptions.getListOptions();
    // 修改用户信息
    @Bind(R.id.tv_ali_name)
    TextView tvName;
    @Bind(R.id.img_ali_cover)
    ImageView imgCover;
    // 同步按钮
    @Bind(R.id.sv_sync)
    SwitchView svSync;
    @Bind(R.id.lay_sync_tip)
    LinearLayout laySyncTip;

    // 版本号
    @Bind(R.id.tv_version)
    TextView tvVersion;

    // 音源切换
    @Bind(R.id.tv_source)
    TextView tvSource;

    // 返回、title
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // 设置沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //创建假的状态栏
        View statusView = createStatusView(this);
        //获取根布局
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        //添加假的状态栏
        decorView.addView(statusView);
        // 设置根布局的参数
        ViewGroup rootView = (ViewGroup)
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // With the translucent status bar flag set, fitsSystemWindows pads the root layout so its
        // content starts below the status bar instead of under it.
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come before initUI, because initUI writes to the bound view fields and they are
        // null until bind fills them.
        ButterKnife.bind(this);
        initUI();
        CSmartApplication.getInstance().addActivity(this);
        // 创建receiver，接收设备状态更新广播
        mReceiver = new CsmartReceiver();
        // The receiver must be unregistered in onDestroy, so each register here is paired with
        // that call.
        IntentFilter filter = new IntentFilter();
        // 可以通过各种action过滤我们想要的广播
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        // 动态注册广播，记得解绑receiver
        registerReceiver(mReceiver, filter);
        // Set after the receiver is registered. A broadcast handled before this point does not
        // read mContext, but showDialog and Logout both need it.
        mContext = this;
    }

    /**
     * Fills every view once from application and login state: device flag, nickname, avatar,
     * stored audio source and installed version. It also makes the sync switch always fall back to
     * off.
     */
    private void initUI() {
        // 设置标题title
        tvTitle.setText(R.string.title_settings);
        // 版本号
        tvVersion.setText("V" + getVersion());
        // 设置左上角图标
        imgLeft.setBackgroundResource(R.drawable.icon_back);
        // 判断上下文application中是否包含设备
        boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
        // The same branch runs again in CsmartReceiver, so the status label stays in step with the
        // application's hasDevice flag.
        if (hasDevice) {
            bleTip.setVisibility(View.GONE);
            tvStatus.setText(R.string.ble_connected);
        } else {
            bleTip.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.ble_none);
        }
        // 昵称
        tvName.setText(CustomLoginBusiness.getInstance().getNickName());
        // 头像
        String avatarUrl = CustomLoginBusiness.getInstance().getAvatarUrl();
        imageLoader.displayImage(avatarUrl, imgCover, options);
        logShow("avatarUrl: " + avatarUrl);

        setTvSource();

        // 数据同步按钮状态监听器
        svSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // The sync switch never stays on. Turning it on resets it to off, shows a no-function
            // notice, and dims this window to alpha 0.6. onDismissListener later sets the alpha
            // back to 1.
            @Override
            public void toggleToOn(SwitchView view) {
                // 还原状态
                svSync.setOpened(false);
                new ToastDialog(SettingsActivity.this, R.string.toast_no_function)
                        .setListener(SettingsActivity.this);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.6f;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svSync.setOpened(false);
            }
        });
        // 影藏数据同步布局
        laySyncTip.setVisibility(View.GONE);
    }

    /**
     * Branches on the clicked view's id. R.id.img_sync matches no case, so its click has no effect
     * here.
     */
    @OnClick({R.id.lay_left, R.id.img_sync, R.id.lay_update, R.id.lay_source
            , R.id.tv_login_out, R.id.lay_reset_pwd})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.lay_update:
                checkUpdata();
                break;
            case R.id.lay_source:
                // 直接跳转音源设置页面
                intent = new Intent(SettingsActivity.this, SourceActivity.class);
                // Request code 1001 is the one onActivityResult checks before it refreshes the
                // source label.
                startActivityForResult(intent, 1001);
                break;
            case R.id.lay_reset_pwd:
                // 修改云端账号密码
                Intent modifyIntent = new Intent(SettingsActivity.this, ModifyPasswordActivity.class);
                startActivity(modifyIntent);
                break;
            case R.id.tv_login_out:
                // 弹窗dialog对话框layout自定义布局
                LoginOutDialog loginOutDialog = new LoginOutDialog(SettingsActivity.this);
                loginOutDialog.setListener(SettingsActivity.this);
                // Dims the window behind the logout dialog. onLoginOutListener or
                // onLoginOutCancelListener puts the alpha back to 1.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.6f;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // Only RESULT_SOURCE_CHANGED refreshes the label; other results leave it as it was.
                if (resultCode == SourceActivity.RESULT_SOURCE_CHANGED) {
                    // 设置音源返回
                    setTvSource();
                }
                break;
            default:
                break;
        }
    }

    // 设置音源文字，当前
    private void setTvSource() {
        // Maps stored source 0, 1 or 2 to its label. Any other value leaves the label's text
        // unchanged.
        int source = SharePreferecnceUtils.getSource();
        switch (source) {
            case 0:
                tvSource.setText(R.string.source_default);
                break;
            case 1:
                tvSource.setText(R.string.source_net);
                break;
            case 2:
                tvSource.setText(R.string.source_local);
                break;
        }
    }

    /**
     * Builds a view as tall as the system status_bar_height dimension, for example 72 px on a
     * device whose status bar is that tall. Its alpha byte is zero, so it only takes up the space.
     */
    private View createStatusView(Activity activity) {
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        //绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusView;
    }

    /**
     * 获取当前软件的版本号
     *
     * @return
     */
    public String getVersion() {
        PackageManager manager;
        // Stays empty if the package lookup throws, and the version label then reads just "V".
        String versionName = "";
        try {
            manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 检查更新
     */
    private void checkUpdata() {
        // Checks the network before contacting the update service. The application's update flag
        // is set to false as soon as the asynchronous check has started, before any result
        // arrives.
        if (isNetworkConnected()) {
            BDAutoUpdateSDK.cpUpdateCheck(SettingsActivity.this, new MyCPCheckUpdateCallback());
            CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
        } else {
            ToastUI.showShort(R.string.network_error);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取是否升级的接口
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {


        /**
         * Any difference in version name counts as an update, not only a higher one. A server
         * "1.2.0" against an installed "1.1.9" opens UpdateDialogActivity with the info under
         * "update_info". Equal names show the up-to-date toast instead.
         */
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
            if (!appUpdateInfo.getAppVersionName().equals(getVersion())) { // 版本名不同表示有更新
                SettingsActivity.this.appUpdateInfo = appUpdateInfo;
                Intent it = new Intent(SettingsActivity.this, UpdateDialogActivity.class);
                it.putExtra("update_info", appUpdateInfo);
                startActivity(it);
                logShow("rao true");
            } else {
                ToastUI.showShort(R.string.tip_isnew);
                logShow("rao false");
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts and, in onPause, ends the analytics session for this screen; the two calls work
        // in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views, removes this activity from the application's list and
        // unregisters the receiver from onCreate.
        ButterKnife.unbind(this);
        CSmartApplication.getInstance().removeActivity(this);
        //取消动态注册的广播
        unregisterReceiver(mReceiver);
    }

    // 设备状态更新广播
    private class CsmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //可以判断action值，用于区别不同类型的intent
            String action = intent.getAction();
            // Only ACTION_UPDATE_DEVICE is in the filter, and this check repeats that limit.
            if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
                if (hasDevice) {
                    bleTip.setVisibility(View.GONE);
                    tvStatus.setText(R.string.ble_connected);
                } else {
                    bleTip.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ble_none);
                }
            }
        }
    }

    /**
     * MSG_CLOSE_DIALOG is the fallback message that showDialog schedules TIME_DELAY ms (10 s)
     * ahead. MSG_CLOSE_APP is sent by the Taobao logout callbacks.
     */
    private final static int MSG_CLOSE_DIALOG = 10000;
    private final static int MSG_CLOSE_APP = 10001;
    private final static int TIME_DELAY = 10000; // 超时时间设置为10S

    private ProgressDialog mProgressDialog;


    /**
     * Runs on the thread that created the activity and receives the Logout results and both local
     * messages. Success and failure both close the dialog and the app after 1 s. Only the success
     * path also clears the login state in CustomLoginBusiness and AlinkLoginBusiness.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null)
                return;
            switch (msg.what) {
                case Logout.MSG_LOGOUT_SUCC:
                    logShow("MSG_REQ_LOGOUT_SUCC");
                    // 关闭Dialog
                    // 完成登出
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);
                    // The server session has ended: CustomLoginBusiness forgets the user.
                    CustomLoginBusiness.getInstance().cleanLoginInfo();
                    AlinkLoginBusiness.getInstance().logout(getApplicationContext(), null);
                    // The same "0:0" value is written on the failure path, so the stored login
                    // info is reset whether or not the server confirmed the logout.
                    SharePreferecnceUtils.setLoginInfo("0:0");
                    break;
                case Logout.MSG_LOGOUT_FAIL:
                    logShow("MSG_REQ_LOGOUT_FAIL");
                    // 完成登出
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharePreferecnceUtils.setLoginInfo("0:0");
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);
                    break;
                // Arrives 10 s after showDialog. If a logout result has already dismissed the
                // dialog, mProgressDialog is null by then and nothing happens.
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                case MSG_CLOSE_APP: {
                    // 完成登出
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);
                    break;
                }
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Logs at error level so these messages show up under any log filter.
     */
    private void logShow(String str) {
        Log.e(TAG, str);
    }

    /**
     * Called when the no-function dialog closes, and restores full window opacity after the 0.6
     * dimming.
     */
    @Override
    public void onDismissListener() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onLoginOutListener() {
        showDialog();
        // 重置登录类型
        SharePreferecnceUtils.setLoginType("cchipbt");
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (CustomLoginBusiness.getInstance().getLoginTyoe().equals("login.taobao")) {
            //淘宝
            CustomLoginBusiness.getInstance().doLogout(new LogoutCallback() {
                @Override
                public void onSuccess() {
                    logShow("onSuccess");
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }

                @Override
                public void onFailure(int code, String msg) {
                    logShow("onFailure: " + msg.toString());
                    logShow("onFailure: " + code);
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }
            });
        } else if (CustomLoginBusiness.getInstance().getLoginTyoe().equals("login.quavidex")) {
            //cchip登出
            Logout logout = new Logout(mContext, mHandler);
            try {
                // The result comes back through mHandler as MSG_LOGOUT_SUCC or MSG_LOGOUT_FAIL. If
                // a JSONException is thrown, only the timeout closes the dialog.
                logout.serverLogout(CustomLoginBusiness.getInstance().getSessionID(),CustomLoginBusiness.getInstance().getTaobaoUserID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 展示对话框
    private void showDialog() {
        // Uses mContext, so it works only after onCreate has assigned it. The timeout it schedules
        // means the dialog closes even if no logout reply comes.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_loginout), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    // 对话框消失
    private void dismissDialog() {
        // The null check and reset make repeat calls do nothing, because a result and the timeout
        // can both call this.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Order: open LoginActivity, pause ALinkManager music, pause the background player if its
     * binder exists, finish the activities the application tracks, then finish this one.
     */
    private void closeApp() {
        // 跳转到登录页面
        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
        startActivity(intent);
        // 关闭音乐播放
        ALinkManager.getInstance().pauseMusic();
        // 关闭后台音频播放
        if (CSmartApplication.getInstance().getmBinder() != null) {
            CSmartApplication.getInstance().getmBinder().pause();
        }
        CSmartApplication.getInstance().finishActivity();
        finish();
    }

    @Override
    public void onLoginOutCancelListener() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
