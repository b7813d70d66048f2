/*
 * Wraps a UserInfo record so that identity and contact fields sit in the object already encoded by
 * serverkey, while callers read and write them in plain form through the accessors. The copy
 * constructor and makeUserInfo move field values across unchanged, so the encoded form passes
 * between this class and plain UserInfo objects exactly as stored. Only the long constructor and
 * the setters encode their input. Reading or setting the uid also updates the shared static
 * AccountProxy.userid with the plain value.
 */
package com.autonavi.user.network.data;

import com.autonavi.common.URLBuilder;
import com.autonavi.common.impl.AccountProxy;
import com.autonavi.map.db.model.UserInfo;
import com.autonavi.server.aos.serverkey;
import com.autonavi.user.network.PersonParser;

/**
 * Keeps uid, birthday, email, bindingmobile, age, taobaoid, qqid, wxid and the alipay id and name
 * in serverkey-encoded form; their getters decode and their setters encode. The annotation names
 * PersonParser as the result parser.
 */
@URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
public class EncryptUserInfo extends UserInfo {
    /**
     * Leaves every field as UserInfo initializes it; values are filled in through the setters,
     * which encode where the field requires it.
     */
    public EncryptUserInfo() {
    }

    /**
     * Copies every field as-is without encoding, so the values in userInfo must already be in the
     * encoded form the getters expect. A UserInfo holding plain values would have getUid and the
     * other decoding getters run amapDecode on plain text.
     */
    public EncryptUserInfo(UserInfo userInfo) {
        this._id = userInfo._id;
        this.sn = userInfo.sn;
        this.uid = userInfo.uid;
        this.avatar = userInfo.avatar;
        this.username = userInfo.username;
        this.birthday = userInfo.birthday;
        this.nick = userInfo.nick;
        this.sex = userInfo.sex;
        this.largeiconurl = userInfo.largeiconurl;
        this.smalliconurl = userInfo.smalliconurl;
        this.midiconurl = userInfo.midiconurl;
        this.email = userInfo.email;
        this.bindingmobile = userInfo.bindingmobile;
        this.age = userInfo.age;
        this.sinatoken = userInfo.sinatoken;
        this.sinaname = userInfo.sinaname;
        this.toptoken = userInfo.toptoken;
        this.taobaoname = userInfo.taobaoname;
        this.taobaoid = userInfo.taobaoid;
        this.qqtoken = userInfo.qqtoken;
        this.qqname = userInfo.qqname;
        this.qqid = userInfo.qqid;
        this.wxtoken = userInfo.wxtoken;
        this.wxname = userInfo.wxname;
        this.wxid = userInfo.wxid;
        this.source = userInfo.source;
        this.repwd = userInfo.repwd;
        this.alipaytoken = userInfo.alipaytoken;
        this.alipayname = userInfo.alipayname;
        this.alipayid = userInfo.alipayid;
    }

    /**
     * Takes plain values and encodes uid, birthday, email, bindingmobile, age, taobaoid, qqid,
     * weixinId and the alipay name and id on the way in; every other argument is stored unchanged.
     * The argument order differs from the field order: the alipay arguments come before source and
     * isPwd. Null arguments stay null because encode passes null through.
     */
    public EncryptUserInfo(Long id, String sn, String uid, String avatar, String username, String birthday, String nick, Integer sex, String largeiconurl, String smalliconurl, String midiconurl, String email, String bindingmobile, String age, String sinatoken, String sinaname, String toptoken, String taobaoname, String taobaoid, String qqtoken, String qqname, String qqid, String weixintoken, String weixinname, String weixinId, String alipaytoken, String alipayname, String alipayId, String source, boolean isPwd) {
        this._id = id;
        this.sn = sn;
        this.uid = encode(uid);
        this.avatar = avatar;
        this.username = username;
        this.birthday = encode(birthday);
        this.nick = nick;
        this.sex = sex;
        this.largeiconurl = largeiconurl;
        this.smalliconurl = smalliconurl;
        this.midiconurl = midiconurl;
        this.email = encode(email);
        this.bindingmobile = encode(bindingmobile);
        this.age = encode(age);
        this.sinatoken = sinatoken;
        this.sinaname = sinaname;
        this.toptoken = toptoken;
        this.taobaoname = taobaoname;
        this.taobaoid = encode(taobaoid);
        this.qqtoken = qqtoken;
        this.qqname = qqname;
        this.qqid = encode(qqid);
        this.wxtoken = weixintoken;
        this.wxname = weixinname;
        this.wxid = encode(weixinId);
        this.source = source;
        this.repwd = Boolean.valueOf(isPwd);
        this.alipaytoken = alipaytoken;
        this.alipayname = encode(alipayname);
        this.alipayid = encode(alipayId);
    }

