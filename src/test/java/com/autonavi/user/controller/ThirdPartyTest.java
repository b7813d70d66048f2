/*
 * Drives sign-in, binding and replacing with outside accounts through the login and account pages,
 * along with the plug-in's SDK messages, as a user and the host would. Robolectric shadows play
 * Android's side: install makes an app look present, startAskedActivity plays the activity the
 * code asked to start, and ShadowDialog and ShadowToast expose what was shown. The server side is
 * AccountStore, whose users and provider entries some tests edit directly. Callbacks store into
 * result or answer, and settle() follows each step so queued work has run before the next
 * assertion.
 */
package com.autonavi.user.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.common.Account.AccountType;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.MsgCallback;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.server.AccountStore;
import com.autonavi.user.R;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.page.BindFragment;
import com.autonavi.user.page.BindOtherAccountFragment;
import com.autonavi.user.page.PersonInfoFragment;
import com.autonavi.user.page.TaobaoAuthFragment;
import com.autonavi.user.page.ThirdPartyLoginFragment;
import com.autonavi.user.page.UserLoginFragment;
import com.autonavi.user.util.UserSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.autonavi.common.impl.Work.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and binding with other accounts, and the SDK messages, as the host and the user reach them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    private static final String PLUGIN = "com.autonavi.user";
    /**
     * Seeded from the clock and incremented before each use. Mobile numbers, trade numbers,
     * sessions, names and folders therefore differ between runs and between calls in one run.
     */
    private static int fresh = (int) (System.nanoTime() % 100000);
    private HostActivity host;
    /**
     * Last value given to a callback from keep(): a Boolean answer, or the Throwable from an
     * error. Null means no answer yet.
     */
    private Object result;
    private Map<String, Object> answer;

    @Before
    public void setUp() throws Exception {
        // each test is a fresh start of the app: WeChat's API object and the Taobao SDK are made again
        Field wx = AMAPWxAPI.class.getDeclaredField("mInst");
        wx.setAccessible(true);
        // These statics are reset by reflection so each test begins without a WeChat API instance
        // and with the Taobao SDK marked as not started.
        wx.set(null, null);
        Field taobao = TaoBaoAccountManager.class.getDeclaredField("sTaoBaoInitState");
        taobao.setAccessible(true);
        // webViewsAreBoundOnceTheSdkStarts relies on this FAILED state to see the SDK stay
        // unstarted while offline.
        taobao.set(null, TaoBaoAccountManager.TaoBaoSDKInitState.INIT_STATE_FAILED);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PluginManager.sendMsg(new PluginMsg(PLUGIN, "initAccount"), null);
        CC.getAccount().clear();
        // With the last login info cleared, login() opens UserLoginFragment. With it kept, login()
        // opens ThirdPartyLoginFragment, as the end of logInWithEachProviderFromTheLoginPage
        // shows.
        new UserSharePreference(UserSharePreference.SharePreferenceName.user).clearLastLoginInfo();
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only a package registered with the shadow PackageManager counts as installed. Without
        // it, the WeChat and QQ login rows are hidden, as
        // withoutWeChatOrQQTheirButtonsAskForTheApp checks.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Starts, as Android would, the activity the app last asked for (WeChat's answer, the Taobao sign-in). */
    @SuppressWarnings("unchecked")
    private static Activity startAskedActivity() throws Exception {
        // Takes the intent off the application's queue of started activities. Each asked activity
        // is played once, and the next call sees the following one.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("an activity was asked for", next);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup() takes the activity through its start-up lifecycle with the asked intent, which
        // is when it answers the code that asked for it.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    private Callback<Boolean> keep() {
        // Resetting here means a value left by an earlier call cannot pass an assertion meant for
        // this one.
        result = null;
        return new Callback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                result = value;
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                result = ex;
            }
        };
    }

    private Map<String, Object> send(PluginMsg msg) {
        answer = null;
        PluginManager.sendMsg(msg, new MsgCallback() {
            @Override
            public void callback(Map<String, Object> value) {
                answer = value;
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                throw new AssertionError(ex);
            }
        });
        // Unlike the send in ControllerTest, this one settles before returning, so answers given
        // after queued work are captured too.
        settle();
        return answer;
    }

    private static NodeFragment top() {
        return CC.getLastFragment();
    }

    private static void click(int id) {
        // Looks the id up in the top page's own view tree; a missing id throws
        // NullPointerException.
        top().getView().findViewById(id).performClick();
        settle();
    }

    /** Clicks the button of the top page (an alert page) that shows the text. */
    private static void clickText(String text) {
        // Only Buttons match, so a message text with the same words is not clicked; the first
        // match in depth-first order wins.
        View button = find(top().getView(), text, Button.class);
        assertNotNull("button " + text, button);
        button.performClick();
        settle();
    }

    private static View find(View view, String text) {
        return find(view, text, TextView.class);
    }

    private static View find(View view, String text, Class<? extends TextView> type) {
        // contentEquals compares the exact characters of the shown text, whatever its CharSequence
        // type.
        if (type.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowText(int row) {
        // Each account row holds a content TextView. It shows the bound name, or the unbind string
        // when that provider is not bound.
        return ((TextView) top().getView().findViewById(row).findViewById(R.id.content)).getText().toString();
    }

    /** The recommended mobile binding after a first sign-in: the user skips it. */
    private static void skipBindMobile() {
        // The binding page appears only after some sign-ins, so nothing is clicked otherwise.
        if (top() instanceof BindFragment) {
            click(R.id.skip);
        }
    }

    /** A new user signs in with a new mobile number. */
    private void logInNewMobileUser() {
        // Builds an 11-character number. With fresh at 41, it becomes 42, and the mobile is 139
        // followed by 00000042.
        String mobile = "139" + String.format("%08d", ++fresh);
        // AccountStore.sendCode returns the code issued for the number, and the login below uses
        // it.
        String code = AccountStore.sendCode(mobile);
        // The sign-in is checked through CC.getAccount() after settle, so the callback does
        // nothing.
        AccountManager.getInstance().doMobileLogin(mobile, code, new SNSBaseCallback<EncryptUserInfo>() {
            @Override
            public void callback(EncryptUserInfo user) {
            }
        });
        settle();
        assertTrue(CC.getAccount().isLogin());
    }

    private static String string(int id) {
        return app().getString(id);
    }

    // ---- jobs ----

    @Test
    public void logInWithEachProviderFromTheLoginPage() throws Exception {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        int[] buttons = {R.id.weixin_login_btn, R.id.qq_login_btn, R.id.weibo_login_btn, R.id.taobao_login_btn,
                R.id.alipay_login_btn};
        AccountType[] types = {AccountType.Wx, AccountType.QQ, AccountType.Sina, AccountType.Taobao, AccountType.Alipay};
        for (int i = 0; i < buttons.length; i++) {
            CC.getAccount().clear();
            new UserSharePreference(UserSharePreference.SharePreferenceName.user).clearLastLoginInfo();
            CC.getAccount().login(keep());
            settle();
            assertTrue(top() instanceof UserLoginFragment);
            click(buttons[i]);
            // These two providers finish in a separate activity the code asks for, which must be
            // played; the others finish on the page itself.
            if (types[i] == AccountType.Wx || types[i] == AccountType.Taobao) {
                startAskedActivity();
            }
            skipBindMobile();
            // This holds only if the login callback answered success, not merely if the page
            // closed.
            assertEquals(true, result);
            assertTrue(CC.getAccount().isBind(types[i]));
            assertFalse(CC.getAccount().getNickname().isEmpty());
        }
        // again with the last provider (Alipay) from its own page
        String uid = CC.getAccount().getUid();
        CC.getAccount().clear();
        CC.getAccount().login(keep());
        settle();
        // The last login info was kept this time, so login() opens the page for the last provider.
        assertTrue(top() instanceof ThirdPartyLoginFragment);
        click(R.id.login_btn);
        skipBindMobile();
        assertEquals(true, result);
        // Signing in again with the same provider returns the same account.
        assertEquals(uid, CC.getAccount().getUid());
    }

    @Test
    public void bindAndReplaceFromTheAccountPages() throws Exception {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // QQ's user signs in first and holds QQ alone
        for (AccountStore.User user : AccountStore.users) {
            user.providers.remove(6);
        }
        // The QQ sign-in comes first, so another user already holds QQ when the mobile user tries
        // to bind it below.
        new QQAccountManager().doLogin(keep());
        settle();
        CC.getAccount().clear();
        logInNewMobileUser();

        CC.startFragment(BindOtherAccountFragment.class, null);
        settle();
        click(R.id.wxAccount);
        startAskedActivity();
        // The row shows the name the helper stored for the newly bound account.
        assertEquals(EncryptUserInfoHelper.getInst().getWxNick(), rowText(R.id.wxAccount));
        click(R.id.sinaAccount);
        assertEquals(EncryptUserInfoHelper.getInst().getSinaNickname(), rowText(R.id.sinaAccount));
        // QQ is bound to the other user: replace, then replace by force since it is that user's only sign-in
        click(R.id.qqAccount);
        // The first alert says QQ already belongs to another user; confirming it leads to a second
        // alert.
        assertEquals(string(R.string.dialog_message_binding_exists), ((TextView) find(top().getView(),
                string(R.string.dialog_message_binding_exists))).getText().toString());
        clickText(string(R.string.action_bind));
        assertTrue(find(top().getView(), string(R.string.dialog_message_only_one_binding)) != null);
        // Confirming the second alert replaces the binding by force and returns to the binding
        // page.
        clickText(string(R.string.action_bind));
        assertTrue(top() instanceof BindOtherAccountFragment);
        // The QQ row must no longer show the unbind text.
        assertFalse(rowText(R.id.qqAccount).equals(string(R.string.unbind)));
        assertEquals(EncryptUserInfoHelper.getInst().getQQNick(), rowText(R.id.qqAccount));

        CC.startFragment(PersonInfoFragment.class, null);
        settle();
        click(R.id.taobaoAccount);
        startAskedActivity();
        // The Taobao bind needs the asked activity to be played; the Alipay bind below finishes on
        // the page.
        assertTrue(CC.getAccount().isBind(AccountType.Taobao));
        assertEquals(EncryptUserInfoHelper.getInst().getTaobaoNick(), rowText(R.id.taobaoAccount));
        click(R.id.alipayAccount);
        assertTrue(CC.getAccount().isBind(AccountType.Alipay));
        assertEquals(EncryptUserInfoHelper.getInst().getAlipayNick(), rowText(R.id.alipayAccount));
        // the server holds other Taobao and Alipay accounts than the apps sign in with: the row's menu replaces each
        AccountStore.User me = AccountStore.byUid(CC.getAccount().getUid());
        int[] rows = {R.id.taobaoAccount, R.id.alipayAccount};
        int[] providers = {2, 9};
        for (int i = 0; i < rows.length; i++) {
            // The server entry is swapped for {"1","old"}, and put returns the previous entry; its
            // second element is kept to compare after the replace.
            String signedIn = me.providers.put(providers[i], new String[]{"1", "old"})[1];
            click(rows[i]);
            // The row's menu is a dialog. Its replace button then asks for confirmation on an
            // alert page.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_replace).performClick();
            settle();
            clickText(string(R.string.action_replace));
            // Only the Taobao replace (i == 0) goes through an asked activity.
            if (i == 0) {
                startAskedActivity();
            }
            // After replacing, the server again holds the entry the app signed in with.
            assertEquals(signedIn, me.providers.get(providers[i])[1]);
        }
    }

    @Test
    public void weiboPagesOpenTheAppOrOfferItsDownload() {
        PluginMsg msg = new PluginMsg(PLUGIN, "weiboViewUserInfoSync");
        msg.put("uid", "1001");
        msg.put("nick", "Ann");
        send(msg);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the app installed, a dialog offers the download. Pressing OK closes it and
        // starts a view of the download address.
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), string(R.string.sina_dialog_title)));
        find(dialog.getWindow().getDecorView(), string(R.string.Ok)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("http://down.sina.cn/weibo"), shadowOf(app()).getNextStartedActivity().getData());

        // Once the app counts as installed, the page opens in that app directly.
        install("com.sina.weibo");
        msg = new PluginMsg(PLUGIN, "weiboViewPageWeiboListSync");
        msg.put("pageId", "p1");
        msg.put("cardId", "c1");
        msg.put("title", "News");
        msg.put("count", 5);
        send(msg);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.sina.weibo", view.getPackage());
        // The pageId argument arrives in the URI as the pageid query parameter.
        assertEquals("p1", view.getData().getQueryParameter("pageid"));
    }

    @Test
    public void payAnswersUnpaid() {
        PluginMsg msg = new PluginMsg(PLUGIN, "pay");
        // fresh gives each run its own out_trade_no.
        msg.put("info", "partner=\"p\"&out_trade_no=\"" + (++fresh) + "\"&total_fee=\"1.00\"");
        // Only the status prefix of the result string is checked.
        assertTrue(((String) send(msg).get("result")).startsWith("resultStatus={6001}"));
    }

    @Test
    public void woPlusBindsThenSignsIn() {
        logInNewMobileUser();
        String session = "wo" + (++fresh);
        // Binds Wo+ to the mobile user signed in above, using the session that the page returns.
        LoginManagerFactory.doBind(AccountType.Wolehuo, keep());
        woPlusPageSignsIn(session);
        assertEquals(true, result);
        String uid = CC.getAccount().getUid();
        CC.getAccount().clear();
        // The same session now signs in as that user.
        LoginManagerFactory.doLogin(AccountType.Wolehuo, keep());
        woPlusPageSignsIn(session);
        assertEquals(true, result);
        assertEquals(uid, CC.getAccount().getUid());
        // a new Wo+ user is offered the mobile binding; the login answers after it
        CC.getAccount().clear();
        LoginManagerFactory.doLogin(AccountType.Wolehuo, keep());
        // A session not seen before makes a new user, so the mobile binding page is offered before
        // the callback answers.
        woPlusPageSignsIn("wo" + (++fresh));
        assertTrue(top() instanceof BindFragment);
        click(R.id.skip);
        // result is asserted only after the skip, when the login answers.
        assertEquals(true, result);
    }

    @Test
    public void withoutACallerAFailedSignInOrBindEndsItsTask() throws Exception {
        install("com.tencent.mm");
        // WeChat's and Taobao's users sign in first and hold their accounts
        WxAccountManager.getInstance().doLogin(keep());
        startAskedActivity();
        CC.getAccount().login(AccountType.Taobao, keep());
        startAskedActivity();
        CC.getAccount().clear();
        logInNewMobileUser();
        // keep() goes to the task while the bind itself gets a null callback. A false result
        // therefore shows that the failed bind ended the task with a failure.
        CC.startTask(BindOtherAccountFragment.class, null, keep());
        settle();
        WxAccountManager.getInstance().doBind(null);
        startAskedActivity();
        assertEquals(false, result);
        CC.startTask(BindOtherAccountFragment.class, null, keep());
        settle();
        new TaoBaoAccountManager().doBind(null);
        startAskedActivity();
        assertEquals(false, result);
        // the Wo+ page goes back without a session
        CC.startTask(BindOtherAccountFragment.class, null, keep());
        settle();
        LoginManagerFactory.doLogin(AccountType.Wolehuo, null);
        // An empty session means the page went back without signing in.
        woPlusPageSignsIn("");
        assertEquals(false, result);
    }

    /** The user signs in on the Wo+ page, which goes back to the app's address with the session. */
    private static void woPlusPageSignsIn(String session) {
        settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = findWebView(dialog.getWindow().getDecorView());
        // The dialog's WebView must first have loaded an https page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // Calling onPageStarted by hand plays the page moving to the callback address that carries
        // the session. The dialog must be closed afterwards.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://auth.example/woplus/callback?c=anav&jsessionid=" + session + "&state=signinformbackurl", null);
        settle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first WebView, or null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void taobaoNameAndPasswordNeedTheAgreement() {
        new TaoBaoLoginManager().doLogin(keep());
        settle();
        assertTrue(top() instanceof TaobaoAuthFragment);
        // The register link opens a page whose url argument is https. Finishing that page returns
        // to the form.
        click(R.id.tvRegister);
        assertTrue(top().getNodeFragmentArguments().getString("url").startsWith("https://"));
        top().finishFragment();
        settle();
        ((TextView) top().getView().findViewById(R.id.edit_taobao_name)).setText("tb" + (++fresh));
        ((TextView) top().getView().findViewById(R.id.edit_taobao_psw)).setText("secret1");
        click(R.id.day);
        // Without the agreement ticked, the day button only shows a toast and signs nothing in.
        assertEquals("请勾选授权协议", ShadowToast.getTextOfLatestToast());
        click(R.id.check_agreement);
        click(R.id.day);
        // Once the agreement is ticked, the same button signs in, binds Taobao and answers true.
        assertEquals(true, result);
        assertTrue(CC.getAccount().isLogin());
        assertTrue(CC.getAccount().isBind(AccountType.Taobao));
    }

    @Test
    public void accessTokensAndTaobaoGoThroughTheManagers() throws Exception {
        final String[] token = {null};
        Callback<String> keepToken = new Callback<String>() {
            @Override
            public void callback(String value) {
                token[0] = value;
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
            }
        };
        CC.getAccount().getAccessToken(AccountType.Sina, keepToken);
        settle();
        // The Sina and QQ tokens arrive through callbacks after queued work, hence the settle
        // calls; only their shape is checked.
        assertTrue(token[0].contains("2.00"));
        token[0] = null;
        CC.getAccount().getAccessToken(AccountType.QQ, keepToken);
        settle();
        // The QQ token must be exactly 32 upper-case hexadecimal characters.
        assertTrue(token[0].matches("[0-9A-F]{32}"));
        token[0] = null;
        CC.getAccount().getAccessToken(AccountType.Taobao, keepToken);
        // The Taobao token comes only after the asked activity is played, and it must equal the
        // token the TOP component holds.
        startAskedActivity();
        assertEquals(new com.alibaba.sdk.android.top.impl.TopComponent().getToken(), token[0]);

        CC.getAccount().login(AccountType.Taobao, keep());
        startAskedActivity();
        assertEquals(true, result);
        assertTrue(CC.getAccount().isBind(AccountType.Taobao));
        CC.getAccount().clear();
        logInNewMobileUser();
        // Every other user loses key 2, the key paired with the Taobao row in
        // bindAndReplaceFromTheAccountPages. Only the new user may then hold such an entry before
        // the bind.
        for (AccountStore.User user : AccountStore.users) {
            if (!user.uid.equals(CC.getAccount().getUid())) {
                user.providers.remove(2);
            }
        }
        CC.getAccount().bind(AccountType.Taobao, keep());
        startAskedActivity();
        assertEquals(true, result);
        assertTrue(CC.getAccount().isBind(AccountType.Taobao));
        CC.getAccount().setAccessToken(AccountType.Wx, "wx-" + fresh);
        CC.getAccount().getAccessToken(AccountType.Wx, keepToken);
        // A token set with setAccessToken is answered at once, without settle.
        assertEquals("wx-" + fresh, token[0]);
    }

    @Test
    public void webViewsAreBoundOnceTheSdkStarts() {
        WebView web = new WebView(host);
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the SDK does not start, and the state stays at the FAILED value
        // set in setUp.
        shadowOf(network).setActiveNetworkInfo(null);
        PluginMsg bind = new PluginMsg(PLUGIN, "bindWebViewSync");
        bind.put("webview", web);
        send(bind);
        assertEquals(TaoBaoAccountManager.TaoBaoSDKInitState.INIT_STATE_FAILED, TaoBaoAccountManager.getTaoBaoInitState());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, the same bind message starts the SDK.
        send(bind);
        assertEquals(TaoBaoAccountManager.TaoBaoSDKInitState.INIT_STATE_SUCCESS, TaoBaoAccountManager.getTaoBaoInitState());
        TaoBaoAccountManager.taobaoAsyncInit(keep());
        // With the SDK started, taobaoAsyncInit answers true at once, before any settle.
        assertEquals(true, this.result);
        PluginMsg result = new PluginMsg(PLUGIN, "taobaoOnActivityResultSync");
        result.put("requestCode", 1);
        result.put("resultCode", Activity.RESULT_OK);
        result.put("data", new Intent());
        result.put("webview", web);
        // These messages only need to finish without an error, which send turns into a test
        // failure.
        send(result);
        PluginMsg release = new PluginMsg(PLUGIN, "releaseWebViewSync");
        release.put("webview", web);
        send(release);
    }

    @Test
    public void aCallWhileTheSdkStartsHearsItsResult() {
        // The first call starts the SDK with no callback. The second, made while it is starting,
        // must still hear the outcome.
        TaoBaoAccountManager.taobaoAsyncInit(null);
        TaoBaoAccountManager.taobaoAsyncInit(keep());
        settle();
        assertEquals(true, result);
    }

    @Test
    public void cameraTakesAPictureAndGivesItsPathAndTurn() throws Exception {
        File folder = new File(app().getCacheDir(), "camera" + (++fresh));
        final int[] captured = {0};
        PluginMsg start = new PluginMsg(PLUGIN, "start3rdCameraSync");
        start.put("folder", folder.getPath());
        start.put("activity", host);
        start.put("cameraCode", 7);
        start.put("callback", new Callback<Object>() {
            @Override
            public void callback(Object value) {
                captured[0]++;
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
            }
        });
        send(start);
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The capture is asked for on the given activity, with the given cameraCode as its request
        // code.
        assertEquals(7, asked.requestCode);
        // the camera writes the picture, taken turned a quarter
        Uri picture = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(picture.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        // EXIF orientation ROTATE_90 marks the picture as taken turned a quarter.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Handing the result back to the host activity must call the callback from the start
        // message exactly once.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        assertEquals(1, captured[0]);
        PluginMsg back = new PluginMsg(PLUGIN, "on3rdCameraActivityResult");
        back.put("data", new Intent().setData(picture));
        Map<String, Object> taken = send(back);
        assertEquals(picture.getPath(), taken.get("camera_pic_path"));
        // The EXIF quarter turn comes back as 90 under shooted_orientation, with the picture's
        // path beside it.
        assertEquals(90, taken.get("shooted_orientation"));
    }

    @Test
    public void withoutWeChatOrQQTheirButtonsAskForTheApp() {
        CC.getAccount().login(keep());
        settle();
        // Neither app is installed in this test, so both login rows are GONE.
        assertEquals(View.GONE, top().getView().findViewById(R.id.weixin_login_rl).getVisibility());
        assertEquals(View.GONE, top().getView().findViewById(R.id.qq_login_rl).getVisibility());
        CC.getAccount().clear();
        logInNewMobileUser();
        CC.startFragment(BindOtherAccountFragment.class, null);
        settle();
        // On the binding page the rows stay clickable, but each shows a toast asking for its app
        // instead of binding.
        click(R.id.wxAccount);
        assertEquals(string(R.string.need_install_wx), ShadowToast.getTextOfLatestToast());
        click(R.id.qqAccount);
        assertEquals(string(R.string.need_install_qq), ShadowToast.getTextOfLatestToast());
        // The QQ row still shows the unbind text after the toast.
        assertEquals(string(R.string.unbind), rowText(R.id.qqAccount));
    }
}
