/*
 * Implements Account.Provider by exposing one anonymous Account whose queries and setters all go
 * through the EncryptUserInfoHelper singleton, so login state, profile fields and third-party
 * tokens reflect that shared store. Login and bind take one of two routes. They either delegate to
 * a per-platform LoginManager or start a page task through CC.startTask, and the outcome reaches
 * the caller's Callback<Boolean>. When login opens a page, the page is chosen from the last-login
 * record read from UserSharePreference. Token setters and bind both notify the account-info
 * listeners registered through the same helper.
 */
package com.autonavi.user.controller;

import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.LoginListener;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.user.page.BindFragment;
import com.autonavi.user.page.BindMailFragment;
import com.autonavi.user.page.LastUserLoginFragment;
import com.autonavi.user.page.LoginBaseFragment;
import com.autonavi.user.page.RegisterFragment;
import com.autonavi.user.page.ThirdPartyLoginFragment;
import com.autonavi.user.page.UserLoginFragment;
import com.autonavi.user.page.UserPswLoginFragment;
import com.autonavi.user.util.UserSharePreference;

import java.util.concurrent.atomic.AtomicReference;

public class AccountProvider implements Account.Provider {
    /**
     * The one Account returned by getAccount. It keeps no fields of its own, and every value is
     * read from or written to EncryptUserInfoHelper.
     */
    Account accountImpl = new Account() {
        /**
         * 是否已登录
         */
        @Override
        public boolean isLogin() {
            // Login is judged only by a non-empty uid, so a null or "" uid reads as logged out.
            return (!TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getUid()));
        }

        /**
         * 清除账户数据
         */
        public void clear() {
            EncryptUserInfoHelper.getInst().clearData();
        }

        /**
         * 用户的账户ID
         */
        @Override
        public String getUid() {
            return EncryptUserInfoHelper.getInst().getUid();
        }

        public String getUsername() {
            return EncryptUserInfoHelper.getInst().getUsername();
        }

        public String getNickname() {
            return EncryptUserInfoHelper.getInst().getNick();
        }

        public Gender getGender() {
            // Only sex 1 maps to Male. Every other value, 0 included, maps to Female.
            return EncryptUserInfoHelper.getInst().getSex() == 1 ? Gender.Male : Gender.Female;
        }

        public String getAvatar() {
            return EncryptUserInfoHelper.getInst().getAvatar();
        }

        public String getEmail() {
            return EncryptUserInfoHelper.getInst().getEmail();
        }

        public String getBindingMobile() {
            return EncryptUserInfoHelper.getInst().getBindingmobile();
        }

        /**
         * 根据账户类型获取某第三方账户的access_token
         */
        @Override
        public String getAccessToken(AccountType type) {
            // Starts as "", so GaoDe, Alipay and any type without a case return "" rather than
            // null.
            String accessToken = "";
            switch (type) {
                case QQ:
                    accessToken = EncryptUserInfoHelper.getInst().getQQToken();
                    break;
                case Sina:
                    accessToken = EncryptUserInfoHelper.getInst().getSinaAccessToken();
                    break;
                case Taobao:
                    accessToken = EncryptUserInfoHelper.getInst().getTaobaoToken();
                    break;
                case Wx:
                    accessToken = EncryptUserInfoHelper.getInst().getWxToken();
                    break;
                case GaoDe:
                    break;
                case Alipay:
                    break;
            }
            return accessToken;
        }

        /**
         * 根据账户类型设置某第三方账户的access_token，并通知账户信息变化
         */
        public void setAccessToken(AccountType type, String value) {
            switch (type) {
                case QQ:
                    EncryptUserInfoHelper.getInst().setQQToken(value);
                    break;
                case Sina:
                    EncryptUserInfoHelper.getInst().setSinaAccessToken(value);
                    break;
                case Taobao:
                    EncryptUserInfoHelper.getInst().setTaobaoToken(value);
                    break;
                case Wx:
                    EncryptUserInfoHelper.getInst().setWxToken(value);
                    break;
                case GaoDe:
                    break;
                case Alipay:
                    break;
            }

            // Runs for every type, including GaoDe and Alipay, where nothing was stored.
            EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
        }

        /**
         * 通过对应第三方账户的登录管理器获取access_token
         */
        @Override
        public void getAccessToken(final AccountType type, Callback<String> callback) {
            // The token arrives asynchronously through callback, from whichever manager
            // getLoginManager picks for the type.
            LoginManager loginManager = getLoginManager(type);
            loginManager.doGetAccessToken(callback);
        }