    /**
     * Decodes the stored uid and, as a side effect, publishes the plain value to the static
     * AccountProxy.userid. Every read therefore overwrites that shared value, with null if no uid
     * is stored.
     */
    public String getUid() {
        String plainUid = decode(this.uid);
        AccountProxy.userid = plainUid;
        return plainUid;
    }

    /**
     * Publishes the plain uid to AccountProxy.userid before storing the encoded form, keeping the
     * shared value in step with this object.
     */
    public void setUid(String uid) {
        AccountProxy.userid = uid;
        this.uid = encode(uid);
    }

    public String getBirthday() {
        return decode(this.birthday);
    }

    public void setBirthday(String birthday) {
        this.birthday = encode(birthday);
    }

    public String getEmail() {
        return decode(this.email);
    }

    public void setEmail(String email) {
        this.email = encode(email);
    }

    public String getBindingmobile() {
        return decode(this.bindingmobile);
    }

    public void setBindingmobile(String bindingmobile) {
        this.bindingmobile = encode(bindingmobile);
    }

    public String getAge() {
        return decode(this.age);
    }

    public void setAge(String age) {
        this.age = encode(age);
    }

    public String getTaobaoid() {
        return decode(this.taobaoid);
    }

    public void setTaobaoid(String taobaoid) {
        this.taobaoid = encode(taobaoid);
    }

    public String getQqid() {
        return decode(this.qqid);
    }

    public void setQqid(String qqid) {
        this.qqid = encode(qqid);
    }

    public String getWxid() {
        return decode(this.wxid);
    }

    public void setWxid(String wxid) {
        this.wxid = encode(wxid);
    }

    /**
     * The avatar is one of the fields kept in plain form, so this setter and getAvatar do no
     * encoding.
     */
    public void setAvatar(String uri) {
        this.avatar = uri;
    }

    /**
     * Null maps to null, so unset fields stay unset through an encode and decode round trip;
     * non-null strings go through serverkey.amapEncode.
     */
    private static String encode(String src) {
        if (src == null) {
            return null;
        }
        return serverkey.amapEncode(src);
    }

    /**
     * Inverse of encode, used by every decoding getter to turn the stored form back into plain
     * text; null again passes straight through.
     */
    private static String decode(String src) {
        if (src == null) {
            return null;
        }
        return serverkey.amapDecode(src);
    }

