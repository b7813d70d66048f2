// Stand-in for the host app's account interface, which the plug-in's AccountProvider implements.
package com.autonavi.common;

import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;

public interface Account {

    boolean isLogin();

    void clear();

    String getUid();

    String getUsername();

    String getNickname();

    Gender getGender();

    String getAvatar();

    String getEmail();

    String getBindingMobile();

    String getAccessToken(AccountType type);

    void setAccessToken(AccountType type, String value);

    void getAccessToken(AccountType type, Callback<String> callback);

    void login(Callback<Boolean> callback);

    void login(AccountType type, Callback<Boolean> callback);

    void login(AccountType type, NodeFragmentBundle data, Callback<Boolean> callback);

    AccountType getLoginType();

    void register(String mobile, boolean registerForSharePermission, Callback<Boolean> callback);

    void bind(AccountType type, Callback<Boolean> callback);

    void bind(AccountType type, NodeFragmentBundle data, Callback<Boolean> callback);

    boolean isBind(AccountType type);

    void addAccountInfoChangedListener(AccountInfoChangedListener listener, Object lifeObject);

    /** Registers the plug-in's account with the host. */
    interface Provider {
        Account getAccount();

        void setRealProvider(Provider realProvider);
    }

    enum AccountType {
        GaoDe, Sina, Taobao, QQ, Wx, Alipay, MOBILE, EMAIL, Wolehuo
    }

    enum Gender {
        Male, Female
    }

    interface AccountInfoChangedListener {
        void onChanged();
    }
}