        private LoginManager getLoginManager(AccountType type) {
            // Sina and GaoDe both get a new WeiBoLoginManager, QQ gets a new QQAccountManager, and
            // Wx gets the shared WxAccountManager instance. Taobao and every other type get a new
            // TaoBaoAccountManager. Every type except Wx gets a fresh manager on each call.
            return (AccountType.GaoDe.equals(type) ? new WeiBoLoginManager() :
                    (AccountType.Sina.equals(type) ? new WeiBoLoginManager() :
                            (AccountType.QQ.equals(type) ? new QQAccountManager() :
                                    AccountType.Taobao.equals(type) ? new TaoBaoAccountManager() :
                                            AccountType.Wx.equals(type) ? WxAccountManager.getInstance() : new TaoBaoAccountManager())));
        }

        @Override
        public void login(Callback<Boolean> callback) {
            // A null type is not Taobao, so this always reaches the page-selection branch.
            login(null, callback);
        }

        @Override
        public void login(AccountType type, Callback<Boolean> callback) {
            login(type, null, callback);
        }

        public void login(AccountType accountType, NodeFragmentBundle data, Callback<Boolean> callback) {
            // A no-op callback is put in place so that doLogin and startTask below always receive
            // a non-null callback.
            if (callback == null) {
                callback = new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean isLogin) {
                    }

                    @Override
                    public void error(Throwable ex, boolean isOnCallback) {
                    }
                };
            }

            LoginBaseFragment.Log(String.format("AccountProvider login. accountType: %s",
                    (accountType != null) ? accountType.name() : null));

            // Taobao logs in through its manager without opening a page, and data is not used on
            // this path.
            if (accountType == AccountType.Taobao) {
                LoginManager loginManager = getLoginManager(AccountType.Taobao);
                loginManager.doLogin(callback);
            } else {
                if (data == null) {
                    data = new NodeFragmentBundle();
                }

                LoginBaseFragment.Log(String.format("AccountProvider login. EncryptUserInfoHelper. " +
                                "uid: %s, nick: %s, tabaoname: %s, alipayname: %s, qqname: %s, sinaname: %s, wxname: %s, avatar: %s, largeUrl: %s, samllUrl: %s, midiUrl: %s",
                        EncryptUserInfoHelper.getInst().getUid(),
                        EncryptUserInfoHelper.getInst().getNick(),

                        EncryptUserInfoHelper.getInst().getTaobaoNick(),
                        EncryptUserInfoHelper.getInst().getAlipayNick(),
                        EncryptUserInfoHelper.getInst().getQQNick(),
                        EncryptUserInfoHelper.getInst().getSinaNickname(),
                        EncryptUserInfoHelper.getInst().getWxNick(),

                        EncryptUserInfoHelper.getInst().getAvatar(),
                        EncryptUserInfoHelper.getInst().getLargeiconurl(),
                        EncryptUserInfoHelper.getInst().getSmalliconurl(),
                        EncryptUserInfoHelper.getInst().getMidiconurl()
                ));

                // These references are holders for getLastLoginInfo to fill. Any holder left unset
                // stays null, so with no saved record, loginType stays null and the generic page
                // is used.
                AtomicReference<AccountType> refLoginType = new AtomicReference<AccountType>(null);
                AtomicReference<String> refUserName = new AtomicReference<String>();
                AtomicReference<String> refNick = new AtomicReference<String>();
                AtomicReference<String> refIconUrl = new AtomicReference<String>();
                UserSharePreference userSharePreference =
                        new UserSharePreference(UserSharePreference.SharePreferenceName.user);

                userSharePreference.getLastLoginInfo(refLoginType, refUserName, refNick, refIconUrl);
                AccountType loginType = refLoginType.get();
                String userName = refUserName.get();
                String nick = refNick.get();
                String iconUrl = refIconUrl.get();

                LoginBaseFragment.Log(String.format("AccountProvider login. last login info. " +
                                "loginType: %s, userName: %s, nick: %s, iconUrl: %s",
                        (loginType != null) ? loginType.name() : null,
                        userName, nick, iconUrl));

                // 有上次登录信息时，按上次的登录方式选择登录页面
                boolean loginUseLastInfo = false;
                Class pageClass = null;
                // A last-login page is used only when both the type and the nickname are present.
                // For example, a saved type with an empty nick, or a type that fails all three
                // checks below, falls back to UserLoginFragment.
                if (loginType != null && !TextUtils.isEmpty(nick)) {
                    if (LoginBaseFragment.isFor3rdPartyLogin(loginType)) {
                        loginUseLastInfo = true;
                        pageClass = ThirdPartyLoginFragment.class;
                    } else if (LoginBaseFragment.isForUserPswLogin(loginType)) {
                        loginUseLastInfo = true;
                        pageClass = UserPswLoginFragment.class;
                    } else if (LoginBaseFragment.isForMobileLogin(loginType)) {
                        loginUseLastInfo = true;
                        pageClass = LastUserLoginFragment.class;
                    }
                }

                if (data != null) {
                    data.putBoolean("StartByStartTask", true);
                }

                // The chosen page gets the last-login details written into the bundle before it
                // starts. Otherwise UserLoginFragment is opened with the bundle as it stands.
                if (loginUseLastInfo && pageClass != null) {

                    LoginBaseFragment.setBundleLastLoginInfo(data, loginType, userName, nick, iconUrl);

                    CC.startTask(pageClass, data, callback);
                } else {
                    CC.startTask(UserLoginFragment.class, data, callback);
                }
            }
        }

        public AccountType getLoginType() {
            // Always reports GaoDe, whichever route the user logged in by.
            return AccountType.GaoDe;
        }

        @Override
        public void register(String mobile, boolean registerForSharePermission, Callback<Boolean> callback) {
            // mobile is stored only when non-empty. showCheck carries the share-permission flag to
            // RegisterFragment, and the caller's callback is passed straight to the task.
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            if (!TextUtils.isEmpty(mobile)) {
                bundle.putString("mobile", mobile);
            }
            bundle.putBoolean("showCheck", registerForSharePermission);
            bundle.putBoolean("StartByStartTask", true);

            CC.startTask(RegisterFragment.class, bundle, callback);
        }

        public void bind(AccountType type, Callback<Boolean> callback) {
            // Delegates with no extra data, so the MOBILE and EMAIL pages get a fresh bundle.
            bind(type, null, callback);
        }

        public boolean isBind(AccountType type) {
            // Uses the same static check that code outside the Account instance can call.
            return AccountProvider.isBind(type);
        }

        public void addAccountInfoChangedListener(AccountInfoChangedListener listener, Object lifeObject) {
            // The registration, together with lifeObject, is kept by EncryptUserInfoHelper and
            // fired by its notifyAccountInfoChange.
            EncryptUserInfoHelper.getInst().addAccountInfoChangedListener(listener, lifeObject);
        }

        // Taobao binds through its login manager, MOBILE opens BindFragment and EMAIL
        // BindMailFragment as a task, with the type stored under "type". Any other type starts
        // nothing. Listeners are notified in every case, right after the bind is started and not
        // from the callback.
        public void bind(AccountType type, NodeFragmentBundle extraData, final Callback<Boolean> callback) {
            if (type == AccountType.Taobao) {
                LoginManager loginManager = getLoginManager(AccountType.Taobao);
                loginManager.doBind(callback);
            } else if (type == AccountType.MOBILE || type == AccountType.EMAIL) {
                if (extraData == null) {
                    extraData = new NodeFragmentBundle();
                }
                extraData.putObject("type", type);
                if (type == AccountType.MOBILE) {
                    // For MOBILE, the caller's callback is passed through unchanged, so errors
                    // from the page reach the caller's error method.
                    CC.startTask(BindFragment.class, extraData, callback);
                } else {
                    // KEY_TASK is set only for the mail page.
                    extraData.putBoolean(BindMailFragment.KEY_TASK, true);
                    // This wrapper turns any error from the mail page into callback(false). An
                    // EMAIL caller therefore never sees its own error method called.
                    CC.startTask(BindMailFragment.class, extraData, new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            callback.callback(result);
                        }

                        @Override
                        public void error(Throwable ex, boolean isCallbackError) {
                            // the user left the page without binding
                            callback.callback(false);
                        }
                    });
                }
            }
            EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
        }
    };

    @Override
    public Account getAccount() {
        // Every call returns the same accountImpl instance.
        return accountImpl;
    }

    /**
     * Static, so it can be called without an Account. Each type counts as bound when its
     * identifying field is non-empty: QQ and Alipay by id, Sina, Taobao and Wx by nickname, and
     * MOBILE by the bound mobile. GaoDe, EMAIL and any other type always give false.
     */
    public static boolean isBind(Account.AccountType type) {
        boolean isBind = false;
        switch (type) {
            case QQ:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getQQId());
                break;
            case Sina:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getSinaNickname());
                break;
            case Taobao:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getTaobaoNick());
                break;
            case Wx:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getWxNick());
                break;
            case Alipay:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getAlipayId());
                break;
            case MOBILE:
                isBind = !TextUtils.isEmpty(EncryptUserInfoHelper.getInst().getBindingmobile());
                break;
        }
        return isBind;
    }

    @Override
    public void setRealProvider(Account.Provider realProvider) {
    }

    LoginListener loginListenerState;
}
