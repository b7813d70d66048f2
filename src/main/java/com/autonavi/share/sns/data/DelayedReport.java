/*
 * Serializable, mutable holder for one road-condition or correction report, combining a map
 * position and layer with direction, speed, text, picture and nearby details. Either construct it
 * with all values at once or build it empty and fill it through the setters. None of the setters
 * validate or transform their input, and the no-argument constructor leaves ints at 0 and strings
 * null.
 */
package com.autonavi.share.sns.data;

import java.io.Serializable;

/**
 * 
 *  <b>功能描述：</b>用于保存报路况及纠错的信息<br>
 */
public class DelayedReport implements Serializable{

    /**
     * @see Serializable
     */
    private static final long serialVersionUID = -5607022266374911838L;
    
    private int mLayerId;       // 图层id
    private int mLayerTag;      // 图层Tag
    /**
     * The position is kept as two independent ints: the full constructor sets both together, while
     * setX and setY change either alone.
     */
    private int mX;
    private int mY;
    private int mDirect;        // 方向,用于纠错
    private int mWay;           // 速度,用于路况
    private String mAddress;    // 地址 		
    private String mContent;    // 用户留言纠错
    private String mPicturePath;// 图片纠错时带上的图片
    private String aroundInfo;// 周边信息
    private String aroundName;// 周边名称
    private String mFaceUrl; //用户的头像的url
    /**
     * The full constructor does not take this, so it stays 0 unless setType is called.
     */
    private int type;          //类型
    
   
    
    
    public DelayedReport() {
		super();
	}

	/**
	 * The parameter order differs from the field order: x and y come before layer id and tag, and
	 * content comes before address. Because the six ints and six Strings are interchangeable to
	 * the compiler, a swapped argument compiles silently and lands in the wrong field.
	 */
	public DelayedReport(int x, int y, int layerId, int layerTag, int direct,
			int way, String content, String address, String picturePath,
			String aroundInfo, String aroundName,String FaceUrl) {
		super();
		this.mX = x;
		this.mY = y;
		this.mLayerId = layerId;
		this.mLayerTag = layerTag;
		this.mDirect = direct;
		this.mWay = way;
		this.mContent = content;
		this.mAddress = address;
		this.mPicturePath = picturePath;
		this.aroundInfo=aroundInfo;
		this.aroundName=aroundName;
		this.mFaceUrl=FaceUrl;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

    public String getContent() {
        return mContent;
    }

    public void setX(int x) {
        this.mX = x;
    }

    public int getX() {
        return mX;
    }

    public void setY(int y) {
        this.mY = y;
    }

    public int getY() {
        return mY;
    }

    /**
     * @param layerId 图层Id
     */
    public void setLayerId(int layerId) {
    	this.mLayerId = layerId;
    }

    public int getLayerId() {
        return mLayerId;
    }

    /**
     * @param layerTag 图层Tag
     */
    public void setLayerTag(int layerTag) {
    	this.mLayerTag = layerTag;
    }

    public int getLayerTag() {
        return mLayerTag;
    }

    /**
     * @param direct 方向
     */
    public void setDirect(int direct) {
        this.mDirect = direct;
    }

    public int getDirect() {
        return mDirect;
    }

    /**
     * @param way 速度
     */
    public void setWay(int way) {
        this.mWay = way;
    }

    public int getWay() {
        return mWay;
    }

    public void setAddress(String address) {

        this.mAddress = address;
    }

    public String getAddress() {

        return mAddress;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public void setPicturePath(String picturePath) {
        this.mPicturePath = picturePath;
    }

    public String getAroundInfo() {
        return aroundInfo;
    }

    public void setAroundInfo(String aroundInfo) {
        this.aroundInfo = aroundInfo;
    }

    public String getAroundName() {
        return aroundName;
    }

    public void setAroundName(String aroundName) {
        this.aroundName = aroundName;
    }
    /**
     * The parameter shadows the field of the same name, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setFaceUrl(String mFaceUrl) {
        this.mFaceUrl = mFaceUrl;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
