/*
 * Exercises the older share pages under Robolectric with native graphics, so bitmaps hold real
 * pixels that ZXing can decode. The pages are the POI and route QR code dialogs, the older
 * WeiBoActivity editor, both share dialogs, the Weibo sign-in and posting helpers, and the
 * listener managers. setUp starts a HostActivity, sends "test" to the user plugin, clears the
 * account and marks external storage as mounted. tearDown clears the configer.share_msg_url
 * property set by the failed short URL test. qrLink decodes the QR file a dialog writes and turns
 * its short link back into the long share URL through ShortUrlService.links, so the tests assert
 * on the long URLs that were built.
 */
package com.autonavi.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.model.GeoPoint;
import com.autonavi.common.model.POI;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.share.ShareCallback;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.minimap.datacenter.IBusRouteResult;
import com.autonavi.minimap.datacenter.ICarRouteResult;
import com.autonavi.minimap.datacenter.IFootRouteResult;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.refactshare.WeiboUtil;
import com.autonavi.server.ShortUrlService;
import com.autonavi.share.dialog.ShareDialog;
import com.autonavi.share.qrcode.PoiQRCodeDialog;
import com.autonavi.share.qrcode.QRCodeUtil;
import com.autonavi.share.qrcode.RouteQRCodeDialog;
import com.autonavi.share.weibo.WeiBoActivity;
import com.autonavi.share.wxapi.OnSharedListener;
import com.autonavi.share.wxapi.OnWXSharedListener;
import com.autonavi.share.wxapi.ShareListenerManager;
import com.autonavi.share.wxapi.WXShareManager;
import com.autonavi.user.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.weibo.server.WeiboServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.autonavi.common.impl.Work.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old share pages: QR code dialogs, the gen-1 Weibo editor, both share dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldShareTest {
    /**
     * The activity whose started intents and strings are checked; the route dialogs are built on
     * it.
     */
    private HostActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "test"), null);
        CC.getAccount().clear();
        // Sharing from a QR dialog needs mounted storage; withoutSdCardSharingShowsTheMessage
        // overrides this with MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        System.clearProperty("configer.share_msg_url");
    }

    static POI poi(final String id, final String name, final String addr, int x, int y) {
        // Built once, so every getPoint call returns the same GeoPoint; null and empty fields pass
        // straight through to the dialogs.
        final GeoPoint point = new GeoPoint(x, y);
        return new POI() {
            public String getId() { return id; }
            public String getName() { return name; }
            public String getAddr() { return addr; }
            public GeoPoint getPoint() { return point; }
        };
    }

    /** Waits until the dialog shows its QR image; returns the long URL that the decoded QR file's short URL stands for. */
    private String qrLink(Dialog dialog) throws Exception {
        final View progress = dialog.findViewById(R.id.view_progressbar);
        // Lets the background short-link and QR work finish, after which the progress view is
        // hidden and the image is set.
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgview_qrcode)).getDrawable());
        Bitmap saved;
        // Decodes the file the dialog saved, not the ImageView, so what is checked is the image
        // that gets shared.
        try (FileInputStream in = new FileInputStream(QRCodeUtil.mQRTempFileName)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // getPixels fills one ARGB int per pixel, row by row; RGBLuminanceSource reads that array
        // and HybridBinarizer turns it into a black and white matrix for QRCodeReader.
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        String shortUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)))).getText();
        // Closes the dialog so later steps start with none showing; the lookup below yields null
        // for an unknown short link.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        return ShortUrlService.links.get(shortUrl);
    }

    private PoiQRCodeDialog openPoi(POI poi) {
        PoiQRCodeDialog dialog = new PoiQRCodeDialog(poi);
        dialog.show();
        return dialog;
    }

    @Test
    public void qrDialogsShowTheShortUrlOfPlacesAndRoutes() throws Exception {
        final POI home = poi("B0FFQR01", "望京SOHO", "阜通东大街6号", 221_000_000, 101_600_000);
        final POI work = poi("", "中关村", null, 220_900_000, 101_580_000);
        String base = "http://127.0.0.1/share";
        // A POI with an id encodes to p=id,latitude,... in the link.
        assertTrue(qrLink(openPoi(home)).startsWith(base + "?p=B0FFQR01," + home.getPoint().getLatitude() + ","));
        // With an empty id the link switches to q=latitude,longitude, followed by the
        // percent-encoded name.
        assertEquals(base + "?q=" + work.getPoint().getLatitude() + "," + work.getPoint().getLongitude() + ",%E4%B8%AD%E5%85%B3%E6%9D%91",
                qrLink(openPoi(work)));

        POI unnamed = poi("B0FFQR05", "天安门", null, 220_960_000, 101_600_000);
        // With a null address the link ends in the encoded name followed by an empty last field.
        assertTrue(qrLink(openPoi(unnamed)).endsWith(",%E5%A4%A9%E5%AE%89%E9%97%A8,"));

        final POI mid = poi("", "", null, 220_950_000, 101_590_000);
        RouteQRCodeDialog car = new RouteQRCodeDialog(host, new ICarRouteResult() {
            public POI getFromPOI() { return home; }
            public POI getToPOI() { return work; }
            public POI getMidPOI() { return mid; }
            public String getMethod() { return "4"; }
        });
        car.show();
        // The route dialog's title joins the start and end names with "--".
        assertEquals("望京SOHO--中关村", ((TextView) car.findViewById(R.id.tv_poiname)).getText().toString());
        String carLink = qrLink(car);
        // Route links start with r=; the getMethod value appears in them, followed by a value that
        // differs by route kind: ",4,0,1," for car, ",2,1" for bus and ",0,2" for foot.
        assertTrue(carLink, carLink.startsWith(base + "?r=") && carLink.contains(",4,0,1,"));
        RouteQRCodeDialog bus = new RouteQRCodeDialog(host, new IBusRouteResult() {
            public POI getFromPOI() { return home; }
            public POI getToPOI() { return work; }
            public String getMethod() { return "2"; }
        });
        bus.show();
        assertTrue(qrLink(bus).endsWith(",%E4%B8%AD%E5%85%B3%E6%9D%91,2,1"));
        RouteQRCodeDialog foot = new RouteQRCodeDialog(host, new IFootRouteResult() {
            public POI getFromPOI() { return work; }
            public POI getToPOI() { return home; }
            public String getMethod() { return "0"; }
        });
        foot.show();
        assertTrue(qrLink(foot).endsWith(",0,2"));
    }

    @Test
    public void failedShortUrlShowsTheNetworkError() throws Exception {
        // With this property set, the short link request fails, so no QR image is produced;
        // tearDown removes it again.
        System.setProperty("configer.share_msg_url", "amap-share");
        PoiQRCodeDialog dialog = openPoi(poi("B0FFQR02", "西单", "西长安街", 220_980_000, 101_620_000));
        settle();
        assertTrue(ShadowToast.shownToastCount() >= 2);
        String error = host.getString(R.string.ic_net_error_tipinfo);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) dialog.findViewById(R.id.imgview_qrcode)).getDrawable());
        // Share on a dialog without a link shows the network error again and leaves the dialog
        // open; the title's left button closes it.
        dialog.findViewById(R.id.btn_share).performClick();
        settle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.title_btn_left).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutSdCardSharingShowsTheMessage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PoiQRCodeDialog dialog = openPoi(poi("B0FFQR03", "国贸", "建国门外大街1号", 221_100_000, 101_650_000));
        settle();
        // With storage removed, share shows the no-SD-card toast and the dialog stays open.
        dialog.findViewById(R.id.btn_share).performClick();
        settle();
        assertEquals(host.getString(R.string.v4_tips_share_no_sdcard), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void qrCodeIsSharedToWeiboThroughTheOldEditor() throws Exception {
        POI poi = poi("B0FFQR04", "颐和园", "新建宫门路19号", 220_700_000, 101_500_000);
        PoiQRCodeDialog dialog = openPoi(poi);
        final View progress = dialog.findViewById(R.id.view_progressbar);
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        dialog.findViewById(R.id.btn_share).performClick();
        settle();
        // Share closes the dialog and starts the editor through the "plugin.user.WeiBo" action
        // instead of posting directly.
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("plugin.user.WeiBo", intent.getAction());
        assertTrue(CC.Ext.getShareController().isSinaOAuthed());

        // The editor is built from that same intent, so its prefilled text comes from the content
        // and short_url extras the dialog put in.
        Activity editor = Robolectric.buildActivity(WeiBoActivity.class, intent).setup().get();
        TextView text = (TextView) editor.findViewById(R.id.weibo_txt);
        assertTrue(text.getText().toString().startsWith("#颐和园#我用#高德地图#分享了一个位置：http://127.0.0.1/s/"));
        int before = WeiboServer.posts.size();
        editor.findViewById(R.id.title_btn_submit).performClick();
        settle();
        assertTrue(editor.isFinishing());
        WeiboServer.Post post = WeiboServer.posts.get(before);
        // The posted text is the editor text, a space and the QR code tip string, and the QR image
        // goes along as the picture.
        assertEquals(text.getText() + " " + editor.getString(R.string.v4_tips_share_qrcode), post.text);
        assertNotNull(post.picture);
        // Only the first six characters are compared, so small differences in how the latitude is
        // formatted do not matter.
        assertEquals(String.valueOf(poi.getPoint().getLatitude()).substring(0, 6), post.lat.substring(0, 6));
        assertEquals(editor.getString(R.string.pubok), ShadowToast.getTextOfLatestToast());

        // a place with an address alone is shared too
        POI spot = poi("", null, "新建宫门路19号", 220_700_000, 101_500_000);
        dialog = openPoi(spot);
        settle();
        dialog.findViewById(R.id.btn_share).performClick();
        settle();
        intent = shadowOf(host).getNextStartedActivity();
        // Without a name, the content has no leading hashtag, and the short link maps to a q= link
        // with an empty name field.
        assertEquals("我用#高德地图#分享了一个位置：", intent.getStringExtra("content"));
        assertEquals("http://127.0.0.1/share?q=" + spot.getPoint().getLatitude() + "," + spot.getPoint().getLongitude() + ",",
                ShortUrlService.links.get(intent.getStringExtra("short_url")));
    }

    @Test
    public void weiboEditorRejectsEmptyAndRepeatedText() throws Exception {
        // The editor's text starts as content plus short_url, so a second editor built from this
        // intent offers the text just posted.
        Intent intent = new Intent("plugin.user.WeiBo").putExtra("content", "西山红叶正好 ").putExtra("short_url", "http://127.0.0.1/s/xs");
        Activity first = Robolectric.buildActivity(WeiBoActivity.class, intent).setup().get();
        EditText text = (EditText) first.findViewById(R.id.weibo_txt);
        text.setText("  ");
        first.findViewById(R.id.title_btn_submit).performClick();
        settle();
        assertEquals(first.getString(R.string.act_weibopub_error_empty), ShadowToast.getTextOfLatestToast());
        text.setText("西山红叶正好 http://127.0.0.1/s/xs");
        first.findViewById(R.id.title_btn_submit).performClick();
        settle();
        // A successful post finishes the editor and records exactly the edited text.
        assertTrue(first.isFinishing());
        assertEquals("西山红叶正好 http://127.0.0.1/s/xs", WeiboServer.posts.get(WeiboServer.posts.size() - 1).text);

        Activity again = Robolectric.buildActivity(WeiBoActivity.class, intent).setup().get();
        // Submitting the unchanged prefilled text repeats the earlier post; the server refuses it,
        // the toast joins puberr and weibo_same_content, and the editor stays open.
        again.findViewById(R.id.title_btn_submit).performClick();
        String repeated = again.getString(R.string.puberr) + again.getString(R.string.weibo_same_content);
        settle();
        assertEquals(repeated, ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void bothShareDialogsOfferTheirEntriesAndStartTheChosenOne() throws Exception {
        final List<Integer> chosen = new ArrayList<Integer>();
        ShareDialog dialog = new ShareDialog(new ShareCallback() {
            public int getFromPageID() { return 1; }
            public void onShareEntryChoose(int type) { chosen.add(type); }
        });
        // The adapter count of 5 below is checked with item 2 hidden, and Weibo then sits at grid
        // position 2.
        dialog.setGoneItems(2);
        dialog.show();
        settle();
        GridView grid = (GridView) dialog.findViewById(R.id.grid_view);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(host.getString(R.string.share_dialog_weibo), texts(grid).get(2));
        // WeChat is not installed: its entry is disabled and a tap shares nothing
        assertEquals(host.getString(R.string.share_dialog_wechat), texts(grid).get(3));
        // With WeChat missing, its entry does nothing: no type is reported and the dialog stays
        // open.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertTrue(chosen.isEmpty());
        assertTrue(dialog.isShowing());
        // Spaces the taps by more than a second, as tap in ShareTest does.
        Thread.sleep(1100);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The Weibo entry reports type 5 through onShareEntryChoose and closes the dialog.
        assertEquals(5, (int) chosen.get(0));
        assertFalse(dialog.isShowing());

        ShareData data = new ShareData();
        data.shareType = new ShareData.ShareType(0, 1, 5);
        data.smsParam = new ShareData.SmsParam();
        data.smsParam.content = "一起去西山看红叶 ";
        data.smsParam.url = "http://127.0.0.1/share?q=39.99,116.19,xishan";
        data.smsParam.needToShortUrl = true;
        // The newer dialog is built directly with a null callback; types 0, 1 and 5 come out as
        // SMS, mail and Weibo, in that order.
        com.autonavi.refactshare.ShareDialog picker = new com.autonavi.refactshare.ShareDialog(data, null);
        picker.show();
        settle();
        grid = (GridView) picker.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList(host.getString(R.string.share_dialog_msg), host.getString(R.string.share_dialog_email),
                host.getString(R.string.share_dialog_weibo)), texts(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The tap closes the picker at once, but the SMS intent only starts after settle, once the
        // short link is ready.
        assertFalse(picker.isShowing());
        settle();
        assertTrue(shadowOf(host).peekNextStartedActivity() != null);
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        // The body is the content followed by the short link, which maps back to the long URL.
        assertEquals(data.smsParam.url, ShortUrlService.links.get(body.substring(data.smsParam.content.length())));
    }

    @Test
    public void weiboSignInAndPostFailuresReachTheCaller() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // A token with no expiry is reported as a failed sign-in (false), not as an error.
        Bundle noExpiry = new Bundle();
        noExpiry.putString("access_token", "2.00token");
        new WeiboUtil.AuthDialogListener(new Callback<Boolean>() {
            public void callback(Boolean result) { heard.add("signed in " + result); }
            public void error(Throwable ex, boolean isCallbackError) { heard.add("error"); }
        }).onComplete(noExpiry);
        assertEquals("[signed in false]", heard.toString());

        // The share controller's own sign-in reports true, which lets the posts below go through.
        CC.Ext.getShareController().doSinaOAuth(new Callback<Boolean>() {
            public void callback(Boolean result) { heard.add("signed in " + result); }
            public void error(Throwable ex, boolean isCallbackError) { heard.add("error"); }
        });
        settle();
        ShareUtil.ShareSinaListener listener = new ShareUtil.ShareSinaListener() {
            public void onComplete(int result) { heard.add("posted " + result); }
            public void onStart() { }
        };
        // nanoTime makes the first post new to the static fake server; the second, identical post
        // is refused, giving 200 and then -1.
        String text = "香山的秋天 " + System.nanoTime();
        ShareUtil.getInstance().shareSinaToFile(text, null, 39.99, 116.19, listener);
        settle();
        ShareUtil.getInstance().shareSinaToFile(text, null, 39.99, 116.19, listener);
        settle();
        assertEquals("[signed in false, signed in true, posted 200, posted -1]", heard.toString());
    }

    @Test
    public void helpersShareTheRightTextAndTellEveryListener() throws Exception {
        ShareMsg msg = new ShareMsg();
        msg.title = "颐和园";
        msg.content = "一起去划船 http://127.0.0.1/s/yh";
        // Starts a chooser whose wrapped SEND intent carries the title as subject and the content
        // as text.
        SmsShareController.shareText(host, msg);
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(msg.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(msg.content, send.getStringExtra(Intent.EXTRA_TEXT));

        final List<String> heard = new ArrayList<String>();
        final ShareListenerManager shares = ShareListenerManager.getInstance();
        shares.addOnSharedListener(new OnSharedListener() {
            // This listener removes itself while being notified; the log shows the second listener
            // is still called in the same round.
            public void onComplete(int errCode, String m) { heard.add("first " + errCode); shares.removeOnSharedListener(this); }
        });
        shares.addOnSharedListener(new OnSharedListener() {
            public void onComplete(int errCode, String m) { heard.add("second " + errCode); }
        });
        shares.notifyChange(0, "");
        // The managers are singletons, so all listeners are removed to keep them from hearing
        // other tests' shares.
        shares.removeAllListener();
        final WXShareManager wx = WXShareManager.getInstance();
        wx.addOnWxSharedListener(new OnWXSharedListener() {
            public void onComplete(BaseResp resp) { heard.add("wx first"); wx.removeOnWxSharedListener(this); }
        });
        wx.addOnWxSharedListener(new OnWXSharedListener() {
            public void onComplete(BaseResp resp) { heard.add("wx second"); }
        });
        // notifyChange is not public on WXShareManager, so the test reaches it through reflection.
        Method notify = WXShareManager.class.getDeclaredMethod("notifyChange", BaseResp.class);
        notify.setAccessible(true);
        notify.invoke(wx, new SendMessageToWX.Resp());
        wx.removeAllListener();
        assertEquals("[first 0, second 0, wx first, wx second]", heard.toString());

        File notAPicture = new File(host.getCacheDir(), "thumb.txt");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // A thumbnail file that does not decode as a picture still lets the friend request report
        // RESULT_SUCCEED.
        assertEquals(ShareToWX.RESULT_SUCCEED, ShareToWX.getInstance().sendReq("http://127.0.0.1/s/yh", msg.title, msg.content,
                notAPicture.toURI().toString(), ShareToWX.TYPE_FRIEND));
    }

    /**
     * Same reading as entries in ShareTest, but for a grid passed in, so it works on dialogs and
     * not only on the top fragment.
     */
    private static List<String> texts(GridView grid) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_share_item)).getText().toString());
        }
        return texts;
    }
}
