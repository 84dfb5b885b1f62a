package com.aliyun.alink.business.login;

import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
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

/** The login bridge to the Alink SDK (issues 3 and 16). */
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
        String user = signIn("13900000031", "pw31");
        assertTrue(pumpUntil(10000, () -> told.contains(true)));
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());

        logOut();
        assertTrue(pumpUntil(10000, () -> told.size() == 2));
        assertEquals(List.of(true, false), told);
        assertTrue(pumpUntil(10000, () -> !AlinkCloud.channelsOf(user).containsKey(UTDevice.getUtdid(null))));
        AlinkLoginBusiness.getInstance().unregisterLoginListener(listener);
    }

    /**
     * The cloud no longer knows the user's IoT token (as after its restart): the logout's unbind is
     * refused, and the SDK refreshes the account once, through the login adaptor to the app's server.
     */
    @Test
    public void aCallRefusedForItsSessionRefreshesTheAccountOnce() {
        signIn("13900000032", "pw32");
        AlinkCloud.reset();
        long before = refreshes();
        logOut();
        assertTrue(pumpUntil(10000, () -> refreshes() == before + 1));
        pump(3000);
        assertEquals(before + 1, refreshes());
    }

    /** Signs in on the login screen; answers the user id once the phone's channel is bound to it. */
    private static String signIn(String mobile, String password) {
        String user = server.addAccount(mobile, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        click(login.findViewById(R.id.tv_done));
        assertTrue(pumpUntil(10000, () -> AlinkCloud.channelsOf(user).containsKey(UTDevice.getUtdid(null))));
        return user;
    }

    /** Logs out from the menu. */
    private static void logOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tv_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
    }

    private static long refreshes() {
        return server.requests().stream().filter(r -> r.equals("POST /account/token/refresh")).count();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
