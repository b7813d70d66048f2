/*
 * Drives the newer share flow end to end under Robolectric by sending the "startShareSync" plugin
 * message with a ShareData and a callback. Each test then reads what came out: the picker's grid
 * labels, started intents, toasts, the clipboard, the static maps and lists of the fake servers,
 * and the callback log in heard. setUp resets the cached WeChat API instance, starts a
 * HostActivity, initialises the user plugin's account and opens PlacePage as the page shared from.
 * settle runs after every step that queues work, so the assertions see finished results. The
 * assertions tie share types to entries: 0 is SMS, 1 is mail, 2 is send to car, 3 and 4 are the
 * two WeChat entries, 5 is Weibo, 6 is copy link, 7 is more and 8 is DingDing.
 */
package com.autonavi.refactshare;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.model.GeoPoint;
import com.autonavi.common.refactshare.ShareCallback;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.refactshare.ShareFinishCallback;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.minimap.search.inter.OpenSearchService;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.minimap.wxapi.WXEntryActivity;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.refactshare.weibo.WeiBoActivity;
import com.autonavi.server.ShortUrlService;
import com.autonavi.user.R;
import com.sina.weibo.server.WeiboServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.autonavi.common.impl.Work.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing as the host starts it: message startShareSync with a ShareData. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /** The picker drops a tap within a second of the last one (also across tests). */
    private static long lastTap;

    /**
     * Robolectric's Application for the current test; started intents and package-manager state
     * are read through its shadow.
     */
    private Application app;
    /** What the callbacks heard: "finish 3 0", "entry 0", "show", "dismiss". */
    private final List<String> heard = new ArrayList<String>();

    /** The page the user shares from. */
    public static class PlacePage extends NodeFragment {
    }

    @Before
    public void setUp() throws Exception {
        // AMAPWxAPI keeps the context of the first Application it saw; Robolectric makes one per test
        Field wxApi = AMAPWxAPI.class.getDeclaredField("mInst");
        // mInst is static, so set is given a null receiver; clearing it stops this test from
        // reaching an Application left over from an earlier test.
        wxApi.setAccessible(true);
        wxApi.set(null, null);
        Robolectric.buildActivity(HostActivity.class).setup();
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "initAccount"), null);
        app = RuntimeEnvironment.getApplication();
        // PlacePage stays under the picker, and tests check that it is on top again once the
        // picker closes.
        CC.startFragment(PlacePage.class);
        settle();
    }

    /**
     * Both callback kinds go under the same key, which is why the parameter is an Object;
     * finishCallback reports only results, while shareCallback reports show, dismiss and the
     * chosen entry.
     */
    private void share(ShareData data, Object callback) {
        PluginMsg msg = new PluginMsg("com.autonavi.user", "startShareSync");
        msg.put("shareData", data);
        msg.put("shareFinishCallback", callback);
        PluginManager.sendMsg(msg, null);
        settle();
    }

    /**
     * Logs each result as "finish type code"; for example, a WeChat share that succeeds adds
     * "finish 3 0".
     */
    private ShareFinishCallback finishCallback() {
        return new ShareFinishCallback() {
            @Override
            public void onFinish(int shareType, int resultCode) {
                heard.add("finish " + shareType + " " + resultCode);
            }
        };
    }

    /**
     * A picker that closes without a choice logs "dismiss", while a tap logs only "entry N", as
     * the first two tests show.
     */
    private ShareCallback shareCallback() {
        return new ShareCallback() {
            @Override
            public void onEntrySelected(int type) {
                heard.add("entry " + type);
            }

            @Override
            public void onShow() {
                heard.add("show");
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }
        };
    }

    /**
     * Looks in whichever fragment is on top, so it only finds a grid while the picker is showing.
     */
    private static GridView grid() {
        return (GridView) CC.getLastFragment().getView().findViewById(R.id.grid_view);
    }

    /**
     * Reads the label view of each laid-out child, so the list follows the grid's display order,
     * not the order of the ShareType arguments.
     */
    private static List<String> entries() {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            labels.add(((TextView) grid().getChildAt(i).findViewById(R.id.txt_share_item)).getText().toString());
        }
        return labels;
    }

    private static void tap(String label) throws InterruptedException {
        // Waits out what is left of the 1100 ms gap; with lastTap at 10000 and the clock at 10300
        // it sleeps 800 ms, and on the first tap ever max clamps the negative value to 0.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        int position = entries().indexOf(label);
        grid().performItemClick(grid().getChildAt(position), position, position);
        settle();
    }

    /**
     * Each call takes one intent off the queue, so a second call returns the next intent, or null
     * once none are left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns null rather than throwing when no toast has been shown in this test.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Registers the package, its metadata and a launcher activity with a MAIN/LAUNCHER filter, so
     * package-manager lookups and launch intents for com.tencent.mm resolve.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x21020001);
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** WeChat answers through the app's WXEntryActivity, started with the intent it sent. */
    private void weChatAnswers() {
        Intent answer = started();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the entry activity with the intent WeChat was sent stands in for WeChat's
        // reply; the check above fails if the last started intent was not aimed at it.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        settle();
    }

    @Test
    public void pickerShowsTheVisibleEntriesInOrderAndSharesThroughTheTappedOne() throws Exception {
        ShareData data = new ShareData();
        // Nine types are given out of order; the picker shows them in its own fixed order and
        // leaves out type 8.
        data.shareType = new ShareData.ShareType(7, 0, 8, 5, 3, 6, 1, 2, 4);
        data.smsParam = new ShareData.SmsParam();
        data.smsParam.content = "Meet at the zoo ";
        data.smsParam.url = "http://127.0.0.1/share?p=B001,39.94,116.33";
        data.smsParam.needToShortUrl = true;
        share(data, shareCallback());

        assertTrue(CC.getLastFragment() instanceof ShareDialogFragment);
        assertEquals("[新浪微博, 微信好友, 微信朋友圈, 短信, 发送到车, 邮件, 复制链接, 更多]", entries().toString());
        tap("短信");
        // peek leaves the intent queued, so started() below still returns the SMS intent.
        assertTrue(shadowOf(app).peekNextStartedActivity() != null);

        assertTrue(CC.getLastFragment() instanceof PlacePage);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        // With needToShortUrl set, the body is the content followed by a short link in place of
        // the long URL.
        assertTrue(body, body.startsWith("Meet at the zoo http://127.0.0.1/s/"));
        // ShortUrlService.links maps each short link back to the long one, so the text after the
        // content must resolve to the original URL.
        assertEquals(data.smsParam.url, ShortUrlService.links.get(body.substring("Meet at the zoo ".length())));
        // The tap logs the entry but no dismiss, and the picker has closed back to PlacePage.
        assertEquals("[show, entry 0]", heard.toString());
    }

    @Test
    public void cancelAndBackCloseThePickerWithoutSharing() {
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(0, 1);
        share(data, shareCallback());
        // The cancel button and the back press each log their own show/dismiss pair, and neither
        // starts an activity.
        CC.getLastFragment().getView().findViewById(R.id.btn_share_cancel).performClick();
        settle();
        share(data, shareCallback());
        CC.getTopActivity().onBackPressed();
        settle();
        assertTrue(CC.getLastFragment() instanceof PlacePage);
        assertEquals("[show, dismiss, show, dismiss]", heard.toString());
        assertNull(started());
    }

    @Test
    public void oneEntryWithShareDirectOpensTheMailComposerWithoutThePage() {
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(1);
        // With shareDirect and a single type, the picker is skipped: no "show" is logged and
        // PlacePage stays on top.
        data.shareDirect = true;
        data.emailParam = new ShareData.EmailParam();
        data.emailParam.title = "The zoo";
        data.emailParam.content = "Here: ";
        data.emailParam.url = "http://127.0.0.1/share?p=B002,39.9,116.3";
        share(data, shareCallback());

        assertTrue(CC.getLastFragment() instanceof PlacePage);
        Intent mail = started();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("The zoo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // needToShortUrl is not set here, so the mail text carries the long URL unchanged after
        // the content.
        assertEquals("Here: http://127.0.0.1/share?p=B002,39.9,116.3", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[entry 1]", heard.toString());
    }

    @Test
    public void weChatFriendWebPageAndMomentsTextGoThroughWeChat() throws Exception {
        installWeChat();
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(3, 4);
        // The friend parameter is built with 0 and the moments parameter with 1, matching the
        // entries tapped below.
        data.wechatFriendParam = new ShareData.WechatParam(0);
        data.wechatFriendParam.title = "The zoo";
        data.wechatFriendParam.content = "Come along";
        data.wechatFriendParam.url = "http://127.0.0.1/share?p=B003,39.9,116.3";
        data.wechatFriendParam.imgBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        data.wechatFriendParam.needToShortUrl = true;
        data.wechatCircleParam = new ShareData.WechatParam(1);
        data.wechatCircleParam.content = "At the zoo";
        data.wechatCircleParam.shareSubType = 1;

        share(data, finishCallback());
        tap("微信好友");
        assertTrue(shadowOf(app).peekNextStartedActivity() != null);
        // The pubok toast appears only after the simulated reply from WeChat has been handled.
        weChatAnswers();
        assertEquals(app.getString(R.string.pubok), toast());

        share(data, finishCallback());
        tap("微信朋友圈");
        weChatAnswers();
        // Each share finishes with result code 0 once WeChat's reply comes back.
        assertEquals("[finish 3 0, finish 3 0]", heard.toString());
    }

    @Test
    public void weiboPostsTheEditedTextAndPictureThroughTheEditor() throws Exception {
        // A real 30 by 20 PNG in the cache directory, so imgUrl names a readable file; the posted
        // picture's width of 30 is checked against it.
        File picture = new File(app.getCacheDir(), "zoo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(5);
        data.shareDirect = true;
        data.weiboParam = new ShareData.WeiboParam();
        data.weiboParam.content = "Pandas today ";
        data.weiboParam.url = "http://127.0.0.1/share?p=B004,39.94,116.33";
        data.weiboParam.needToShortUrl = true;
        data.weiboParam.imgUrl = picture.getPath();
        data.weiboParam.point = new GeoPoint(221035237, 101725018);
        share(data, finishCallback());
        // For Weibo, shareDirect opens the editor fragment rather than the picker.
        assertTrue(CC.getLastFragment() instanceof WeiBoActivity);

        View page = CC.getLastFragment().getView();
        EditText text = (EditText) page.findViewById(R.id.weibo_txt);
        assertTrue(text.getText().toString().startsWith("Pandas today http://127.0.0.1/s/"));
        // Whitespace-only text is refused with the empty-text toast and nothing is posted.
        text.setText("  ");
        page.findViewById(R.id.title_btn_submit).performClick();
        settle();
        assertEquals(app.getString(R.string.act_weibopub_error_empty), toast());

        // nanoTime keeps the text unique across runs; OldShareTest shows that text already posted
        // is refused as the same content.
        text.setText("Pandas at the zoo, fresh " + System.nanoTime());
        // WeiboServer.posts is static and keeps growing across tests, so the new post is found by
        // its index.
        int before = WeiboServer.posts.size();
        page.findViewById(R.id.title_btn_submit).performClick();
        settle();
        assertTrue(heard.size() > 0);

        WeiboServer.Post post = WeiboServer.posts.get(before);
        assertEquals(text.getText().toString(), post.text);
        assertEquals(30, post.picture.getWidth());
        assertNotNull(post.lat);
        assertEquals("[finish 5 0]", heard.toString());
        // A successful post logs one finish for type 5 and closes the editor back to the page.
        assertTrue(CC.getLastFragment() instanceof PlacePage);
    }

    @Test
    public void copyLinkMoreAndSendToCar() throws Exception {
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(2, 6, 7);
        data.wechatFriendParam = new ShareData.WechatParam(0);
        data.wechatFriendParam.content = "Bus 332 ";
        data.wechatFriendParam.url = "http://127.0.0.1/share?b=110100013320";
        data.sendToCarParam = new ShareData.SendToCarParam();
        data.sendToCarParam.title = "To the zoo";
        data.sendToCarParam.url = "http://127.0.0.1/car?to=39.94,116.33";

        share(data, shareCallback());
        tap("复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the WeChat friend URL on the clipboard, not the send-to-car URL.
        assertEquals(data.wechatFriendParam.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(data, shareCallback());
        tap("更多");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // More wraps a SEND intent in a chooser; its text is the friend content followed by the
        // friend URL.
        assertEquals("Bus 332 http://127.0.0.1/share?b=110100013320", send.getStringExtra(Intent.EXTRA_TEXT));

        share(data, shareCallback());
        tap("发送到车");
        // Send to car opens a web page fragment with sendToCarParam.url as its "url" argument.
        assertTrue(CC.getLastFragment() instanceof OpenSearchService.WebPage);
        assertEquals(data.sendToCarParam.url, CC.getLastFragment().getNodeFragmentArguments().getString("url"));
        assertEquals("[show, entry 6, show, entry 7, show, entry 2]", heard.toString());
    }

    @Test
    public void dingDingIsNeverOffered() {
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(8, 0);
        data.dingDingParam = new ShareData.DingDingParam();
        data.dingDingParam.url = "http://127.0.0.1/share?p=B005";
        share(data, shareCallback());
        // Type 8 is filtered out of the picker, so only SMS is left.
        assertEquals("[短信]", entries().toString());
        CC.getTopActivity().onBackPressed();
        settle();

        data.shareType = new ShareData.ShareType(8);
        data.shareDirect = true;
        // As the only type with shareDirect, DingDing starts no activity and skips the picker, yet
        // its entry is still logged.
        share(data, shareCallback());
        assertNull(started());
        assertEquals("[show, dismiss, entry 8]", heard.toString());
    }

    @Test
    public void hostShareControllerFindsAndOpensWeChat() {
        // Gives false until installWeChat registers the package with the shadow package manager.
        assertFalse(CC.Ext.getShareController().isWXAppInstalled());
        installWeChat();
        assertTrue(CC.Ext.getShareController().isWXAppInstalled());
        CC.Ext.getShareController().openWxApp();
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
    }

    @Test
    public void missingAppsAndAFailedShortUrlShowTheirMessages() throws Exception {
        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(3);
        data.shareDirect = true;
        data.wechatFriendParam = new ShareData.WechatParam(0);
        data.wechatFriendParam.url = "http://127.0.0.1/share?p=B006";
        share(data, finishCallback());
        assertEquals(app.getString(R.string.share_pls_install_wechat), toast());

        // From here Robolectric refuses to start activities that no installed component handles,
        // so the SMS intent fails with the no-app toast.
        shadowOf(app).checkActivities(true);
        data.shareType = new ShareData.ShareType(0);
        data.smsParam = new ShareData.SmsParam();
        data.smsParam.url = "http://127.0.0.1/share?p=B007";
        share(data, finishCallback());
        assertEquals(app.getString(R.string.sms_share_no_app), toast());

        // A value that is not a link cannot be shortened, so the content-failed toast appears and
        // no SMS starts.
        data.smsParam.url = "not a link";
        data.smsParam.needToShortUrl = true;
        share(data, finishCallback());
        assertEquals(app.getString(R.string.email_share_get_content_failed), toast());
        assertEquals(app.getString(R.string.email_share_get_content_failed), toast());
        assertNull(started());
        // None of the three failures calls onFinish.
        assertEquals("[]", heard.toString());
    }
}
