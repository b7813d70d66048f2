// Stand-in for the host app's share request: which entries to offer and the data of each channel.
package com.autonavi.common.refactshare;

import android.graphics.Bitmap;

import com.autonavi.common.model.GeoPoint;

public class ShareData {

    /** Entries: 0 SMS, 1 e-mail, 2 send to car, 3 WeChat friend, 4 WeChat moments, 5 Weibo, 6 copy link, 7 more, 8 DingDing. */
    public ShareType shareType;

    /** With exactly one visible entry: share at once, without the picker. */
    public boolean shareDirect;

    public SmsParam smsParam;
    public EmailParam emailParam;
    public SendToCarParam sendToCarParam;
    /** Built with sendType 0. */
    public WechatParam wechatFriendParam;
    /** Built with sendType 1. */
    public WechatParam wechatCircleParam;
    public WeiboParam weiboParam;
    public DingDingParam dingDingParam;

    public static class ShareType {
        private final int[] visibleEntries;

        public ShareType(int... visibleEntries) {
            this.visibleEntries = visibleEntries;
        }

        public int[] getVisibleEntries() {
            return visibleEntries;
        }
    }

    public static class SmsParam {
        public String content;
        public String url;
        public boolean needToShortUrl;
    }

    public static class EmailParam {
        public String title;
        public String content;
        public String url;
        public boolean needToShortUrl;
    }

    public static class SendToCarParam {
        public String url;
        public String title;
    }

    public static class WechatParam {
        private final int sendType;

        public String title;
        public String content;
        public String url;
        public Bitmap imgBitmap;
        /** Local path of the full-size image (sub-type 3). */
        public String bigBitmapPath;
        /** 0 web page, 1 text, 2 image, 3 local image file. */
        public int shareSubType;
        public boolean needToShortUrl;

        /** sendType 0: a friend, 1: moments. */
        public WechatParam(int sendType) {
            this.sendType = sendType;
        }

        public int getSendType() {
            return sendType;
        }
    }

    public static class WeiboParam {
        public String content;
        public String url;
        /** Local path of an image to post. */
        public String imgUrl;
        public boolean needToShortUrl;
        /** Where the post is made from (map pixel coordinates); null: no location. */
        public GeoPoint point;
        /** The image is the picture taken at the end of a navigation. */
        public boolean isFromNavi;
    }

    public static class DingDingParam {
        public String content;
        public String url;
    }
}
