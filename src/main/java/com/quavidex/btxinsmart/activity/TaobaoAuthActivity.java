/*
 * Shows and requests a Taobao authorization without touching the app's own login. onCreate
 * registers the screen with the application, looks up the SDK's LoginService and, when it exists,
 * shows the session it already holds and wires the auth button to authorize. authorize disables
 * the button, shows a waiting text and hands a callback to the service. Either outcome re-enables
 * the button and shows the session or the failure code and message. onDestroy removes the screen
 * from the application's list.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;

/**
 * Taobao authorization, opened by the home's crosstalk tile. It shows whether the member login
 * SDK holds a Taobao session and authorizes the account through that SDK's LoginService.auth (the
 * call CustomLoginBusiness.doLogin makes), then shows the outcome. The app's own login is left as
 * it is.
 */
public class TaobaoAuthActivity extends AppCompatActivity {

    private TextView tvStatus;
    private TextView tvAuth;
    /**
     * Set once in onCreate; when it is null the auth button never gets a listener.
     */
    private LoginService mLoginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_auth);
        // Paired with removeActivity in onDestroy, so the application's list does not keep a
        // finished screen.
        CSmartApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.taobao_auth_title);
        ((ImageView) findViewById(R.id.img_left)).setImageResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStatus = (TextView) findViewById(R.id.tv_auth_status);
        tvAuth = (TextView) findViewById(R.id.tv_auth);

        mLoginService = MemberSDK.getService(LoginService.class);
        // Without the service the button stays disabled and has no listener, so authorize never
        // runs against a null service.
        if (mLoginService == null) {
            tvStatus.setText(R.string.taobao_auth_unavailable);
            tvAuth.setEnabled(false);
            return;
        }
        showSession(mLoginService.getSession());
        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    private void authorize() {
        // Stays disabled while the request is pending, so a second tap cannot start another auth;
        // both callbacks enable it again.
        tvAuth.setEnabled(false);
        tvStatus.setText(R.string.taobao_auth_waiting);
        mLoginService.auth(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                // The answer can come after the user has left, so a finishing screen's views are
                // left alone.
                if (isFinishing()) {
                    return;
                }
                tvAuth.setEnabled(true);
                showSession(session);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                tvAuth.setEnabled(true);
                tvStatus.setText(getString(R.string.taobao_auth_failed, code, msg));
            }
        });
    }

    /**
     * A null session means no account is authorized; otherwise the session's nick fills the
     * success text.
     */
    private void showSession(Session session) {
        if (session != null) {
            tvStatus.setText(getString(R.string.taobao_auth_ok, session.nick));
        } else {
            tvStatus.setText(R.string.taobao_auth_none);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSmartApplication.getInstance().removeActivity(this);
    }
}
