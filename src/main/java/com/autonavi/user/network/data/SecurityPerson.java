/*
 * Persists a user profile in the SharedPreferences file "SecurityPerson", one key per attribute,
 * with each setter writing and committing at once. Identity and contact values (uid, birthday,
 * email, bindingmobile, age, taobaoID, the wolehuo session id and qqId) are stored
 * serverkey-encoded and decoded on read; the rest are stored as given. All instances open the same
 * preferences file, so a value written through one instance is visible through every other. reset
 * clears the keys in a single commit.
 */
package com.autonavi.user.network.data;

import android.content.SharedPreferences;

import com.autonavi.common.CC;
import com.autonavi.server.aos.serverkey;

@Deprecated
public class SecurityPerson {
    /**
     * Opened in mode 0 (MODE_PRIVATE) from the application context when the object is constructed,
     * so CC.getApplication() must already be available at that point.
     */
    protected SharedPreferences mSharedPreferences = CC.getApplication().getSharedPreferences("SecurityPerson", 0);

    public String getUid() {
        return decode(this.mSharedPreferences.getString("uid", null));
    }

    public void setUid(String uid) {
        // commit() writes synchronously on the calling thread, so each setter performs its own
        // disk write; setting several fields in a row costs one write each.
        this.mSharedPreferences.edit().putString("uid", encode(uid)).commit();
    }

    /**
     * Reads the same "miconurl" key as getMIconURL, so setAvatar and setMIconURL overwrite each
     * other.
     */
    public String getAvatar() {
        return this.mSharedPreferences.getString("miconurl", null);
    }

    public void setAvatar(String avatar) {
        this.mSharedPreferences.edit().putString("miconurl", avatar).commit();
    }

    public String getUsername() {
        return this.mSharedPreferences.getString("username", null);
    }

    public void setUsername(String username) {
        this.mSharedPreferences.edit().putString("username", username).commit();
    }

    public String getBirthday() {
        return decode(this.mSharedPreferences.getString("birthday", null));
    }

    public void setBirthday(String birthday) {
        this.mSharedPreferences.edit().putString("birthday", encode(birthday)).commit();
    }

    public String getNick() {
        return this.mSharedPreferences.getString("nick", null);
    }

    public void setNick(String nick) {
        this.mSharedPreferences.edit().putString("nick", nick).commit();
    }

    /**
     * Returns 0 when no sex value has been stored, the same value reset writes.
     */
    public int getGender() {
        return this.mSharedPreferences.getInt("sex", 0);
    }

    public void setGender(int sex) {
        this.mSharedPreferences.edit().putInt("sex", sex).commit();
    }

    public String getLIconURL() {
        return this.mSharedPreferences.getString("lIconURL", null);
    }

    public void setLIconURL(String lIconURL) {
        this.mSharedPreferences.edit().putString("lIconURL", lIconURL).commit();
    }

    public String getSIconURL() {
        return this.mSharedPreferences.getString("sIconURL", null);
    }

    public void setSIconURL(String sIconURL) {
        this.mSharedPreferences.edit().putString("sIconURL", sIconURL).commit();
    }

    public String getMIconURL() {
        return this.mSharedPreferences.getString("miconurl", null);
    }

    public void setMIconURL(String miconurl) {
        this.mSharedPreferences.edit().putString("miconurl", miconurl).commit();
    }

    public String getEmail() {
        return decode(this.mSharedPreferences.getString("email", null));
    }

    public void setEmail(String email) {
        this.mSharedPreferences.edit().putString("email", encode(email)).commit();
    }

    public String getBindingmobile() {
        return decode(this.mSharedPreferences.getString("bindingmobile", null));
    }

    public void setBindingmobile(String bindingMobile) {
        this.mSharedPreferences.edit().putString("bindingmobile", encode(bindingMobile)).commit();
    }

    public String getAge() {
        return decode(this.mSharedPreferences.getString("age", null));
    }

    public void setAge(String age) {
        this.mSharedPreferences.edit().putString("age", encode(age)).commit();
    }

    public String getSinaAccessToken() {
        return this.mSharedPreferences.getString("sinaAaccessToken", null);
    }

    public void setSinaAccessToken(String sinaAccessToken) {
        this.mSharedPreferences.edit().putString("sinaAaccessToken", sinaAccessToken).commit();
    }

    public String getSinaNickname() {
        return this.mSharedPreferences.getString("sinaNickname", null);
    }

    public void setSinaNickname(String sinaNickname) {
        this.mSharedPreferences.edit().putString("sinaNickname", sinaNickname).commit();
    }

