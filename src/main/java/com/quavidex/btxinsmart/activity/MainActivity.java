/*
 * Runs the app's main screen: a sliding side menu whose entries swap fragments inside one content
 * frame, plus permission requests, an update check, the installed-app scan and logout. onCreate
 * sets up a translucent status bar, binds views, requests permissions, shows MainFragment and
 * fills the menu header from CustomLoginBusiness. switchContent keeps one fragment per class,
 * tagged with the class name, and hides the previous one instead of replacing it; nowFragment
 * tracks the visible one. Logout results come back to mHandler as messages. Those messages dismiss
 * the progress dialog and, except for the plain timeout, return to LoginActivity after one second.
 */
package com.quavidex.btxinsmart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.cloudhttp.Logout;
import com.quavidex.btxinsmart.fragment.DeviceConnectFragment;
import com.quavidex.btxinsmart.fragment.EQFragment;
import com.quavidex.btxinsmart.fragment.MainFragment;
import com.quavidex.btxinsmart.fragment.RedioMusicSystemFragment;
import com.quavidex.btxinsmart.fragment.TWSFragment;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.listener.LoginOutListener;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.BleUtils;
import com.quavidex.btxinsmart.utils.ImageOptions;
import com.quavidex.btxinsmart.utils.PermissionUtils;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.quavidex.btxinsmart.widget.CircleImageView;
import com.quavidex.btxinsmart.widget.FirmwareUpdateDialog;
import com.quavidex.btxinsmart.widget.LoginOutDialog;
import com.quavidex.btxinsmart.widget.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements DismissListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Codes handled by mHandler next to Logout.MSG_LOGOUT_SUCC and MSG_LOGOUT_FAIL. They share one
     * switch, so they must differ from those two.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_CLOSE_APP = 10001;
    /**
     * Delay before the logout progress dialog is dismissed even if no reply came: 10000 ms, that
     * is 10 s.
     */
    private static final int TIME_DELAY = 10000;
    @Bind(R.id.framelayout_content)
    FrameLayout layContent;
    @Bind(R.id.img_ali_cover)
    CircleImageView imgAliCover;
    @Bind(R.id.tv_ali_name)
    TextView tvAliName;
    @Bind(R.id.tv_xin_smart)
    TextView tvXinSmart;
    @Bind(R.id.tv_tws)
    TextView tvTws;
    @Bind(R.id.tv_eq)
    TextView tvEq;
    @Bind(R.id.tv_music_set)
    TextView tvMusicSet;
    @Bind(R.id.tv_updata)
    TextView tvUpdata;
    @Bind(R.id.tv_system_set)
    TextView tvSystemSet;
    @Bind(R.id.tv_connect)
    TextView tvConnect;
    @Bind(R.id.tv_logout)
    TextView tvLogout;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private PlayService.IBinDer mBinder;
    private SlidingMenu mSlidingMenu;
    private ImageView imgTransparent;
    private AppUpdateInfo appUpdateInfo;
    private ProgressDialog mProgressDialog;
    private static MainActivity mInstance = null;
    /**
     * Time of the last back press that showed the exit toast, in ms since the epoch. Starting at 0
     * means the first press always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Permissions refused in onRequestPermissionsResult. The list is cleared at each
     * requestPermissions call on API 23 and later.
     */
    private List<String> deniedPermissions = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageOptions.getListOptions();
    /**
     * The fragment currently shown in framelayout_content; switchContent hides it before showing
     * the next one.
     */
    private Fragment nowFragment;

    /**
     * Request code that onRequestPermissionsResult checks, so it handles only this activity's own
     * request.
     */
    private final int REQUEST_PERMISSIONS = 101;

    public MainActivity() {
    }

    /**
     * Returns the PlayService binder read from the application in onCreate. It is null before
     * onCreate, or if the application held none at that moment.
     */
    public PlayService.IBinDer getBinder() {
        return mBinder;
    }


    public synchronized static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logShow("onCreate");
        //透明状态栏(添加状态栏布局)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With FLAG_TRANSLUCENT_STATUS the window draws under the status bar. A view as tall as
        // the bar is added to the decor view to paint it a solid color. The layout root fits
        // system windows, so its content starts below the bar rather than under it.
        View statusView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(statusView);
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //Activity管理
        CSmartApplication.getInstance().addActivity(this);
        // Must follow setContentView so the ids exist, and must precede iniSlidingMenu, which
        // writes to tvAliName and imgAliCover.
        ButterKnife.bind(this);
        mBluetoothAdapter = BleUtils.getBleAdapter();
        mContext = this;
        // The reference is read once here; if the application sets its binder later, mBinder keeps
        // the value it had now.
        mBinder = CSmartApplication.getInstance().getmBinder();
        requestPermissions();
        // Shows the home fragment first, so nowFragment is set before any menu click.
        switchContent(MainFragment.class);
        iniSlidingMenu();
        // The update check starts at most once per application run, because checkUpdata clears the
        // application's flag after starting it.
        checkUpdata();
        loadInstalledApps();
        // Only a signed-in user opens this screen: the speaker's ALink session starts now, so its
        // device check and bind run for this user.
        SpeechManager.getInstance().startSpeechService(this);
    }

    /**
     * Fills the application's installed-app list, which KMusicActivity reads, with the phone's
     * launcher entries. The PackageManager is read off the main thread; setListInstall then
     * broadcasts ACTION_UPDATE_APP.
     */
    private void loadInstalledApps() {
        final PackageManager pm = getPackageManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent launcher = new Intent(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                ArrayList<com.quavidex.btxinsmart.bean.PackageInfo> listInstall = new ArrayList<>();
                // Flag 0 returns one ResolveInfo per matching activity, so an app with two
                // launcher activities appears twice. Each entry keeps the package name and the
                // activity class name.
                for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                    listInstall.add(new com.quavidex.btxinsmart.bean.PackageInfo(
                            info.activityInfo.packageName, null, null, info.activityInfo.name, true));
                }
                // The list is handed to the application only after the loop has filled it.
                CSmartApplication.getInstance().setListInstall(listInstall);
            }
        }).start();
    }

    /*更新*/
    private void checkUpdata() {
        // Offline, nothing happens and the flag stays set, so a later creation of this activity
        // with a network can still run the check.
        if (isNetworkConnected()) {
            if (CSmartApplication.getInstance().isUPDATE_IS_UPDATE()) {
                // The SDK reports to MyCPCheckUpdateCallback. That callback opens
                // UpdateDialogActivity only for a version name that differs from the installed
                // one.
                BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
                CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
            }
        }

    }

    /*透明状态栏*/
    private static View createStatusView(Activity activity) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // getIdentifier finds the platform's status_bar_height dimen, and getDimensionPixelSize
        // converts it to whole pixels. For example, 24dp on a 3x-density screen gives 72 px as the
        // view's height.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(
                resourceId);
        // 绘制一个和状态栏一样高的矩形，并执行相应颜色
        View statusView = new View(activity);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(statusParams);
        statusView.setBackgroundColor(Color.parseColor("#373747"));
        return statusView;
    }

    /**
     * Each navigation entry resets all six entries to gray, marks itself pink, swaps the fragment
     * and closes the menu. The settings entry opens SettingsActivity and closes the menu; the
     * update and logout entries do none of this.
     */
    @OnClick({R.id.tv_eq, R.id.tv_xin_smart, R.id.tv_tws, R.id.tv_music_set, R.id.tv_updata, R.id.tv_system_set, R.id.tv_connect, R.id.tv_logout,})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_xin_smart:
                setMenuSelected();
                tvXinSmart.setTextColor(getResources().getColor(R.color.color_pink));
                // The checked icon replaces the plain one that setMenuSelected just put back; only
                // the left drawable slot is used.
                tvXinSmart.setCompoundDrawables(getTextDrawable(R.drawable.ic_smart_checked), null, null, null);
                switchContent(MainFragment.class);
                mSlidingMenu.closeMenu();

                break;
            case R.id.tv_tws:
                setMenuSelected();
                tvTws.setTextColor(getResources().getColor(R.color.color_pink));
                tvTws.setCompoundDrawables(getTextDrawable(R.drawable.ic_tws_checked), null, null, null);
                switchContent(TWSFragment.class);
                mSlidingMenu.closeMenu();
                break;
            case R.id.tv_eq:
                setMenuSelected();
                tvEq.setTextColor(getResources().getColor(R.color.color_pink));
                tvEq.setCompoundDrawables(getTextDrawable(R.drawable.ic_eq_checked), null, null, null);
                switchContent(EQFragment.class);
                mSlidingMenu.closeMenu();
                break;
            case R.id.tv_music_set:
                setMenuSelected();
                tvMusicSet.setTextColor(getResources().getColor(R.color.color_pink));
                tvMusicSet.setCompoundDrawables(getTextDrawable(R.drawable.ic_music_set_checker), null, null, null);
                switchContent(RedioMusicSystemFragment.class);

                mSlidingMenu.closeMenu();
                break;
            case R.id.tv_system_set:
                startActivity(new Intent(this, SettingsActivity.class));
                mSlidingMenu.closeMenu();
                break;
            case R.id.tv_connect:
                setMenuSelected();
                tvConnect.setTextColor(getResources().getColor(R.color.color_pink));
                tvConnect.setCompoundDrawables(getTextDrawable(R.drawable.ic_device_checked), null, null, null);
                switchContent(DeviceConnectFragment.class);
                mSlidingMenu.closeMenu();
                break;
            case R.id.tv_updata:
                // Only the dialog is created. The menu stays open, and the highlighted entry and
                // the shown fragment do not change.
                new FirmwareUpdateDialog(this);
                break;
            case R.id.tv_logout:
                // Confirming in the dialog runs logout. Cancelling restores the window's full
                // opacity.
                new LoginOutDialog(this).setListener(
                        new LoginOutListener() {
                            @Override
                            public void onLoginOutListener() {
                                logout();

                            }

                            @Override
                            public void onLoginOutCancelListener() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1.0f;
                                getWindow().setAttributes(lp);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        });
                // While the dialog is up, the activity window drops to 60% opacity.
                // onLoginOutCancelListener, logout and onDismissListener each set alpha back to
                // 1.0.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.6f;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
        }
    }

    /**
     * Starts logout by the current login type. For login.taobao, the SDK callback posts
     * MSG_CLOSE_APP on both success and failure, so the app returns to login either way. For
     * login.quavidex, Logout is given mHandler, which expects Logout.MSG_LOGOUT_SUCC or
     * MSG_LOGOUT_FAIL back. For any other type no logout starts; only the MSG_CLOSE_DIALOG timeout
     * removes the dialog.
     */
    private void logout() {
        //进度条显示
        showDialog();
        // The login type is stored before any logout step runs, whatever that step's result.
        SharePreferecnceUtils.setLoginType("cchipbt");
        //退出登录
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The result of getLoginTyoe is the receiver of equals, so it must not be null here.
        if (CustomLoginBusiness.getInstance().getLoginTyoe().equals("login.taobao")) {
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
            Logout mLogout = new Logout(mContext, mHandler);
            try {
                // A JSONException is printed and the method returns. The scheduled
                // MSG_CLOSE_DIALOG still dismisses the dialog.
                mLogout.serverLogout(CustomLoginBusiness.getInstance().getSessionID(), CustomLoginBusiness.getInstance().getTaobaoUserID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*显示进度条*/
    private void showDialog() {
        // The dialog has an empty title and indeterminate progress. mProgressDialog keeps it so
        // dismissDialog can close it.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.loading_loginout), true);
        // Fallback close: TIME_DELAY (10000 ms) after showing, MSG_CLOSE_DIALOG dismisses the
        // dialog if nothing else has.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    /**
     * dimiss对话框
     */
    private void dismissDialog() {
        // Nulling the field makes a second call do nothing. That happens when both the timeout and
        // a logout reply arrive.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * Every branch runs on the UI thread, including messages sent from SDK callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // mContext is set in onCreate, so any message handled before then is ignored.
            if (mContext != null) {
                switch (msg.what) {
                    case Logout.MSG_LOGOUT_SUCC:
                        logShow("MSG_REQ_LOGOUT_SUCC");
                        // Each closing branch waits 1000 ms on a new Handler before dismissing and
                        // closing. Those runnables are not queued on mHandler, so onDestroy's
                        // removeCallbacksAndMessages does not cancel them.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        // The server session has ended: CustomLoginBusiness forgets the user.
                        CustomLoginBusiness.getInstance().cleanLoginInfo();
                        // The ALink session is logged out too, and the stored login info is
                        // overwritten.
                        AlinkLoginBusiness.getInstance().logout(getApplicationContext(), null);
                        SharePreferecnceUtils.setLoginInfo("0:0");
                        break;
                    case Logout.MSG_LOGOUT_FAIL:
                        logShow("MSG_REQ_LOGOUT_FAIL");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the stored login info is reset.
                                // CustomLoginBusiness and the ALink session are left as they were,
                                // unlike in the success branch.
                                SharePreferecnceUtils.setLoginInfo("0:0");
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        //退出登录失败
                        break;

                    case MSG_CLOSE_DIALOG:
                        dismissDialog();
                        break;

                    // Sent by the Taobao logout callback on both success and failure.
                    case MSG_CLOSE_APP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        break;
                }
                super.handleMessage(msg);
            }

        }
    };

    private void logShow(String text) {
        Log.e(TAG, text);
    }


    /**
     * 获取权限的请求
     */
    private void requestPermissions() {
        // Runtime permissions exist only from API 23 (M). Below that they are granted at install,
        // so the device id is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedPermissions.clear();
            List<String> deniedList = PermissionUtils.findDeniedPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
            // Only still-denied permissions are requested; the answer arrives in
            // onRequestPermissionsResult.
            if (deniedList.size() > 0) {
                String[] requestPermissionsString = deniedList.toArray(new String[deniedList.size()]);
                requestPermissions(requestPermissionsString, REQUEST_PERMISSIONS);
            }
            // The device id is read now only if phone-state access is already granted. If it is
            // granted later from the prompt, onRequestPermissionsResult reads it.
            int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                //拥有权限，执行操作
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            }
        } else {
            CSmartApplication.getInstance().setDeviceId(getDeviceID());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // permissions and grantResults are parallel, so index i of one matches index i of the
            // other. A cancelled request gives empty arrays, so nothing is added.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                } else {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        CSmartApplication.getInstance().setDeviceId(getDeviceID());
                    }
                }
            }
            // Only refused storage and audio access shows a toast. A phone-state refusal shows
            // nothing, and no device id is stored here.
            for (String de : deniedPermissions) {
                if (de.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUI.showLong(R.string.permissions_write);
                } else if (de.equals(Manifest.permission.RECORD_AUDIO)) {
                    ToastUI.showLong(R.string.permissions_record);
                } else if (de.equals(Manifest.permission.READ_PHONE_STATE)) {
                }
            }
        }
    }

    /**
     * 获取设备的ID
     */
    public String getDeviceID() {
        SharedPreferences mySharedPreferences = getSharedPreferences("csmart",
                Activity.MODE_PRIVATE);
        // The id is cached in the private csmart preferences under deviceID. TelephonyManager is
        // asked only when nothing is stored yet; later calls return the cached value.
        String mDeviceID = mySharedPreferences.getString("deviceID", "");
        if (mDeviceID.isEmpty()) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            //使用TelephonyManager对象生成ID
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs READ_PHONE_STATE. That is why requestPermissions and
            // onRequestPermissionsResult call this method only once that permission is granted, or
            // below API 23.
            mDeviceID = tm.getDeviceId();
            editor.putString("deviceID", mDeviceID);
            // commit writes synchronously, so the id is persisted before this method returns.
            editor.commit();
        }
        return mDeviceID;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Drops any queued MSG_CLOSE_DIALOG and other pending messages on mHandler, so none of
        // them runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with addActivity in onCreate, removing this activity from the application's list.
        CSmartApplication.getInstance().removeActivity(this);
    }

    /**
     * DismissListener callback: restores full window opacity after a dialog that dimmed the window
     * closes.
     */
    @Override
    public void onDismissListener() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows the single fragment of the given class in framelayout_content. The class name serves
     * as the tag, so findFragmentByTag reuses an instance that was already added. Otherwise
     * newInstance creates one, which needs a public no-argument constructor. The previous fragment
     * is hidden, not removed, so its state survives. Example: main, then EQ, then main hides
     * MainFragment and adds EQFragment, then hides EQFragment and shows the same MainFragment
     * again.
     */
    private void switchContent(Class<? extends Fragment> clazz) {
        //开启Fragment事务
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //寻找要到current对象
        Fragment userFragment = fm.findFragmentByTag(clazz
                .getName());

        if (userFragment == null) {
            try {
                userFragment = clazz.newInstance();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Choosing the entry already shown finds the same instance, so it is neither hidden nor
        // added again, only shown.
        if (nowFragment != null && nowFragment != userFragment) {
            ft.hide(nowFragment);
        }
        if (!userFragment.isAdded()) {    //先判断是否被add过
            ft.add(R.id.framelayout_content, userFragment, clazz.getName()); //隐藏当前的fragment，add下一个到Activity中
        } else {
            ft.show(userFragment);  //隐藏当前的fragment，显示下一个
        }

        // commitAllowingStateLoss lets the switch run even after the activity has saved its state;
        // the change may then be lost on restore.
        ft.commitAllowingStateLoss();
        // Updated after the commit so the next call hides the fragment that is visible now.
        nowFragment = userFragment;

    }

    /**
     * Exits on two back presses within 2000 ms. The first press, or any press more than 2 s after
     * the last toast, shows a toast and records the time. Example: toast at t=5000; a press at
     * 6500 (1500 ms later) exits, while a press at 7500 (2500 ms later) shows the toast again. On
     * exit it finishes the tracked activities, stops PlayService and ALink music, and then this
     * activity. Back presses return true, so default back handling never runs; other keys return
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                CSmartApplication.getInstance().finishActivity();
                if (mBinder != null) {
                    mBinder.stop();
                }
                ALinkManager.getInstance().destroyMusic();
                finish();
            }
            isExit = true;
        }
        return isExit;

    }

    /**
     * Handles the update-check result. An exactly equal version name string means up to date; any
     * other name, older or newer, opens UpdateDialogActivity with the info as the update_info
     * extra.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            if (info.getAppVersionName().equals(getVersion())) {
                return;
            }
            appUpdateInfo = info;
            Intent it = new Intent(MainActivity.this, UpdateDialogActivity.class);
            it.putExtra("update_info", appUpdateInfo);
            startActivity(it);
        }
    }


    /**
     * 检测网络
     *
     * @return true or false
     */
    public boolean isNetworkConnected() {
        // A network that is still connecting counts as connected. No active network (null) gives
        // false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {

            return mNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }


    /**
     * Returns the installed versionName, or the initial empty string if the lookup throws.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Wires the side menu. imgTransparent is visible only while the menu is open, and tapping it
     * closes the menu, so a tap outside the menu dismisses it.
     */
    private void iniSlidingMenu() {
        mSlidingMenu = (SlidingMenu) findViewById(R.id.drawer_layout);
        imgTransparent = (ImageView) findViewById(R.id.img_transparent);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen(boolean isOpen) {
                if (isOpen) {
                    imgTransparent.setVisibility(View.VISIBLE);
                } else {
                    imgTransparent.setVisibility(View.GONE);
                }

            }
        });
        imgTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.closeMenu();
            }
        });
        // The header shows the nickname and avatar as CustomLoginBusiness holds them at creation;
        // this class does not refresh them later.
        tvAliName.setText(CustomLoginBusiness.getInstance().getNickName());
        String avatarUrl = CustomLoginBusiness.getInstance().getAvatarUrl();
        // ImageLoader loads the avatar asynchronously into the circular view, using the shared
        // list display options.
        imageLoader.displayImage(avatarUrl, imgAliCover, options);


    }

    /**
     * Requires onCreate to have run, since mSlidingMenu is assigned in iniSlidingMenu.
     */
    public void openMenu() {
        mSlidingMenu.openMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause here and onResume in onResume form a pair, letting the analytics
        // SDK time each visit to this screen.
        MobclickAgent.onPause(this);
        // Turns off the transition animation when leaving this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * 关闭程序
     */
    private void closeApp() {
        // LoginActivity starts before this activity finishes, so the login screen replaces it.
        // Music in both ALink and PlayService is paused, not stopped, and then the application's
        // finishActivity runs.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        ALinkManager.getInstance().pauseMusic();
        if (CSmartApplication.getInstance().getmBinder() != null) {
            CSmartApplication.getInstance().getmBinder().pause();
        }
        CSmartApplication.getInstance().finishActivity();
        finish();
    }

    /**
     * Grays the six navigation entries and restores their unchecked icons; the caller then
     * highlights one. The update and logout entries are not touched.
     */
    private void setMenuSelected() {
        tvXinSmart.setTextColor(getResources().getColor(R.color.gray));
        tvXinSmart.setCompoundDrawables(getTextDrawable(R.drawable.ic_smart), null, null, null);
        tvTws.setTextColor(getResources().getColor(R.color.gray));
        tvTws.setCompoundDrawables(getTextDrawable(R.drawable.ic_tws), null, null, null);
        tvEq.setTextColor(getResources().getColor(R.color.gray));
        tvEq.setCompoundDrawables(getTextDrawable(R.drawable.ic_eq), null, null, null);
        tvMusicSet.setTextColor(getResources().getColor(R.color.gray));
        tvMusicSet.setCompoundDrawables(getTextDrawable(R.drawable.ic_music_set), null, null, null);
        tvSystemSet.setTextColor(getResources().getColor(R.color.gray));
        tvSystemSet.setCompoundDrawables(getTextDrawable(R.drawable.ic_set), null, null, null);
        tvConnect.setTextColor(getResources().getColor(R.color.gray));
        tvConnect.setCompoundDrawables(getTextDrawable(R.drawable.ic_device), null, null, null);
    }

    /**
     * setCompoundDrawables draws only drawables that have bounds. Setting them to the drawable's
     * minimum width and height gives each icon its natural size.
     */
    private Drawable getTextDrawable(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;

    }
}
