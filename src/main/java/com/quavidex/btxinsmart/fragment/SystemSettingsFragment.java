/*
 * Shows the system settings screen inside MainActivity: a title bar, a sync switch that cannot
 * stay on, the current source setting and the app version, with actions for update checks, source
 * selection, password change and logout. Clicks arrive through onViewClicked, which dispatches on
 * view id. Logout runs in stages: the confirm dialog calls onLoginOutListener, which shows a
 * progress dialog and starts the logout that matches the stored login type. Results come back as
 * messages to mHandler, which after a one-second delay dismisses the dialog, and closeApp then
 * returns the user to LoginActivity. While a dialog is open the host window is dimmed to alpha
 * 0.6, and each dialog callback restores it to 1.
 */
package com.quavidex.btxinsmart.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavidex.btxinsmart.activity.LoginActivity;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.activity.ModifyPasswordActivity;
import com.quavidex.btxinsmart.activity.SourceActivity;
import com.quavidex.btxinsmart.activity.UpdateDialogActivity;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.cloudhttp.Logout;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.listener.LoginOutListener;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.quavidex.btxinsmart.widget.LoginOutDialog;
import com.quavidex.btxinsmart.widget.SwitchView;
import com.quavidex.btxinsmart.widget.ToastDialog;

import org.json.JSONException;

public class SystemSettingsFragment extends Fragment implements DismissListener, LoginOutListener {