    /**
     * The id is kept as an encoded decimal string. When the key is absent, the default "0" is
     * passed through decode before Long.parseLong, and parseLong throws NumberFormatException if
     * the decoded text is not a valid long.
     */
    public Long getTaobaoID() {
        return Long.valueOf(Long.parseLong(decode(this.mSharedPreferences.getString("taobaoID", "0"))));
    }

    public void setTaobaoID(Long taobaoID) {
        // A null id is stored as the encoding of "0" rather than as null, so the key stays present
        // after this call.
        Long value = taobaoID == null ? 0L : taobaoID;
        this.mSharedPreferences.edit().putString("taobaoID", encode(String.valueOf(value))).commit();
    }

    public String getTaobaoNick() {
        return this.mSharedPreferences.getString("taobaoNick", null);
    }

    public void setTaobaoNick(String taobaoNick) {
        this.mSharedPreferences.edit().putString("taobaoNick", taobaoNick).commit();
    }

    /**
     * Unlike wolehuoUid and wolehuoNick, the session id is stored encoded.
     */
    public String getWolehuoJsessionid() {
        return decode(this.mSharedPreferences.getString("wolehuoJsessionid", null));
    }

    public void setWolehuoJsessionid(String wolehuoJsessionid) {
        this.mSharedPreferences.edit().putString("wolehuoJsessionid", encode(wolehuoJsessionid)).commit();
    }

    public String getWolehuoNick() {
        return this.mSharedPreferences.getString("wolehuoNick", null);
    }

    public void setWolehuoNick(String wolehuoNick) {
        this.mSharedPreferences.edit().putString("wolehuoNick", wolehuoNick).commit();
    }

    public String getWolehuoUid() {
        return this.mSharedPreferences.getString("wolehuoUid", null);
    }

    public void setWolehuoUid(String wolehuoUid) {
        this.mSharedPreferences.edit().putString("wolehuoUid", wolehuoUid).commit();
    }

    public String getQQNick() {
        return this.mSharedPreferences.getString("qqNick", null);
    }

    public void setQQNick(String qqNick) {
        this.mSharedPreferences.edit().putString("qqNick", qqNick).commit();
    }

    public String getQQId() {
        return decode(this.mSharedPreferences.getString("qqId", null));
    }

    public void setQQId(String qqId) {
        this.mSharedPreferences.edit().putString("qqId", encode(qqId)).commit();
    }

    public String getQQToken() {
        return this.mSharedPreferences.getString("qqToken", null);
    }

    public void setQQToken(String qqToken) {
        this.mSharedPreferences.edit().putString("qqToken", qqToken).commit();
    }

    public String getSource() {
        // Falls back to "1" when no source has been stored, including after reset.
        return this.mSharedPreferences.getString("source", "1");
    }

    public void setSource(String source) {
        this.mSharedPreferences.edit().putString("source", source).commit();
    }

    /**
     * Stored under "topToken", not "taobaoToken"; reset clears that same key.
     */
    public String getTaobaoToken() {
        return this.mSharedPreferences.getString("topToken", null);
    }

    public void setTaobaoToken(String taobaoToken) {
        this.mSharedPreferences.edit().putString("topToken", taobaoToken).commit();
    }

    /**
     * Protected so subclasses can reuse the same null-safe encoding; null stays null, which lets a
     * setter store null for an absent value.
     */
    protected String encode(String src) {
        if (src == null) {
            return null;
        }
        return serverkey.amapEncode(src);
    }

    protected String decode(String src) {
        if (src == null) {
            return null;
        }
        return serverkey.amapDecode(src);
    }

    /**
     * Batches every key into one editor and one commit. putString with null removes the key, so
     * afterwards the string getters return their defaults (null, "1" for source and "0" for
     * taobaoID), and getGender returns the 0 written here.
     */
    public void reset() {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString("uid", null);
        edit.putString("avatar", null);
        edit.putString("username", null);
        edit.putString("birthday", null);
        edit.putString("nick", null);
        edit.putInt("sex", 0);
        edit.putString("lIconURL", null);
        edit.putString("sIconURL", null);
        edit.putString("miconurl", null);
        edit.putString("email", null);
        edit.putString("bindingmobile", null);
        edit.putString("age", null);
        edit.putString("sinaAaccessToken", null);
        edit.putString("sinaNickname", null);
        // stored as a string; getTaobaoID() reads it with getString
        edit.putString("taobaoID", null);
        edit.putString("taobaoNick", null);
        edit.putString("wolehuoJsessionid", null);
        edit.putString("wolehuoNick", null);
        edit.putString("wolehuoUid", null);
        edit.putString("qqNick", null);
        edit.putString("qqId", null);
        edit.putString("qqToken", null);
        edit.putString("source", null);
        edit.putString("topToken", null);
        edit.commit();
    }
}
