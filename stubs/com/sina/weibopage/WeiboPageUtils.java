// Stand-in for the Weibo page SDK: opens pages of the Weibo app through its sinaweibo:// links.
package com.sina.weibopage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class WeiboPageUtils {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboPageUtils() {
    }

    public static void viewUserInfo(Activity activity, String uid, String nick, String appKey) throws WeiboNotInstalledException {
        open(activity, "userinfo", appKey, "uid", uid, "nick", nick);
    }

    public static void viewPageUserList(Activity activity, String pageId, String cardId, String title, int count, String appKey) throws WeiboNotInstalledException {
        open(activity, "pageuserlist", appKey, "pageid", pageId, "cardid", cardId, "title", title, "count", String.valueOf(count));
    }

    public static void viewPageWeiboList(Activity activity, String pageId, String cardId, String title, int count, String appKey) throws WeiboNotInstalledException {
        open(activity, "pageweibolist", appKey, "pageid", pageId, "cardid", cardId, "title", title, "count", String.valueOf(count));
    }

    public static void viewPageInfo(Activity activity, String pageId, String title, String appKey) throws WeiboNotInstalledException {
        open(activity, "pageinfo", appKey, "pageid", pageId, "title", title);
    }

    public static void postNewWeibo(Activity activity, String content, String cardId, String locAddr, Position position, String pageId, String appKey) throws WeiboNotInstalledException {
        open(activity, "sendweibo", appKey, "content", content, "cardid", cardId, "poiname", locAddr,
                "longitude", String.valueOf(position.getLongitude()), "latitude", String.valueOf(position.getLatitude()), "pageid", pageId);
    }

    public static void weiboDetail(Activity activity, String blogId, String appKey) throws WeiboNotInstalledException {
        open(activity, "detail", appKey, "mblogid", blogId);
    }

    public static void viewPagePhotoList(Activity activity, String pageId, String cardId, String title, int count, String appKey) throws WeiboNotInstalledException {
        open(activity, "pagephotolist", appKey, "pageid", pageId, "cardid", cardId, "title", title, "count", String.valueOf(count));
    }

    /** Starts the Weibo app's page; keyValues are query pairs, null values left out. */
    private static void open(Activity activity, String page, String appKey, String... keyValues) throws WeiboNotInstalledException {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new WeiboNotInstalledException("Weibo is not installed");
        }
        Uri.Builder uri = new Uri.Builder().scheme("sinaweibo").authority(page);
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                uri.appendQueryParameter(keyValues[i], keyValues[i + 1]);
            }
        }
        if (appKey != null) {
            uri.appendQueryParameter("appkey", appKey);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(WEIBO_PACKAGE);
        activity.startActivity(intent);
    }
}