    /**
     * Builds a plain UserInfo carrying the stored, still-encoded value of every field, so passing
     * the result back to the copy constructor restores an equivalent object. _id is set to null
     * rather than copied, so the result carries no id.
     */
    public UserInfo makeUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo._id = null;
        userInfo.sn = this.sn;
        userInfo.uid = this.uid;
        userInfo.avatar = this.avatar;
        userInfo.username = this.username;
        userInfo.birthday = this.birthday;
        userInfo.nick = this.nick;
        userInfo.sex = this.sex;
        userInfo.largeiconurl = this.largeiconurl;
        userInfo.smalliconurl = this.smalliconurl;
        userInfo.midiconurl = this.midiconurl;
        userInfo.email = this.email;
        userInfo.bindingmobile = this.bindingmobile;
        userInfo.age = this.age;
        userInfo.sinatoken = this.sinatoken;
        userInfo.sinaname = this.sinaname;
        userInfo.toptoken = this.toptoken;
        userInfo.taobaoname = this.taobaoname;
        userInfo.taobaoid = this.taobaoid;
        userInfo.qqtoken = this.qqtoken;
        userInfo.qqname = this.qqname;
        userInfo.qqid = this.qqid;
        userInfo.wxtoken = this.wxtoken;
        userInfo.wxname = this.wxname;
        userInfo.wxid = this.wxid;
        userInfo.source = this.source;
        userInfo.repwd = this.repwd;
        userInfo.alipaytoken = this.alipaytoken;
        userInfo.alipayname = this.alipayname;
        userInfo.alipayid = this.alipayid;
        return userInfo;
    }

    /**
     * Unlike alipaytoken, the alipay name and id are encoded here, matching the long constructor.
     */
    public void setAlipayname(String alipayname) {
        this.alipayname = encode(alipayname);
    }

    public void setAlipayid(String alipayid) {
        this.alipayid = encode(alipayid);
    }

    public String getAlipayname() {
        return decode(this.alipayname);
    }

    public String getAlipayid() {
        return decode(this.alipayid);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Boxes the primitive argument; getSex returns the boxed Integer.
     */
    public void setSex(int sex) {
        this.sex = Integer.valueOf(sex);
    }

    public void setLargeiconurl(String largeiconurl) {
        this.largeiconurl = largeiconurl;
    }

    public void setSmalliconurl(String smalliconurl) {
        this.smalliconurl = smalliconurl;
    }

    public void setMidiconurl(String midiconurl) {
        this.midiconurl = midiconurl;
    }

    public void setSinatoken(String sinatoken) {
        this.sinatoken = sinatoken;
    }

    public void setSinaname(String sinaname) {
        this.sinaname = sinaname;
    }

    public void setTaobaoname(String taobaoname) {
        this.taobaoname = taobaoname;
    }

    public void setQqname(String qqname) {
        this.qqname = qqname;
    }

    public void setQqtoken(String qqtoken) {
        this.qqtoken = qqtoken;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setToptoken(String toptoken) {
        this.toptoken = toptoken;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getMidiconurl() {
        return this.midiconurl;
    }

    public String getUsername() {
        return this.username;
    }

    public String getNick() {
        return this.nick;
    }

    public Integer getSex() {
        return this.sex;
    }

    public String getLargeiconurl() {
        return this.largeiconurl;
    }

    public String getSmalliconurl() {
        return this.smalliconurl;
    }

    public String getSinatoken() {
        return this.sinatoken;
    }

    public String getSinaname() {
        return this.sinaname;
    }

    public String getTaobaoname() {
        return this.taobaoname;
    }

    public String getToptoken() {
        return this.toptoken;
    }

    public String getQqname() {
        return this.qqname;
    }

    public String getQqtoken() {
        return this.qqtoken;
    }

    /**
     * wxname and wxtoken are stored plain, while wxid is encoded by setWxid.
     */
    public String getWxname() {
        return this.wxname;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public String getWxtoken() {
        return this.wxtoken;
    }

    public void setWxtoken(String wxtoken) {
        this.wxtoken = wxtoken;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * A repwd that was never set (null) reads as false rather than throwing on unboxing.
     */
    public boolean getRepwd() {
        return this.repwd == null ? false : this.repwd.booleanValue();
    }

    public void setRepwd(boolean repwd) {
        this.repwd = Boolean.valueOf(repwd);
    }

    public void setAlipaytoken(String alipaytoken) {
        this.alipaytoken = alipaytoken;
    }

    public String getAlipaytoken() {
        return this.alipaytoken;
    }
}
