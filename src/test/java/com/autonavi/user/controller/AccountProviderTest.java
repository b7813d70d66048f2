/*
 * Checks the Account that CC.getAccount() returns once initAccount has run, against the user
 * record held by EncryptUserInfoHelper. Each test starts from a cleared account. logIn stores a
 * record directly, without any sign-in flow. The tests then read login state, uid, bindings,
 * tokens and listener calls back through the Account interface or the helper.
 */
package com.autonavi.user.controller;

import com.autonavi.common.Account;
import com.autonavi.common.Account.AccountType;
import com.autonavi.common.CC;
import com.autonavi.common.impl.AccountProxy;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.user.network.data.EncryptUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account that the plug-in registers, as the host reaches it through CC.getAccount(). */
@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {
    private Account account;

    @Before
    public void setUp() {
        Robolectric.buildActivity(HostActivity.class).setup();
        // The account is fetched only after this message, so the tests reach the one it registers.
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "initAccount"), null);
        account = CC.getAccount();
        account.clear();
    }

    private void logIn(String uid) {
        EncryptUserInfo user = new EncryptUserInfo();
        user.setUid(uid);
        user.setQqid("q-7");
        user.setWxname("wx nick");
        // Storing the record is all a sign-in needs here. It sets the uid plus the QQ id and
        // WeChat name that bindingsAreReadPerType reads as bindings.
        EncryptUserInfoHelper.getInst().setUserInfo(user);
    }

    @Test
    public void loginStateComesFromTheStoredUser() {
        assertFalse(account.isLogin());
        logIn("2001");
        // Storing the user also updates the static AccountProxy.userid.
        assertEquals("2001", AccountProxy.userid);
        assertTrue(account.isLogin());
        assertEquals("2001", account.getUid());
        account.clear();
        // clear() drops the stored user, so the account reads as signed out again.
        assertFalse(account.isLogin());
    }

    @Test
    public void accessTokensAreKeptPerType() {
        logIn("2002");
        account.setAccessToken(AccountType.QQ, "qq-token");
        account.setAccessToken(AccountType.Wx, "wx-token");
        account.setAccessToken(AccountType.Taobao, "top-token");
        // Alipay tokens are not kept, and the getter then returns an empty string rather than
        // null.
        account.setAccessToken(AccountType.Alipay, "not kept");
        assertEquals("qq-token", account.getAccessToken(AccountType.QQ));
        assertEquals("wx-token", account.getAccessToken(AccountType.Wx));
        assertEquals("top-token", account.getAccessToken(AccountType.Taobao));
        assertEquals("", account.getAccessToken(AccountType.Alipay));
    }

    @Test
    public void unbindingTaobaoAndAlipayIsStored() {
        logIn("2004");
        EncryptUserInfoHelper helper = EncryptUserInfoHelper.getInst();
        EncryptUserInfo user = helper.getUserInfo();
        user.setTaobaoid("77");
        user.setAlipayid("a-7");
        user.setAlipayname("ali");
        helper.setUserInfo(user);
        // as the unbind page empties them, then another field changes
        helper.setTaobaoNick("");
        helper.setTaobaoID(0L);
        helper.setTaobaoToken("");
        helper.setAlipayToken("");
        helper.setAlipayId("");
        helper.setAlipayName("");
        // setNick writes the record again; the Taobao and Alipay fields emptied above must stay
        // empty after it.
        helper.setNick("Ann");
        assertEquals(0L, helper.getTaobaoID());
        assertEquals("", helper.getAlipayNick());
    }

    @Test
    public void aProfileWithoutGenderIsRead() throws Exception {
        // With no gender key in the JSON, the parsed gender is 0.
        assertEquals(0, PersonInfoManager.getInstance().parsePersonInfo(
                new JSONObject("{\"id\":\"2005\",\"nickname\":\"Ann\"}")).getGender());
    }

    @Test
    public void bindingsAreReadPerType() {
        logIn("2003");
        assertTrue(account.isBind(AccountType.QQ));
        assertTrue(account.isBind(AccountType.Wx));
        // Only a uid, a QQ id and a WeChat name were stored, so Sina and mobile read as unbound.
        assertFalse(account.isBind(AccountType.Sina));
        assertFalse(account.isBind(AccountType.MOBILE));
    }

    @Test
    public void listenersHearAChange() {
        final int[] heard = {0};
        Object owner = new Object();
        // The owner object is passed along with the listener. A single token change must call it
        // exactly once.
        account.addAccountInfoChangedListener(() -> heard[0]++, owner);
        account.setAccessToken(AccountType.QQ, "t");
        assertEquals(1, heard[0]);
    }
}
