/*
 * Drives the user plug-in's login, registration, binding and password-recovery pages end to end
 * under Robolectric. Each step types into or clicks views of whatever page is on top of the host,
 * then lets queued work finish with settle(). Tests create their users through AccountStore and
 * read each issued verification code back from AccountStore.codes, keyed by the mobile or email it
 * was sent to. The account's answer reaches the shared callback, which stores it in heard; logIn
 * clears heard first and awaitHeard asserts that an answer came. setUp clears the account before
 * every test, but serial is static and keeps counting across the tests of one run.
 */
package com.autonavi.user.page;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.server.AccountStore;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.util.UserSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.autonavi.common.impl.Work.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, the recommended binding and the password recovery, through the pages as the host shows them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Counts the mobiles handed out in this run and supplies their last four digits; being static,
     * it is never reset between tests.
     */
    private static int serial = 0;
    private Account account;
    /**
     * Last answer of the account callback: null until one arrives, then true or false. It is reset
     * by logIn and before direct account calls.
     */
    private Boolean heard;

    /**
     * The host activity must exist before initAccount so the plug-in has somewhere to show pages.
     * clear() and the network flag undo anything an earlier test left behind.
     */
    @Before
    public void setUp() {
        Robolectric.buildActivity(HostActivity.class).setup();
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "initAccount"), null);
        account = CC.getAccount();
        account.clear();
        CC.internetConnected = true;
    }

    /** A mobile number no test has used. */
    private static String newMobile() {
        // Builds "139", then four digits from the clock, then four from the counter; nanoTime %
        // 10000 = 42 with serial 3 gives "13900420003". The counter keeps two calls in one run
        // apart even when the clock part repeats, and the number stays 11 digits while serial is
        // below 10000.
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++serial);
    }

    /**
     * The user comes from AccountStore.create, and the tests later compare its uid with the
     * account's. A null argument leaves that field empty, which is how users without a username or
     * a mobile are made.
     */
    private static AccountStore.User newUser(String name, String password, String mobile, String email) {
        AccountStore.User user = AccountStore.create();
        user.username = name;
        user.password = password;
        user.mobile = mobile;
        user.email = email;
        user.nickname = name;
        return user;
    }

    /**
     * Any error reported to the callback is rethrown as an AssertionError, so a failing flow fails
     * the test instead of leaving heard null.
     */
    private final Callback<Boolean> callback = new Callback<Boolean>() {
        @Override
        public void callback(Boolean result) {
            heard = result;
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {
            throw new AssertionError(ex);
        }
    };

    private void logIn() {
        // Cleared first so that awaitHeard can only pass on an answer to this login, not to an
        // earlier one in the same test.
        heard = null;
        account.login(callback);
        // settle lets the page that login opens be created and attached before the test inspects
        // top().
        settle();
    }

    private static NodeFragment top() {
        return CC.getLastFragment();
    }

    private static View view(int id) {
        // Looks the id up only in the top page's own view tree, so a view belonging to a page
        // underneath is never returned.
        View view = top().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static void click(int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here instead of doing nothing.
        assertTrue(view(id).performClick());
        settle();
    }

    /** Clicks the view of the top page that shows the text (a dialog's button). */
    private static void click(String text) {
        View view = find(top().getView(), text);
        // The label is the failure message, so a missing button names the text that was searched
        // for; the click's own result is not checked.
        assertNotNull(text, view);
        view.performClick();
        settle();
    }

    /**
     * Depth-first search in child order that returns the first TextView, buttons included, whose
     * text equals the given one, or null. contentEquals compares characters, so styled text still
     * matches its plain string.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(int stringId) {
        return CC.getApplication().getString(stringId);
    }

    /** Gets a code on the top page and waits for the server to "send" it. */
    private static String getCode(int button, final String target) throws Exception {
        // Removing the entry first lets the containsKey check prove that this click issued a code,
        // not an earlier request for the same target.
        AccountStore.codes.remove(target);
        click(button);
        assertTrue(AccountStore.codes.containsKey(target));
        settle();
        return AccountStore.codes.get(target);
    }

    private void awaitHeard() throws Exception {
        settle();
        // heard stays null while the flow still waits on a page. Checking it here gives a clear
        // failure instead of a NullPointerException when assertTrue(heard) unboxes it.
        assertTrue(heard != null);
    }

    /**
     * A new number is registered by its first mobile login. The next login then opens
     * LastUserLoginFragment with that number already filled in.
     */
    @Test
    public void mobileLoginRegistersANewNumberAndOpensTheLastUserPageNextTime() throws Exception {
        String mobile = newMobile();
        logIn();
        assertEquals(UserLoginFragment.class, top().getClass());
        type(R.id.mobile_number_edit, mobile);
        click(R.id.btn_get_authcode);
        assertTrue(top() != null && find(top().getView(), text(R.string.action_continue)) != null);
        // The page must offer a continue button before a code is sent. The entry is removed here
        // so the check below proves that continue issued the code.
        AccountStore.codes.remove(mobile);
        click(text(R.string.action_continue));
        assertTrue(AccountStore.codes.containsKey(mobile));
        settle();
        type(R.id.verify_code_edit, AccountStore.codes.get(mobile));
        click(R.id.mobile_click_login_btn);
        awaitHeard();
        assertTrue(heard);
        assertTrue(account.isLogin());
        // The number used to register is the one the plug-in now holds as the bound mobile.
        assertEquals(mobile, EncryptUserInfoHelper.getInst().getBindingmobile());

        account.clear();
        // Logging in again right after clear() shows which page the plug-in chooses from the
        // remembered last login.
        logIn();
        assertEquals(LastUserLoginFragment.class, top().getClass());
        assertEquals(mobile, ((EditText) view(R.id.mobile_number_edit)).getText().toString());
        type(R.id.verify_code_edit, getCode(R.id.btn_get_authcode, mobile));
        click(R.id.mobile_click_login_btn);
        awaitHeard();
        assertTrue(heard);
        assertEquals(mobile, EncryptUserInfoHelper.getInst().getBindingmobile());
        // the closed login pages' code countdowns end with them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void accountLoginFromTheOtherPageAnswersTheCallerAndAWrongPasswordFails() throws Exception {
        String mobile = newMobile();
        // Prefixing the fresh mobile with a name gives a username no other test uses.
        AccountStore.User user = newUser("ann" + mobile, "secret1", mobile, null);
        logIn();
        click(R.id.gaode_login_tv);
        assertEquals(UserPswLoginFragment.class, top().getClass());
        type(R.id.accout, user.username);
        type(R.id.psw, "wrong1");
        click(R.id.phonelogin);
        // A wrong password is answered with a toast while the page stays open, so the right one
        // can be typed next.
        assertEquals(text(R.string.exception_username_or_pwd_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isLogin());

        type(R.id.psw, "secret1");
        click(R.id.phonelogin);
        awaitHeard();
        assertTrue(heard);
        assertEquals(user.uid, account.getUid());

        account.clear();
        logIn();
        // After a password login, the next login opens the password page with the username filled
        // in. other_login and gaode_login_tv switch between the two login pages.
        assertEquals(UserPswLoginFragment.class, top().getClass());
        assertEquals(user.username, ((EditText) view(R.id.accout)).getText().toString());
        click(R.id.other_login);
        assertEquals(UserLoginFragment.class, top().getClass());
        click(R.id.gaode_login_tv);
        assertEquals(UserPswLoginFragment.class, top().getClass());
        // Only the password is typed, because the username survives the switch to the mobile page
        // and back.
        type(R.id.psw, "secret1");
        click(R.id.phonelogin);
        awaitHeard();
        assertTrue(heard);
    }

    @Test
    public void registerFromTheAccountAndFromTheLoginPage() throws Exception {
        String mobile = newMobile();
        heard = null;
        // Calling register on the account opens RegisterFragment without passing through the login
        // page, and its answer reaches the same callback.
        account.register(mobile, true, callback);
        settle();
        assertEquals(RegisterFragment.class, top().getClass());
        click(R.id.provision);
        // The provision link opens a dialog, which is dismissed before the form is filled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.edit_mobile, mobile);
        type(R.id.edit_auth, getCode(R.id.getVerify, mobile));
        click(R.id.complete);
        awaitHeard();
        assertTrue(heard);
        assertEquals(mobile, EncryptUserInfoHelper.getInst().getBindingmobile());

        account.clear();
        String other = newMobile();
        logIn();
        // The login page's title button leads to the same register page, which answers the login
        // callback.
        click(R.id.title_txt_submit);
        assertEquals(RegisterFragment.class, top().getClass());
        type(R.id.edit_mobile, other);
        type(R.id.edit_auth, getCode(R.id.getVerify, other));
        click(R.id.complete);
        awaitHeard();
        assertTrue(heard);
        assertEquals(other, EncryptUserInfoHelper.getInst().getBindingmobile());
    }

    @Test
    public void aLoginWithoutMobileRecommendsBindingAndRemembersASkip() throws Exception {
        // A user with no mobile is sent to BindFragment after a correct password, and skip
        // finishes that login.
        String name = "bob" + newMobile();
        AccountStore.User skipper = newUser(name, "secret2", null, null);
        logIn();
        click(R.id.gaode_login_tv);
        type(R.id.accout, name);
        type(R.id.psw, "secret2");
        click(R.id.phonelogin);
        assertTrue(top() instanceof BindFragment);
        click(R.id.skip);
        awaitHeard();
        assertTrue(heard);
        account.clear();
        logIn();
        // Only the password is typed because the username comes from the last login. awaitHeard
        // passing without pressing skip shows the earlier skip kept BindFragment away.
        type(R.id.psw, "secret2");
        click(R.id.phonelogin);
        awaitHeard();
        assertTrue(heard);
        assertEquals(skipper.uid, account.getUid());

        // a second user's skip is remembered beside the first one's
        account.clear();
        AccountStore.User second = newUser("dan" + newMobile(), "secret2", null, null);
        logIn();
        type(R.id.accout, second.username);
        type(R.id.psw, "secret2");
        click(R.id.phonelogin);
        // The answer to this login is not checked; only whether the skip is remembered matters
        // below.
        click(R.id.skip);
        account.clear();
        logIn();
        // The second user's login also completes without pressing skip, with the account field
        // filled from this user's last login.
        type(R.id.psw, "secret2");
        click(R.id.phonelogin);
        awaitHeard();
        assertEquals(second.uid, account.getUid());

        account.clear();
        String mobile = newMobile();
        // This user binds a mobile instead of skipping. The server writes the number into the same
        // User object, so binder.mobile can be checked directly.
        AccountStore.User binder = newUser("carl" + mobile, "secret3", null, null);
        logIn();
        type(R.id.accout, binder.username);
        type(R.id.psw, "secret3");
        click(R.id.phonelogin);
        assertTrue(top() instanceof BindFragment);
        type(R.id.phoneNum, mobile);
        type(R.id.verifyNum, getCode(R.id.getVerify, mobile));
        click(R.id.next);
        awaitHeard();
        assertTrue(heard);
        assertEquals(mobile, binder.mobile);
        assertEquals(mobile, EncryptUserInfoHelper.getInst().getBindingmobile());
    }

    @Test
    public void forgottenPasswordIsResetByMobileCode() throws Exception {
        String mobile = newMobile();
        // With no username, this user is found by its mobile, which is typed into the account
        // field below.
        AccountStore.User user = newUser(null, "old123", mobile, null);
        NodeFragmentBundle args = new NodeFragmentBundle();
        // The page is started as a task with the StartByStartTask flag set, and the callback given
        // to startTask receives the final login answer.
        args.putBoolean("StartByStartTask", true);
        heard = null;
        CC.startTask(UserPswLoginFragment.class, args, callback);
        settle();
        click(R.id.forget_psw);
        assertEquals(GetAuthCodeForPswFragment.class, top().getClass());
        type(R.id.phoneNum, mobile);
        type(R.id.verifyNum, getCode(R.id.getVerify, mobile));
        click(R.id.next);
        // A correct code leads to ResetPasswordFragment. Completing it returns to
        // UserPswLoginFragment and changes the password on the server.
        assertTrue(top() instanceof ResetPasswordFragment);
        type(R.id.newPassword, "new456");
        click(R.id.complete);
        assertTrue(top() instanceof UserPswLoginFragment);
        assertEquals("new456", user.password);

        type(R.id.accout, mobile);
        // The old password must now be refused and the new one accepted.
        type(R.id.psw, "old123");
        click(R.id.phonelogin);
        assertEquals(text(R.string.exception_username_or_pwd_incorrect), ShadowToast.getTextOfLatestToast());
        type(R.id.psw, "new456");
        click(R.id.phonelogin);
        awaitHeard();
        assertTrue(heard);
        assertEquals(user.uid, account.getUid());
    }

    @Test
    public void thePagesCheckTheirInputBeforeSending() throws Exception {
        logIn();
        // Five digits are too few for a mobile, so the code button stays disabled. A full number
        // still leaves the login button disabled while no code is typed.
        type(R.id.mobile_number_edit, "12345");
        assertFalse(view(R.id.btn_get_authcode).isEnabled());
        String mobile = newMobile();
        type(R.id.mobile_number_edit, mobile);
        assertFalse(view(R.id.mobile_click_login_btn).isEnabled());
        // With the network flag off, the request stops at a network toast and no code is issued;
        // the flag is restored for the rest of the test.
        CC.internetConnected = false;
        click(R.id.btn_get_authcode);
        assertEquals(text(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountStore.codes.containsKey(mobile));
        CC.internetConnected = true;

        click(R.id.gaode_login_tv);
        // An account name with no password keeps the login button disabled. A two-character
        // password is refused with a format toast before any login.
        type(R.id.accout, "someone");
        assertFalse(view(R.id.phonelogin).isEnabled());
        type(R.id.psw, "ab");
        click(R.id.phonelogin);
        assertEquals(text(R.string.sns_psw_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isLogin());
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() throws Exception {
        String mobile = newMobile();
        // The user has a mobile and an email built from it, so the email recovery below reaches
        // the same user.
        newUser(null, "pass1", mobile, mobile + "@example.com");
        logIn();
        type(R.id.mobile_number_edit, mobile);
        String code = getCode(R.id.btn_get_authcode, mobile);
        // Picks whichever of "0000" and "1111" differs from the issued code, so the typed code is
        // always wrong: an issued "0000" gives "1111", anything else gives "0000".
        type(R.id.verify_code_edit, code.equals("0000") ? "1111" : "0000");
        click(R.id.mobile_click_login_btn);
        assertEquals(text(R.string.exception_auth_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isLogin());

        NodeFragmentBundle args = new NodeFragmentBundle();
        // The page opens with type set to 2, and switch_find_way moves it to recovery by email;
        // the address is typed into the same phoneNum field.
        args.putInt("type", 2);
        CC.startFragment(GetAuthCodeForPswFragment.class, args);
        settle();
        click(R.id.switch_find_way);
        String email = mobile + "@example.com";
        type(R.id.phoneNum, email);
        code = getCode(R.id.getVerify, email);
        type(R.id.verifyNum, code.equals("0000") ? "1111" : "0000");
        // Clears the toast left by the mobile attempt, which had the same text, so the next
        // assertion can only see a toast raised by this click.
        ShadowToast.reset();
        click(R.id.next);
        assertEquals(text(R.string.exception_auth_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(GetAuthCodeForPswFragment.class, top().getClass());
        // The refused code leaves the page open and the stored password unchanged.
        assertEquals("pass1", AccountStore.find(mobile).password);
    }

    @Test
    public void aThirdPartyLastLoginOpensItsPage() {
        // A saved third-party last login, with neither account nor mobile, makes login open
        // ThirdPartyLoginFragment. That page shows the saved nickname and a button naming the
        // provider.
        new UserSharePreference(UserSharePreference.SharePreferenceName.user)
                .saveLastLoginInfo(Account.AccountType.QQ, null, "qq nick", null);
        logIn();
        assertEquals(ThirdPartyLoginFragment.class, top().getClass());
        assertEquals("qq nick", ((TextView) view(R.id.last_login_nick)).getText().toString());
        assertEquals(String.format(text(R.string.third_login_btn_text), text(R.string.third_login_name_qq)),
                ((TextView) view(R.id.login_btn)).getText().toString());
    }

    @Test
    public void theOldPagesOpenByClass() {
        // Parallel arrays: views[i] is a view that page pages[i] must show once it is opened.
        Class<?>[] pages = {LoginFragment.class, AutoNaviLoginFragment.class, GetAuthCodeFragment.class,
                MobileLoginFragment.class};
        int[] views = {R.id.accountlogin, R.id.phonelogin, R.id.btn_get_authcode, R.id.edit_auth};
        for (int i = 0; i < pages.length; i++) {
            CC.startFragment((Class<? extends NodeFragment>) pages[i], new NodeFragmentBundle());
            settle();
            assertEquals(pages[i], top().getClass());
            assertTrue(view(views[i]).isShown());
        }
    }
}
