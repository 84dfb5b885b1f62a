package com.aliyun.alink.business.login;

import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.aliyun.alink.cloud.AlinkCloud;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.LoginActivity;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.ut.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The login bridge to the Alink SDK (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class AlinkLoginBusinessTest {

    /**
     * After the app's SDK init, the login screen's login goes through AlinkLoginBusiness to the
     * adaptor and tells the login listeners (the app's ChannelBindHelper binds the phone's push
     * channel); the menu's logout tells them too (the channel is unbound).
     */
    @Test
    public void loginAndLogoutTellTheLoginListeners() {
        List<Boolean> told = new CopyOnWriteArrayList<>();
        IAlinkLoginStatusListener listener = told::add;
        AlinkLoginBusiness.getInstance().registerLoginListener(listener, false);
        String user = server.addAccount("13900000031", "pw31");
        String phone = UTDevice.getUtdid(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText("13900000031");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("pw31");
        click(login.findViewById(R.id.tv_done));
        assertTrue(pumpUntil(10000, () -> told.contains(true)));
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        assertTrue(pumpUntil(10000, () -> AlinkCloud.channelsOf(user).containsKey(phone)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tv_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        assertTrue(pumpUntil(10000, () -> told.size() == 2));
        assertEquals(List.of(true, false), told);
        assertTrue(pumpUntil(10000, () -> !AlinkCloud.channelsOf(user).containsKey(phone)));
        AlinkLoginBusiness.getInstance().unregisterLoginListener(listener);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
