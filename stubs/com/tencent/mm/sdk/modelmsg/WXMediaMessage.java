// Stand-in for the WeChat SDK's shared message (title, description, thumbnail, content object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content: a web page, a text or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** JPEG thumbnail, under 32 KB. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