    private static final String TAG = SystemSettingsFragment.class.getSimpleName();

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.sv_sync)
    SwitchView svSync;
    @Bind(R.id.lay_sync_tip)
    LinearLayout laySyncTip;
    @Bind(R.id.tv_source)
    TextView tvSource;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    /**
     * Set from getActivity in onCreateView; mHandler drops every message while this is still null.
     */
    private Context mContext;
    private MainActivity mActivity;
    /**
     * 升级
     */
    private AppUpdateInfo appUpdateInfo;
    /**
     * Created by showDialog and nulled by dismissDialog, so a later dismiss from the timeout
     * message or a close path does nothing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * TIME_DELAY is the ten-second fallback after which MSG_CLOSE_DIALOG removes the logout
     * progress dialog, even if no logout result arrives. The two message codes share one switch in
     * mHandler with the Logout result codes, so their values must differ from those codes.
     */
    private static final int TIME_DELAY = 10000;
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_CLOSE_APP = 10001;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, the fragment can only be attached to a MainActivity; any other
        // host throws ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_settings, container, false);
        // Binding must come before initUi, which reads the bound fields; onDestroyView unbinds
        // them again.
        ButterKnife.bind(this, view);
        mContext = getActivity();
        initUi();
        return view;
    }

    private void initUi() {
        tvTitle.setText(R.string.menu_system_set);
        imgLeft.setImageResource(R.drawable.ic_bar_toggle);
        // getVersion returns an empty string if the package lookup fails, in which case the label
        // shows just V.
        tvVersion.setText("V"+getVersion());
        setTvSource();

        // Turning the switch on is refused: it is forced back off and a no-function dialog opens
        // with this fragment as its dismiss listener. The window stays dimmed until
        // onDismissListener restores full alpha.
        svSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svSync.setOpened(false);
                new ToastDialog(mContext, R.string.toast_no_function).setListener(SystemSettingsFragment.this);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.6f;
                getActivity().getWindow().setAttributes(lp);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svSync.setOpened(false);
            }
        });
        laySyncTip.setVisibility(View.GONE);

    }

    /**
     * 关闭Client
     */
    private void closeApp() {
        // LoginActivity is started before this activity and the ones tracked by the application
        // are finished, so the login screen is what remains. Playback is paused through
        // ALinkManager and, when a player binder exists, through the binder too.
        startActivity(new Intent(mContext, LoginActivity.class));
        ALinkManager.getInstance().pauseMusic();
        if (CSmartApplication.getInstance().getmBinder() != null) {
            CSmartApplication.getInstance().getmBinder().pause();
        }
        CSmartApplication.getInstance().finishActivity();
        mActivity.finish();
    }

    @OnClick({R.id.lay_left, R.id.img_sync, R.id.lay_update, R.id.lay_source, R.id.tv_login_out,
             R.id.lay_reset_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                mActivity.openMenu();
                break;
            // A click on the sync image is accepted and ignored.
            case R.id.img_sync:
                break;
            case R.id.lay_update:
                checkUpdata();
                break;
            case R.id.lay_source:
                // Request code 1001 is matched in onActivityResult to refresh the source label.
                startActivityForResult(new Intent(mContext, SourceActivity.class), 1001);
                break;
            case R.id.lay_reset_pwd:
                startActivity(new Intent(mContext, ModifyPasswordActivity.class));
                break;
            case R.id.tv_login_out:
                // The logout dialog reports back through onLoginOutListener or
                // onLoginOutCancelListener, and both restore the alpha dimmed here.
                new LoginOutDialog(mContext).setListener(this);
                WindowManager.LayoutParams lp3 = mActivity.getWindow().getAttributes();
                lp3.alpha = 0.6f;
                mActivity.getWindow().setAttributes(lp3);
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
        }
    }

    /**
     * 百度SDK检查更新
     */
    private void checkUpdata() {
        if (isNetworkConnected()) {
            // The check answers asynchronously through MyCPCheckUpdateCallback. The application
            // flag is cleared as soon as the request is sent, before any answer arrives.
            BDAutoUpdateSDK.cpUpdateCheck(mContext, new MyCPCheckUpdateCallback());
            CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
        } else {
            ToastUI.showShort(R.string.network_error);
        }
    }

    /**
     * A connection still being set up counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    //获取版本号
    public String getVersion() {
        String version = "";
        try {
            // ---get the package info---
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);

            version = pi.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null until onCreateView binds again.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from SourceActivity that reports a change refreshes the label; a cancelled
        // pick keeps the old text.
        if (requestCode == 1001 && resultCode == SourceActivity.RESULT_SOURCE_CHANGED) {
            setTvSource();
        }
    }

    private void setTvSource() {
        // Stored values 0, 1 and 2 map to the default, network and local labels; any other value
        // leaves the label text unchanged.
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

    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
            // Any difference in version name opens the update screen, not only a newer one. For
            // example, a remote 1.0.3 against a local 1.0.4 still starts UpdateDialogActivity. An
            // empty string from a failed getVersion also differs.
            if (!appUpdateInfo.getAppVersionName().equals(getVersion())) {
                SystemSettingsFragment.this.appUpdateInfo = appUpdateInfo;
                Intent intent = new Intent(mContext, UpdateDialogActivity.class);
                intent.putExtra("update_info", SystemSettingsFragment.this.appUpdateInfo);
                startActivity(intent);
                logShow("rao true");
            } else {
                ToastUI.showShort(R.string.tip_isnew);
                logShow("rao false");
            }
        }

    }

    @Override
    public void onDismissListener() {
        // Undoes the dimming applied when the no-function dialog opened by setting alpha back to
        // 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onLoginOutListener() {
        // The progress dialog is shown first and schedules its own ten-second removal, so it goes
        // away even if neither logout branch below reports back.
        showDialog();
        SharePreferecnceUtils.setLoginType("cchipbt");
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // This logout always ends with MSG_CLOSE_APP, on success and on failure alike, so the user
        // is returned to the login screen either way.
        if (CustomLoginBusiness.getInstance().getLoginTyoe().equals("login.taobao")) {
            CustomLoginBusiness.getInstance().doLogout(new LogoutCallback() {
                @Override
                public void onSuccess() {
                    logShow("onSuccess");
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }

                @Override
                public void onFailure(int i, String s) {
                    logShow("onFailure: " + s.toString());
                    logShow("onFailure: " + i);
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }
            });
        } else if (CustomLoginBusiness.getInstance().getLoginTyoe().equals("login.quavidex")) {
            // The Logout request reports MSG_LOGOUT_SUCC or MSG_LOGOUT_FAIL to mHandler. If
            // building it throws JSONException, or the login type matches neither branch, no
            // message is sent and only the ten-second timeout clears the progress dialog.
            Logout logout = new Logout(mContext, mHandler);
            try {
                logout.serverLogout(CustomLoginBusiness.getInstance().getSessionID(), CustomLoginBusiness.getInstance().getTaobaoUserID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onLoginOutCancelListener() {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_loginout), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void logShow(String logStr) {
        Log.e(TAG, logStr);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before onCreateView has set mContext are dropped.
            if (mContext != null) {

                switch (msg.what) {
                    // server logout succeeded
                    case Logout.MSG_LOGOUT_SUCC:
                        logShow("MSG_REQ_LOGOUT_SUCC");
                        // Each close path waits one second on a fresh Handler before dismissing
                        // the progress dialog and calling closeApp.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        // The server session has ended: CustomLoginBusiness forgets the user.
                        CustomLoginBusiness.getInstance().cleanLoginInfo();
                        // The platform login is logged out and the stored login info is reset at
                        // once, while the screen change waits for the delayed runnable.
                        AlinkLoginBusiness.getInstance().logout(mContext.getApplicationContext(), null);
                        SharePreferecnceUtils.setLoginInfo("0:0");
                        break;
                    // server logout failed
                    case Logout.MSG_LOGOUT_FAIL:
                        logShow("MSG_REQ_LOGOUT_FAIL");
                        // On failure the stored login info is still reset, but only inside the
                        // delayed runnable, and cleanLoginInfo and the platform logout are not
                        // called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharePreferecnceUtils.setLoginInfo("0:0");
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        break;
                    // Sent by the logout callback on both success and failure; this path does not
                    // change stored login info.
                    case MSG_CLOSE_APP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                closeApp();
                            }
                        }, 1000);
                        break;
                    case MSG_CLOSE_DIALOG:
                        // Ten-second fallback from showDialog; if a close path already dismissed
                        // the dialog, the null check in dismissDialog makes this a no-op.
                        dismissDialog();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };
}
