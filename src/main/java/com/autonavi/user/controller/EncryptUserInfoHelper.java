/*
 * Keeps one process-wide cached copy of the current user's profile as an EncryptUserInfo, backed
 * by the record that UserInfoDataHelper stores. Getters read the cache without reloading it.
 * Nearly every setter first reloads the stored record through pullUserInfo(true), changes one
 * field, and writes the whole record back through updateUserInfo, so a write starts from the
 * stored record whenever one exists. Methods that touch mUserInfo are synchronized on the
 * singleton, while the listener map uses its own lock. reset empties storage and cache; clearData
 * also drops the session cookie and then notifies the registered listeners.
 */
package com.autonavi.user.controller;

import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.map.db.helper.UserInfoDataHelper;
import com.autonavi.map.db.model.UserInfo;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.util.AgeAndConstellation;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class EncryptUserInfoHelper {
    /**
     * Null when nothing is stored or after reset; getters then return null, 0, false or "1"
     * instead of touching it.
     */
    private EncryptUserInfo mUserInfo;

    /**
     * Keyed weakly by the life object passed to addAccountInfoChangedListener, so an entry can
     * vanish once that object is garbage collected. Each life object holds one listener:
     * registering again with the same key replaces the earlier one.
     */
    private final WeakHashMap<Object, Account.AccountInfoChangedListener> listeners = new WeakHashMap<Object, Account.AccountInfoChangedListener>();

    private static volatile EncryptUserInfoHelper inst = null;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from both constructing
     * one.
     */
    public static EncryptUserInfoHelper getInst() {
        if (inst == null) {
            synchronized (EncryptUserInfoHelper.class) {
                if (inst == null) {
                    inst = new EncryptUserInfoHelper();
                }
            }
        }

        return inst;
    }

    /**
     * Loads the stored record once; if none exists, mUserInfo stays null until a later reload
     * finds one.
     */
    private EncryptUserInfoHelper() {
        pullUserInfo(false);
    }

    /**
     * With force set it always reloads; without it, it loads only when nothing is cached. When
     * storage returns null the existing cache is left as it is rather than cleared.
     */
    private void pullUserInfo(boolean force) {
        UserInfo userInfo = null;
        if(force) {
            userInfo = UserInfoDataHelper.getInstance(CC.getApplication())
                    .getCurrentUserInfo();
        } else if(mUserInfo == null) {
            userInfo = UserInfoDataHelper.getInstance(CC.getApplication())
                    .getCurrentUserInfo();
        }
        if(userInfo != null) {
            mUserInfo = new EncryptUserInfo(userInfo);
        }
    }

    /**
     * Turns the cache back into a UserInfo with makeUserInfo and stores it; does nothing when
     * nothing is cached.
     */
    private void updateUserInfo() {
        if(mUserInfo != null) {
            UserInfoDataHelper.getInstance(CC.getApplication()).setCurrentUserInfo(
                    mUserInfo.makeUserInfo());
        }
    }

    public synchronized String getUid() {
        return mUserInfo != null ? mUserInfo.getUid() : null;
    }
    public synchronized void setUid(String uid) {
        pullUserInfo(true);
        // A null or empty uid is ignored, so the uid cannot be cleared through this setter; reset
        // is the way to empty it.
        if(mUserInfo != null && !TextUtils.isEmpty(uid)) {
            mUserInfo.setUid(uid);
            updateUserInfo();
        }
    }

    /**
     * Falls back to the mid icon URL when the avatar is empty, e.g. avatar "" with midiconurl
     * "m.png" returns "m.png".
     */
    public synchronized String getAvatar() {
        if(mUserInfo != null) {
            String avatar = mUserInfo.getAvatar();
            if(TextUtils.isEmpty(avatar)) {
                avatar = mUserInfo.getMidiconurl();
            }
            return avatar;
        } else {
            return null;
        }
    }
    public synchronized void setAvatar(String avatar) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setAvatar(avatar);
            // The mid icon URL is filled only when it is empty, so an existing one is kept and
            // getAvatar keeps its fallback.
            if(TextUtils.isEmpty(mUserInfo.getMidiconurl())) {
                mUserInfo.setMidiconurl(avatar);
            }
            updateUserInfo();
        }
    }

    public synchronized String getUsername() {
        return mUserInfo != null ? mUserInfo.getUsername() : null;
    }
    public synchronized void setUsername(String username) {
        pullUserInfo(true);
        // As with setUid, a null or empty username is ignored.
        if(mUserInfo != null && !TextUtils.isEmpty(username)) {
            mUserInfo.setUsername(username);
            updateUserInfo();
        }
    }

    public synchronized String getBirthday() {
        return mUserInfo != null ? mUserInfo.getBirthday() : null;
    }
    public synchronized void setBirthday(String value) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setBirthday(value);
            updateUserInfo();
        }
    }

    public synchronized String getNick() {
        return mUserInfo != null ? mUserInfo.getNick() : null;
    }
    public synchronized void setNick(String value) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setNick(value);
            updateUserInfo();
        }
    }

    /**
     * Returns 0 both when no user is cached and when sex is unset, so callers cannot tell these
     * from a stored 0.
     */
    public synchronized int getSex() {
        if(mUserInfo != null) {
            Integer sex = mUserInfo.getSex();
            if(sex != null) {
                return sex;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
    public synchronized void setSex(int sex) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setSex(sex);
            updateUserInfo();
        }
    }

    public synchronized String getLargeiconurl() {
        return mUserInfo != null ? mUserInfo.getLargeiconurl() : null;
    }
    public synchronized void setLargeiconurl(String lIconURL) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setLargeiconurl(lIconURL);
            updateUserInfo();
        }
    }

    public synchronized String getSmalliconurl() {
        return mUserInfo != null ? mUserInfo.getSmalliconurl() : null;
    }
    public synchronized void setSmalliconurl(String sIconURL) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setSmalliconurl(sIconURL);
            updateUserInfo();
        }
    }

    public synchronized String getMidiconurl() {
        return mUserInfo != null ? mUserInfo.getMidiconurl() : null;
    }
    public synchronized void setMidiconurl(String midconurl) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setMidiconurl(midconurl);
            updateUserInfo();
        }
    }

    public synchronized String getEmail() {
        return mUserInfo == null ? null : mUserInfo.getEmail();
    }
    public synchronized void setEmail(String email) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setEmail(email);
            updateUserInfo();
        }
    }

    public synchronized String getBindingmobile() {
        return mUserInfo == null ? null : mUserInfo.getBindingmobile();
    }
    public synchronized void setBindingmobile(String bindingmobile) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setBindingmobile(bindingmobile);
            updateUserInfo();
        }
    }

    public synchronized String getAge() {
        return mUserInfo == null ? null : mUserInfo.getAge();
    }
    public synchronized void setAge(String age) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setAge(age);
            updateUserInfo();
        }
    }

    /**
     * 获取新浪微博Token
     * @return token
     */
    public synchronized String getSinaAccessToken() {
        return mUserInfo == null ? null : mUserInfo.getSinatoken();
    }

    /**
     * 设置新浪微博Token
     * @param sinaAaccessToken 需设置的token
     */
    public synchronized void setSinaAccessToken(String sinaAaccessToken) {
        pullUserInfo(true);
        // Unlike the other setters, this one creates an empty EncryptUserInfo when nothing is
        // stored, so the token is saved even without an existing user record.
        if(mUserInfo == null) {
            mUserInfo = new EncryptUserInfo();
        }
        mUserInfo.setSinatoken(sinaAaccessToken);
        updateUserInfo();
    }

    /**
     * 获取新浪微博昵称信息
     * @return nickname
     */
    public synchronized String getSinaNickname() {
        return mUserInfo == null ? null : mUserInfo.getSinaname();
    }

    /**
     * 设置新浪微博昵称信息
     * @param sinaNickname 需设置的新浪微博昵称信息
     */
    public synchronized void setSinaNickname(String sinaNickname) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setSinaname(sinaNickname);
            updateUserInfo();
        }
    }


    /**
     * Parses the stored decimal string, e.g. "12345" gives 12345L; a non-numeric value would throw
     * NumberFormatException, and an absent or empty one gives 0.
     */
    public synchronized long getTaobaoID() {
        return mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getTaobaoid()) ? Long
                .parseLong(mUserInfo.getTaobaoid()) : 0;
    }
    public synchronized void setTaobaoID(long taobaoID) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            // Stored as a decimal string, so 0 is written as "0" and reads back as 0.
            mUserInfo.setTaobaoid(String.valueOf(taobaoID));
            updateUserInfo();
        }
    }

    public synchronized String getTaobaoNick() {
        return mUserInfo == null ? null : mUserInfo.getTaobaoname();
    }
    public synchronized void setTaobaoNick(String taobaoNick) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setTaobaoname(taobaoNick);
            updateUserInfo();
        }
    }

    public synchronized String getTaobaoToken() {
        return mUserInfo == null ? null : mUserInfo.getToptoken();
    }
    public synchronized void setTaobaoToken(String taobaoToken) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setToptoken(taobaoToken);
            updateUserInfo();
        }
    }

    public synchronized String getQQNick() {
        return mUserInfo == null ? null : mUserInfo.getQqname();
    }
    public synchronized void setQQNick(String qqNick) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setQqname(qqNick);
            updateUserInfo();
        }
    }

    public synchronized String getQQId() {
        return mUserInfo == null ? null : mUserInfo.getQqid();
    }
    public synchronized void setQQId(String qqId) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setQqid(qqId);
            updateUserInfo();
        }
    }

    public synchronized String getQQToken() {
        return mUserInfo == null ? null : mUserInfo.getQqtoken();
    }
    public synchronized void setQQToken(String qqToken) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setQqtoken(qqToken);
            updateUserInfo();
        }
    }

    public synchronized String getWxNick() {
        return mUserInfo == null ? null : mUserInfo.getWxname();
    }
    public synchronized void setWxNick(String wxNick) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setWxname(wxNick);
            updateUserInfo();
        }
    }

    public synchronized String getWxId() {
        return mUserInfo == null ? null : mUserInfo.getWxid();
    }
    public synchronized void setWxId(String wxId) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setWxid(wxId);
            updateUserInfo();
        }
    }

    public synchronized String getWxToken() {
        return mUserInfo == null ? null : mUserInfo.getWxtoken();
    }
    public synchronized void setWxToken(String wxToken) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setWxtoken(wxToken);
            updateUserInfo();
        }
    }

    public synchronized String getSource() {
        // Returns "1" when no user is cached, rather than null as most other getters do.
        return mUserInfo == null ? "1"
                : mUserInfo.getSource();
    }
    public synchronized void setSource(String source) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setSource(source);
            updateUserInfo();
        }
    }

    public synchronized boolean getRepwd() {
        return mUserInfo == null ? false : mUserInfo.getRepwd();
    }

    public synchronized void setRepwd(boolean repwd) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setRepwd(repwd);
            updateUserInfo();
        }
    }

    /**
     * Clears both storage and cache; afterwards setters reload nothing and stay no-ops until a
     * record is stored again, except setSinaAccessToken and setUserInfo.
     */
    public synchronized void reset() {
        UserInfoDataHelper.getInstance(CC.getApplication()).clear();
        mUserInfo = null;
    }

    /**
     * Replaces the cache outright without reloading and stores it; passing null empties the cache
     * but leaves storage untouched, since updateUserInfo then does nothing.
     */
    public synchronized void setUserInfo(EncryptUserInfo userInfo) {
        mUserInfo = userInfo;
        updateUserInfo();
    }

    /**
     * Reloads first and returns the cached object itself. Edits made directly to it are not stored
     * on their own, and the next setter's reload replaces it whenever a stored record exists.
     */
    public synchronized EncryptUserInfo getUserInfo() {
        pullUserInfo(true);
        return mUserInfo;
    }

    /**
     * @param birthday 生日
     * @param ageUnit 年龄单位
     */
    public void setBirthday(String birthday, String ageUnit) {
        // Not synchronized itself: birthday and age are saved by two separate locked calls, so
        // another thread may run between them. An empty birthday clears the age to "".
        setBirthday(birthday);
        setAge(TextUtils.isEmpty(birthday) ? "" : AgeAndConstellation.getAgeAndStar(birthday,
                ageUnit));
    }

    /**
     * 解除微博绑定
     */
    public void unbindWeibo() {
        // Blanks the token and the nickname, each with its own reload and store.
        setSinaAccessToken("");
        setSinaNickname("");
    }

    /**
     * 解除QQ绑定
     */
    public void unBindQQ() {
        // Three separate setters, each reloading and storing the record.
        setQQId("");
        setQQNick("");
        setQQToken("");
    }

    /**
     * 清理数据
     */
    public void clearData() {
        // Storage and cache are cleared and the "sessionid" cookie is removed before listeners are
        // told, so they see the logged-out state.
        reset();
        CC.Ext.getCookieStore().removeCookie("sessionid");
        notifyAccountInfoChange();
    }

    public boolean isLogin() {
        // Logged in means the cached uid is non-empty; the cache is not reloaded here.
        String uid = getUid();
        return !TextUtils.isEmpty(uid);
    }

    public void addAccountInfoChangedListener(Account.AccountInfoChangedListener listener, Object life) {
        // WeakHashMap is not thread-safe, so every access to it is guarded by the map's own lock.
        synchronized (listeners) {
            listeners.put(life, listener);
        }
    }

    public void notifyAccountInfoChange() {
        // Listeners run on the caller's thread, over a copy, so one may register while it runs.
        // Null values are skipped.
        ArrayList<Account.AccountInfoChangedListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<Account.AccountInfoChangedListener>(listeners.values());
        }
        for (Account.AccountInfoChangedListener listener : copy) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public synchronized String getAlipayNick() {
        return mUserInfo == null ? null : mUserInfo.getAlipayname();
    }

    public synchronized CharSequence getAlipayId() {
        // Returned as a CharSequence, unlike the other String getters.
        return mUserInfo != null ? mUserInfo.getAlipayid() : null;
    }

    public synchronized void setAlipayToken(String alipayToken) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setAlipaytoken(alipayToken);
            updateUserInfo();
        }
    }

    public synchronized void setAlipayName(String alipayName) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setAlipayname(alipayName);
            updateUserInfo();
        }
    }

    public synchronized void setAlipayId(String id) {
        pullUserInfo(true);
        if(mUserInfo != null) {
            mUserInfo.setAlipayid(id);
            updateUserInfo();
        }
    }
}
