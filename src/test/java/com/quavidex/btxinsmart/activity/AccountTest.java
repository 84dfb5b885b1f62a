/*
 * Robolectric tests that drive the account flows (login, registration, password reset and change,
 * logout, session refresh) through the real screens against the stub cloud server that
 * TestCSmartApplication starts. Each step types into EditTexts, clicks, then pumps the main looper
 * until a started activity, a toast or a server-side change shows the result.
 * TestCSmartApplication creates the server only when it is still null, so accounts it holds can
 * outlast one test; each test here uses its own phone number. Shared state is read from the
 * server's request log, the stored preferences and the login singletons.
 */
package com.quavidex.btxinsmart.activity;

import static com.quavidex.btxinsmart.TestCSmartApplication.pump;
import static com.quavidex.btxinsmart.TestCSmartApplication.pumpUntil;
import static com.quavidex.btxinsmart.TestCSmartApplication.server;
import static com.quavidex.btxinsmart.TestCSmartApplication.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.fragment.SystemSettingsFragment;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through their screens, against the stub cloud server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static <T extends Activity> T start(Class<T> c) {
        // setup() runs the activity through create, start and resume, so its views exist and are
        // laid out before the test touches them.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs what the click posted and is already due, such as a dialog's
        // show or a handler message, so the next check sees it; work on other threads still needs
        // pump or pumpUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Checks the latest dialog's message and closes it with OK. */
    private static void closeDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Comparing with the resource string makes the test fail when a different dialog is on
        // top.
        assertEquals(str(message), ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        click(dialog.findViewById(R.id.tv_dialog_ok));
    }

    /** How many requests for path the server has had. */
    private static long sent(String path) {
        // Matches by substring, so "POST /account/login" counts for "/account/login"; callers
        // compare a count taken before an action with one taken after it.
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the activity has started another of the given class, and answers its intent. */
    private static Intent waitStarted(Activity a, Class<?> c) {
        // A one-slot array holds the result because the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        assertTrue("started " + c.getSimpleName(), pumpUntil(10000, () -> {
            // Each poll takes started intents off the activity's queue until one names class c;
            // non-matching intents, such as permission requests, are consumed, and intents after
            // the match stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static boolean toastIs(String text) {
        // Only the latest toast is checked, so a matching toast that a later one replaced no
        // longer counts.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void toast(String text) {
        assertTrue("toast " + text, pumpUntil(10000, () -> toastIs(text)));
    }

    /** Logs in through the login screen; answers the screen. */
    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, mobile);
        type(login, R.id.edt_pwd, password);
        click(login, R.id.tv_done);
        // Fails the assertion if MainActivity has not been started within 10 seconds, e.g. when
        // the password is refused.
        waitStarted(login, MainActivity.class);
        return login;
    }

    @Test
    public void loginOpensMainAndFillsTheSession() {
        server.addAccount("13800000001", "secret1");
        login("13800000001", "secret1");
        // The stored login info must not hold the password in plain text.
        assertFalse(SharePreferecnceUtils.getLoginInfo().contains("secret1"));
        assertEquals("cchipbt", SharePreferecnceUtils.getLoginType());
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        // The app's session id must be the token the server issued for this account.
        assertEquals(server.tokenOf("13800000001"), CustomLoginBusiness.getInstance().getSessionID());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() {
        server.addAccount("13800000002", "secret2");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, "13800000002");
        type(login, R.id.edt_pwd, "wrong");
        click(login, R.id.tv_done);
        toast("The phone number or the password is wrong");
        // Null means the refused login started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(CustomLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void loginWithAnEmptyFieldShowsADialog() {
        LoginActivity login = start(LoginActivity.class);
        long sent = sent("/account/login");
        type(login, R.id.edt_user, "13800000003");
        click(login, R.id.tv_done);
        // The window is dimmed to alpha 0.6 while the dialog shows and back to 1 once it is
        // closed.
        assertEquals(0.6f, login.getWindow().getAttributes().alpha, 0.01f);
        closeDialog(R.string.login_empty);
        assertEquals(1f, login.getWindow().getAttributes().alpha, 0.01f);
        pump(1000);
        // Even after a second of pumping the request count is unchanged: an empty password sends
        // no login request.
        assertEquals(sent, sent("/account/login"));
    }

    /** The app has run a while before the user signs in: the connected speaker is bound to that user. */
    @Test
    public void signingInBindsTheSpeakerToTheUser() {
        String user = server.addAccount("13800000005", "secret5");
        // Gives the app time to find and connect the speaker before the user signs in.
        pump(2000);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, "13800000005");
        type(login, R.id.edt_pwd, "secret5");
        open(login, R.id.tv_done, MainActivity.class);
        // Binding happens after the session starts, hence the 60-second wait; exactly one device
        // must be bound.
        assertTrue(pumpUntil(60000, () -> AlinkCloud.devicesOf(user).size() == 1));
        assertEquals(ALinkManager.getInstance().getUUID(), AlinkCloud.devicesOf(user).get(0));
    }

    @Test
    public void savedCredentialsLogInWithoutATap() {
        server.addAccount("13800000004", "secret4");
        login("13800000004", "secret4");
        LoginActivity again = start(LoginActivity.class);
        assertEquals("13800000004", text(again, R.id.edt_user));
        // No click here: the credentials saved by the first login make the new login screen open
        // MainActivity by itself.
        waitStarted(again, MainActivity.class);
        assertEquals(server.tokenOf("13800000004"), CustomLoginBusiness.getInstance().getSessionID());
    }

    @Test
    public void taobaoLoginItsAutoLoginAndLogout() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_taobao);
        waitStarted(login, MainActivity.class);
        assertEquals("taobao", SharePreferecnceUtils.getLoginType());
        assertEquals("login.taobao", CustomLoginBusiness.getInstance().getLoginTyoe());
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        // After the app's login info is cleared, a new login screen still reaches MainActivity and
        // the Alink side stays logged in.
        CustomLoginBusiness.getInstance().cleanLoginInfo();
        waitStarted(start(LoginActivity.class), MainActivity.class);
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        // A null mobile makes logOut check the member SDK's session instead of a server token.
        logOut(null, start(MainActivity.class), R.id.tv_logout);
    }

    @Test
    public void passwordSwitchShowsAndHidesThePassword() {
        LoginActivity login = start(LoginActivity.class);
        EditText pwd = login.findViewById(R.id.edt_pwd);
        click(login, R.id.iv_pwd_switch);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_pwd_switch);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void weiboAndWechatSayNoFunction() {
        LoginActivity login = start(LoginActivity.class);
        for (int id : new int[] {R.id.iv_weibo, R.id.iv_wechat}) {
            click(login, id);
            closeDialog(R.string.toast_no_function);
            assertEquals(1f, login.getWindow().getAttributes().alpha, 0.01f);
        }
    }

    /** Opens the screen that the view with id starts from a. */
    private static <T extends Activity> T open(Activity a, int id, Class<T> c) {
        click(a, id);
        // The screen is built from the intent that was actually started, so the extras the first
        // screen put in reach it.
        return Robolectric.buildActivity(c, waitStarted(a, c)).setup().get();
    }

    /** Asks the screen for a check code for mobile and answers it. */
    private static String checkCode(Activity a, String mobile) {
        askCode(a, mobile);
        // The code is requested asynchronously, so the server is polled until it has issued one
        // for this number.
        assertTrue(pumpUntil(10000, () -> server.lastCheckCode(mobile) != null));
        return server.lastCheckCode(mobile);
    }

    private static void askCode(Activity a, String mobile) {
        type(a, R.id.edt_phone, mobile);
        click(a, R.id.tv_get_code);
    }

    private static void passwordTwice(Activity a, String password) {
        type(a, R.id.edt_pwd, password);
        type(a, R.id.edt_pwd_check, password);
        click(a, R.id.tv_next);
    }

    @Test
    public void registerFromTheLoginScreen() {
        RegisterActivity register = open(start(LoginActivity.class), R.id.tv_regist, RegisterActivity.class);
        type(register, R.id.edt_check_code, checkCode(register, "13800000010"));
        passwordTwice(register, "fresh10");
        toast(str(R.string.register_succ));
        assertTrue(register.isFinishing());
        assertTrue(server.passwordIs("13800000010", "fresh10"));
    }

    @Test
    public void resetAForgottenPassword() {
        server.addAccount("13800000011", "old11");
        ResetPasswordActivity reset = open(start(LoginActivity.class), R.id.tv_forget, ResetPasswordActivity.class);
        String code = checkCode(reset, "13800000011");
        // Changing the first digit guarantees a wrong code: "123456" becomes "223456", "987654"
        // becomes "187654".
        type(reset, R.id.edt_check_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(reset, R.id.tv_next);
        toast(str(R.string.reset_password_check_code_fail));
        type(reset, R.id.edt_check_code, code);
        click(reset, R.id.tv_next);
        // The second layout appearing means the server accepted the right code.
        assertTrue(pumpUntil(10000, () -> reset.findViewById(R.id.lay_second).getVisibility() == View.VISIBLE));
        passwordTwice(reset, "new11");
        assertTrue(pumpUntil(10000, () -> reset.findViewById(R.id.lay_third).getVisibility() == View.VISIBLE));
        assertTrue(server.passwordIs("13800000011", "new11"));
        // On the third step the next button finishes the screen.
        click(reset, R.id.tv_next);
        assertTrue(reset.isFinishing());
        // Logging in with the new password proves the reset took effect end to end.
        login("13800000011", "new11");
    }

    @Test
    public void changeThePasswordFromTheSettings() {
        server.addAccount("13800000012", "old12");
        login("13800000012", "old12");
        ModifyPasswordActivity modify = open(start(SettingsActivity.class), R.id.lay_reset_pwd, ModifyPasswordActivity.class);
        type(modify, R.id.edt_old_pwd, "wrong");
        // passwordTwice also presses next, so this submits with the wrong old password.
        passwordTwice(modify, "new12");
        toast("The old password is wrong");
        assertFalse(modify.isFinishing());
        type(modify, R.id.edt_old_pwd, "old12");
        click(modify, R.id.tv_next);
        toast(str(R.string.modify_password_succ));
        assertTrue(modify.isFinishing());
        assertTrue(server.passwordIs("13800000012", "new12"));
        assertFalse(SharePreferecnceUtils.getLoginInfo().contains("new12"));
        // The saved credentials were updated to the new password, so the login screen signs in on
        // its own again.
        waitStarted(start(LoginActivity.class), MainActivity.class);
    }

    /**
     * Confirms the logout dialog that the view with id opens, and checks the user is out everywhere
     * (on the server for mobile, or in the member login when mobile is null).
     */
    private static void logOut(String mobile, Activity screen, int id) {
        click(screen, id);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        waitStarted(screen, LoginActivity.class);
        // A null mobile checks the Taobao member session; otherwise the server must no longer hold
        // a token for the account.
        assertNull(mobile == null ? MemberSDK.getService(LoginService.class).getSession() : server.tokenOf(mobile));
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());
        // The stored login info is expected to read "0:0" after logout.
        assertEquals("0:0", SharePreferecnceUtils.getLoginInfo());
    }

    @Test
    public void logOutFromTheMenu() {
        server.addAccount("13800000013", "pw13");
        login("13800000013", "pw13");
        MainActivity main = start(MainActivity.class);
        long sent = sent("/account/logout");
        click(main, R.id.tv_logout);
        // Cancelling must restore the window alpha and send no logout request, checked after a
        // second of pumping.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel));
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01f);
        pump(1000);
        assertEquals(sent, sent("/account/logout"));
        logOut("13800000013", main, R.id.tv_logout);
    }

    @Test
    public void logOutFromTheSettings() {
        server.addAccount("13800000014", "pw14");
        login("13800000014", "pw14");
        logOut("13800000014", start(SettingsActivity.class), R.id.tv_login_out);
    }

    @Test
    public void logOutFromTheSettingsFragment() {
        server.addAccount("13800000015", "pw15");
        login("13800000015", "pw15");
        MainActivity main = start(MainActivity.class);
        // commitNow adds the fragment at once, so its logout view can be found right after.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout_content, new SystemSettingsFragment()).commitNow();
        logOut("13800000015", main, R.id.tv_login_out);
    }

    @Test
    public void theAlinkSideRefreshesTheSession() {
        server.addAccount("13800000016", "pw16");
        login("13800000016", "pw16");
        String old = CustomLoginBusiness.getInstance().getSessionID();
        // The refresh runs asynchronously; the loop waits for the session id to change from the
        // old one.
        AlinkLoginBusiness.getInstance().refreshSession();
        assertTrue(pumpUntil(10000, () -> !old.equals(CustomLoginBusiness.getInstance().getSessionID())));
        // The new session id must match the token the server now holds for the account.
        assertEquals(server.tokenOf("13800000016"), CustomLoginBusiness.getInstance().getSessionID());
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void errorAnswersShowTheServersMessage() {
        server.addAccount("13800000020", "pw20");
        RegisterActivity register = start(RegisterActivity.class);
        askCode(register, "13800000020");
        toast("This phone number is already registered");
        // A refused code request leaves the button showing its original get-code label.
        assertEquals(str(R.string.register_get_check_code), text(register, R.id.tv_get_code));
        // The "x" prefix makes the code wrong for a number that did receive one.
        type(register, R.id.edt_check_code, "x" + checkCode(register, "13800000021"));
        passwordTwice(register, "pw21");
        toast("The check code is wrong");
        assertFalse(register.isFinishing());

        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        askCode(reset, "13800000022");
        // Asking for a reset code for an unregistered number shows the check-code failure toast.
        toast(str(R.string.register_check_code_fail));

        String url = System.getProperty(CloudServer.SERVER_PROPERTY);
        // Points the app at port 1 on the loopback address, where the connection fails, so the
        // login shows the network error toast.
        System.setProperty(CloudServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            LoginActivity login = start(LoginActivity.class);
            type(login, R.id.edt_user, "13800000020");
            type(login, R.id.edt_pwd, "pw20");
            click(login, R.id.tv_done);
            toast(str(R.string.network_error));
        } finally {
            // Restored in finally so later requests in this run go to the stub server again, even
            // when the toast check fails.
            System.setProperty(CloudServer.SERVER_PROPERTY, url);
        }
    }
}
