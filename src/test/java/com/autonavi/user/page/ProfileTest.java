/*
 * Exercises the profile page and the pages it opens under Robolectric, against AccountStore and
 * AosServer, which the tests read and change directly. logIn creates a server user, opens its
 * server session with the plug-in's cookie store and hands the plug-in the parsed profile, so
 * pages open already logged in. Tests then set fields on that User object, open a page, and drive
 * its views, menus and dialogs. They check both the text shown and the same User object, which the
 * server updates in place. Binding codes are read from AccountStore.codes by the mobile or email
 * they went to, and mobile(n) builds numbers unique to the current user.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.autonavi.server.AosServer;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.page.activity.PickPhotoBaseActivity;
import com.autonavi.user.page.dialog.LoginTipDialog;
import com.autonavi.user.page.dialog.MsgDialog;
import com.autonavi.user.util.UserSharePreference;
import com.autonavi.user.widget.TimePickerWidgetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.autonavi.common.impl.Work.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile page and the pages it opens, as the host shows them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Kept for its string resources and for shadowOf, which records the activities it starts for a
     * result.
     */
    private HostActivity activity;
    /**
     * The current test's server user, set by logIn; tests change and read its fields directly.
     */
    private AccountStore.User user;

    /**
     * clear() leaves the plug-in logged out, so only logIn decides who is logged in.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "initAccount"), null);
        CC.getAccount().clear();
    }

    /** A new server user with a password, logged in on the server and in the plug-in. */
    private void logIn(String... bound) throws Exception {
        // The password "secret1" is what the password-change test starts from. The nickname and
        // email are derived from the uid so they differ between users.
        user = AccountStore.create();
        user.password = "secret1";
        user.nickname = "Nick" + user.uid;
        user.email = "u" + user.uid + "@example.com";
        // bound holds pairs of provider key and nickname, so its length must be even. For example,
        // ("6", "qq-nick") maps key 6 to {"id" + uid, "qq-nick"}.
        for (int i = 0; i < bound.length; i += 2) {
            user.providers.put(Integer.valueOf(bound[i]), new String[] {"id" + user.uid, bound[i + 1]});
        }
        // Logging in on the server with the plug-in's cookies gives later page requests a session.
        // The helper then gets the profile parsed from the server's answer, so the plug-in counts
        // the user as logged in without any login page.
        AccountStore.logIn(user, CC.Ext.getCookieStore().cookies);
        EncryptUserInfoHelper.getInst().setUserInfo(new PersonParser().parse(AccountStore.profile(user)));
    }

    private String mobile(int n) {
        // Joins "13", the digit n and the uid padded to eight digits; uid "42" with n 8 gives
        // "13800000042". The result has 11 digits only for a one-digit n and a numeric uid of at
        // most eight digits, and parseInt throws on a uid that is not a number.
        return "13" + n + String.format("%08d", Integer.parseInt(user.uid));
    }

    private void open(Class<? extends NodeFragment> page) throws Exception {
        CC.startFragment(page, new NodeFragmentBundle());
        settle();
    }

    private static View view(int id) {
        // There is no null check here, so a wrong id shows up as a NullPointerException in the
        // caller.
        return CC.getLastFragment().getView().findViewById(id);
    }

    private static String text(View row) {
        // Profile rows keep their value in a child with id content, and this returns that text.
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    private static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static void click(int id) throws Exception {
        // The click's result is not checked; settle lets any request or page change it started
        // finish first.
        view(id).performClick();
        settle();
    }

    /** Taps the button with this text on the top page (an alert dialog). */
    private void tap(String label) throws Exception {
        // find returns null when no button carries the label, so the tap fails with a
        // NullPointerException.
        Button button = find(CC.getLastFragment().getView(), label);
        button.performClick();
        settle();
    }

    /**
     * Depth-first in child order, matching only Buttons whose text equals the label; a plain
     * TextView with the same text is passed over.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a button of the bind menu that a bound row opens. */
    private static void menu(int rowId, int buttonId) throws Exception {
        // Clicking the row of a bound account opens a dialog rather than a page, so the button is
        // looked up in the latest dialog.
        click(rowId);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileShowsTheUserAndTheServersCounts() throws Exception {
        logIn("2", "tb-nick");
        // These fields are set after logIn handed the profile to the plug-in, so the page can show
        // them only from data fetched when it opens.
        user.gender = "2";
        user.birthday = "1990-05-17";
        user.mobile = mobile(9);
        user.level = 5;
        user.checkins = 12;
        open(PersonInfoFragment.class);
        assertEquals("Nick" + user.uid, text(view(R.id.nick_layout)));
        assertTrue(((CompoundButton) view(R.id.femail)).isChecked());
        assertTrue(text(view(R.id.ageLayout)).contains("岁"));
        // The mobile shows its first three and last four digits around four stars, so
        // "13900000042" appears as "139****0042".
        assertEquals(user.mobile.substring(0, 3) + "****" + user.mobile.substring(7), text(view(R.id.phoneAccount)));
        assertEquals("tb-nick", text(view(R.id.taobaoAccount)));
        // Key 2, bound by logIn, shows its nickname, while a row with nothing bound shows the
        // unbind text.
        assertEquals(activity.getString(R.string.unbind), text(view(R.id.alipayAccount)));
        assertEquals("LV5", text(view(R.id.user_level_layout)));
        assertEquals("12", text(view(R.id.user_checkin_layout)));
    }

    @Test
    public void nicknameGenderAndBirthdayAreSentAndShown() throws Exception {
        logIn();
        open(PersonInfoFragment.class);
        click(R.id.nick_layout);
        // An empty nickname disables the confirm button, and a 40-character one is cut to 32
        // characters as it is set.
        type(R.id.edit_text, "");
        assertFalse(view(R.id.sure).isEnabled());
        type(R.id.edit_text, "0123456789012345678901234567890123456789");
        assertEquals(32, ((EditText) view(R.id.edit_text)).getText().length());
        type(R.id.edit_text, "New Nick");
        click(R.id.sure);
        // Confirming returns to the profile page, with the new nickname both on the server and on
        // its row.
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertEquals("New Nick", user.nickname);
        assertEquals("New Nick", text(view(R.id.nick_layout)));

        // Before female is chosen, the male label is drawn in a dark colour, with luminance below
        // 0.5.
        assertTrue(Color.luminance(((TextView) view(R.id.man)).getCurrentTextColor()) < 0.5f);
        click(R.id.femail);
        assertEquals("2", user.gender);

        // A year after the current one is refused as invalid, and the current year as too young.
        // Only the 1990 pick is saved, and its toast is not checked.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(activity.getString(R.string.date_invalid), pickBirthday(year + 1));
        assertEquals(activity.getString(R.string.too_young), pickBirthday(year));
        pickBirthday(1990);
        assertTrue(user.birthday != null && user.birthday.startsWith("1990-"));
        assertTrue(text(view(R.id.ageLayout)).contains("岁"));
    }

    /** Picks a birthday in the year on the date wheels; the toast it gives. */
    private String pickBirthday(int year) throws Exception {
        click(R.id.ageLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePickerWidgetView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1900);
        ((TimePickerWidgetView) dialog.findViewById(R.id.month)).setCurrentItem(0);
        ((TimePickerWidgetView) dialog.findViewById(R.id.day)).setCurrentItem(0);
        Thread.sleep(500); // the user's pace: the picker drops a tap within 500 ms of the last one (ClickUtil)
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        settle();
        // Returns the latest toast, which can be one from an earlier step if this pick raised
        // none.
        return toast();
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        logIn();
        open(PersonInfoFragment.class);
        // The icon offers a choice of source, and from_files starts a gallery pick for a result on
        // the host activity. The shadow then hands back that pick's intent.
        click(R.id.userIcon);
        click(R.id.from_files);
        ShadowActivity host = shadowOf(activity);
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("gallery", ".jpg");
        writeImage(picture);
        // Returning a file Uri as the pick result makes the page ask for a crop next.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries no data, so a picture is written to OUT_FILE before the result
        // is delivered.
        writeImage(new File(PickPhotoBaseActivity.OUT_FILE));
        host.receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
        // The upload leaves a path in user.avatar that names an existing file, and the page shows
        // the picture as a bitmap.
        assertTrue(user.avatar != null);
        assertTrue(new File(user.avatar).isFile());
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertTrue(((ImageView) view(R.id.userIcon)).getDrawable() instanceof BitmapDrawable);
    }

    private static void writeImage(File file) throws Exception {
        // The parent folder is created because OUT_FILE's folder may not exist yet. The 8x8 bitmap
        // is saved as JPEG at quality 90.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aChangedPasswordReplacesTheOldOneForLogin() throws Exception {
        logIn();
        open(PersonInfoFragment.class);
        click(R.id.change_password_layout);
        // Each bad attempt must be stopped by its own toast, in order: a new password equal to the
        // old one, a new one of CJK characters that fails the format check, then a wrong old
        // password.
        type(R.id.old_psw, "secret1");
        type(R.id.new_psw, "secret1");
        click(R.id.complete);
        assertEquals(activity.getString(R.string.err_same_pwd), toast());
        type(R.id.new_psw, "新密码");
        click(R.id.complete);
        assertEquals(activity.getString(R.string.sns_psw_format_error), toast());
        type(R.id.old_psw, "wrong1");
        type(R.id.new_psw, "secret2");
        click(R.id.complete);
        assertEquals(activity.getString(R.string.exception_invalid_uname_pwd), toast());
        // "secret2" stays in the new-password field, so only the old password is corrected.
        type(R.id.old_psw, "secret1");
        click(R.id.complete);
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        // A direct server login answers code 1 with the new password and something else with the
        // old one.
        assertEquals(1, logInCode("secret2"));
        assertTrue(logInCode("secret1") != 1);
    }

    private int logInCode(String password) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Logs in by the email that logIn gave the user, posting straight to the server's login
        // path with no page and empty headers.
        params.put("userid", user.email);
        params.put("password", password);
        String answer = AosServer.answer("POST", "http://127.0.0.1/ws/pp/account/login/", params,
                new HashMap<String, String>());
        return new org.json.JSONObject(answer).getInt("code");
    }

    @Test
    public void theMobileIsBoundReplacedAndUnbound() throws Exception {
        logIn();
        open(PersonInfoFragment.class);
        // With no mobile bound, the row opens the bind page at once. The code the server issued
        // for that number is typed after requesting it.
        click(R.id.phoneAccount);
        type(R.id.phoneNum, mobile(8));
        click(R.id.getVerify);
        type(R.id.verifyNum, AccountStore.codes.get(mobile(8)));
        click(R.id.next);
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertEquals(mobile(8), user.mobile);

        // A bound mobile row opens the menu, and replacing asks for the current number as well as
        // the new one.
        menu(R.id.phoneAccount, R.id.btn_replace);
        type(R.id.prevPhoneNum, mobile(8));
        type(R.id.phoneNum, mobile(7));
        click(R.id.getVerify);
        type(R.id.verifyNum, AccountStore.codes.get(mobile(7)));
        click(R.id.next);
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertEquals(mobile(7), user.mobile);
        assertEquals("137****" + mobile(7).substring(7), text(view(R.id.phoneAccount)));

        // Unbinding takes the menu button, then the page's unbind button, then the dialog's
        // confirm.
        menu(R.id.phoneAccount, R.id.btn_unbind);
        click(R.id.unbind_btn);
        tap(activity.getString(R.string.make_sure));
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertNull(user.mobile);
        assertEquals(activity.getString(R.string.unbind), text(view(R.id.phoneAccount)));
        // the closed bind page's resend countdown ends with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void theLastBindingIsUnboundOnlyAfterTheSecondWarning() throws Exception {
        logIn();
        // The email is cleared and the profile handed over again, so the user has no mobile,
        // provider or email. The address bound below is then the only binding.
        String mail = "new" + user.uid + "@example.com";
        user.email = null;
        EncryptUserInfoHelper.getInst().setUserInfo(new PersonParser().parse(AccountStore.profile(user)));
        open(BindOtherAccountFragment.class);
        click(R.id.mailAccount);
        type(R.id.mail, mail);
        click(R.id.getVerify);
        type(R.id.verifyNum, AccountStore.codes.get(mail));
        click(R.id.bind);
        assertTrue(CC.getLastFragment() instanceof BindOtherAccountFragment);
        assertEquals(mail, user.email);
        assertEquals(mail, text(view(R.id.mailAccount)));

        menu(R.id.mailAccount, R.id.btn_unbind);
        click(R.id.unbind_btn);
        tap(activity.getString(R.string.make_sure));
        // The first confirm only leads to a second warning, so the email stays bound until that
        // one is confirmed too.
        assertEquals(mail, user.email);
        tap(activity.getString(R.string.make_sure));
        assertTrue(CC.getLastFragment() instanceof BindOtherAccountFragment);
        assertNull(user.email);
    }

    @Test
    public void theAccountApiBindsAnEmailOnItsPage() throws Exception {
        logIn();
        user.email = null;
        // Answers are collected in order, so the two bind calls can be told apart.
        final List<Boolean> heard = new ArrayList<Boolean>();
        Callback<Boolean> callback = new Callback<Boolean>() {
            @Override
            public void callback(Boolean result) {
                heard.add(result);
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                throw new AssertionError(ex);
            }
        };
        CC.getAccount().bind(Account.AccountType.EMAIL, callback);
        settle();
        // Leaving the first mail page by its back button answers false. The second bind completes
        // and answers true, giving [false, true].
        click(R.id.title_btn_left);
        CC.getAccount().bind(Account.AccountType.EMAIL, callback);
        settle();
        assertTrue(CC.getLastFragment() instanceof BindMailFragment);
        String mail = "api" + user.uid + "@example.com";
        type(R.id.mail, mail);
        click(R.id.getVerify);
        type(R.id.verifyNum, AccountStore.codes.get(mail));
        click(R.id.bind);
        assertEquals(Arrays.asList(false, true), heard);
        assertEquals(mail, user.email);
        // A successful bind closes the mail page.
        assertFalse(CC.getLastFragment() instanceof BindMailFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void aNumberBoundElsewhereIsRefusedThenReplacedOnConfirm() throws Exception {
        logIn();
        AccountStore.User other = AccountStore.create();
        // other holds mobile(6) on the server, so asking for a code for it shows the
        // account_has_used warning instead.
        other.mobile = mobile(6);
        open(PersonInfoFragment.class);
        click(R.id.phoneAccount);
        type(R.id.phoneNum, mobile(6));
        click(R.id.getVerify);
        assertTrue(hasText(CC.getLastFragment().getView(), activity.getString(R.string.account_has_used)));
        tap(activity.getString(R.string.make_sure));

        // the number was free when its code was sent, and is taken before the bind
        other.mobile = null;
        click(R.id.getVerify);
        // Handing the number back to other after its code went out makes the bind step itself find
        // the number taken.
        other.mobile = mobile(6);
        type(R.id.verifyNum, AccountStore.codes.get(mobile(6)));
        click(R.id.next);
        // The first confirm still leaves the number with other. Only the action_bind button moves
        // it to this user and clears it from other.
        tap(activity.getString(R.string.make_sure));
        assertEquals(mobile(6), other.mobile);
        tap(activity.getString(R.string.action_bind));
        assertTrue(CC.getLastFragment() instanceof PersonInfoFragment);
        assertEquals(mobile(6), user.mobile);
        assertNull(other.mobile);
    }

    private static boolean hasText(View view, String text) {
        // Any TextView counts, buttons included, because Button extends TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void otherAccountsAreListedAndOneIsUnbound() throws Exception {
        // Keys 6 and 8 get nicknames, a provider with nothing bound shows the unbind text, and the
        // mail row shows the email logIn set.
        logIn("6", "qq-nick", "8", "wx-nick");
        open(PersonInfoFragment.class);
        click(R.id.otherAccount);
        assertEquals("wx-nick", text(view(R.id.wxAccount)));
        assertEquals("qq-nick", text(view(R.id.qqAccount)));
        assertEquals(activity.getString(R.string.unbind), text(view(R.id.sinaAccount)));
        assertEquals(user.email, text(view(R.id.mailAccount)));
        // A single confirm unbinds key 6 here, while the email and key 8 stay bound.
        menu(R.id.qqAccount, R.id.btn_unbind);
        click(R.id.unbind_btn);
        tap(activity.getString(R.string.make_sure));
        assertTrue(CC.getLastFragment() instanceof BindOtherAccountFragment);
        // 6 is autoboxed to Integer, matching the Integer keys logIn put in the map.
        assertFalse(user.providers.containsKey(6));
        assertEquals(activity.getString(R.string.unbind), text(view(R.id.qqAccount)));
    }

    @Test
    public void logOutEmptiesTheAccountAndRemembersTheLastLogin() throws Exception {
        logIn();
        UserSharePreference preference = new UserSharePreference(UserSharePreference.SharePreferenceName.user);
        // A last login saved with an older nickname, so the test can see whether logging out
        // rewrites it.
        preference.saveLastLoginInfo(Account.AccountType.EMAIL, user.email, "old nick", "");
        open(PersonInfoFragment.class);
        click(R.id.exit);
        // Logout needs the exit dialog's confirm. It clears the account, closes the page and
        // removes the user's session on the server.
        tap(activity.getString(R.string.exit_application));
        assertFalse(CC.getAccount().isLogin());
        assertFalse(CC.getLastFragment() instanceof PersonInfoFragment);
        assertFalse(AosServer.sessions.containsValue(user.uid));
        AtomicReference<String> nick = new AtomicReference<String>();
        // Only the nickname holder is read; the other three are filled but ignored.
        preference.getLastLoginInfo(new AtomicReference<>(), new AtomicReference<>(), nick, new AtomicReference<>());
        assertEquals("Nick" + user.uid, nick.get());
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogInAgain() throws Exception {
        logIn();
        open(PersonInfoFragment.class);
        // Dropping the server session named by the sessionid cookie makes the next request fail as
        // not logged in.
        AosServer.sessions.remove(CC.Ext.getCookieStore().cookies.get("sessionid"));
        click(R.id.nick_layout);
        type(R.id.edit_text, "Late Nick");
        click(R.id.sure);
        // The refused request leaves the plug-in logged out, with a login page on top.
        assertTrue(CC.getLastFragment() instanceof LoginBaseFragment);
        assertFalse(CC.getAccount().isLogin());
    }

    @Test
    public void theOldPagesOpenAndShowTheirViews() throws Exception {
        logIn();
        open(PersonSetFragment.class);
        assertTrue(view(R.id.userIcon).isShown());
        // The back button closes PersonSetFragment.
        click(R.id.title_btn_left);
        assertFalse(CC.getLastFragment() instanceof PersonSetFragment);
        open(PersonSetFragment.class);
        click(R.id.exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button of its exit dialog ends the server session and closes the page.
        assertFalse(AosServer.sessions.containsValue(user.uid));
        assertFalse(CC.getLastFragment() instanceof PersonSetFragment);
        // The remaining checks show each dialog directly, without a page, and read the text it
        // filled in.
        new AlertDialogFragment(activity, "title", "message", "ok", "cancel").show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LoginTipDialog tip = new LoginTipDialog(activity);
        tip.setData("tb-user");
        tip.show();
        // setData places the username after a fixed label in the username view.
        assertEquals("淘宝帐号tb-user", ((TextView) tip.findViewById(R.id.txt_tb_username)).getText().toString());
        MsgDialog.MsgDialogCallBack none = new MsgDialog.MsgDialogCallBack() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        };
        MsgDialog.getDialog(activity, "content", none).show();
        assertEquals("content", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText());
        // another activity gets a dialog of its own
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(other, MsgDialog.getDialog(other, "content", none).getOwnerActivity());
    }
}
