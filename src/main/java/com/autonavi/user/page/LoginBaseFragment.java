/*
 * Base login page that runs account/password, mobile and third-party logins and routes their
 * outcomes. Each login hands a manager a callback that holds only a weak reference to this
 * fragment. On success the callback reaches loginFinish, which refreshes account state, notifies
 * sync and login listeners, caches last-login details and may detour to a bind-mobile
 * recommendation. Every branch ends in onLoginFinish, which completes the task or returns a result
 * bundle to the calling fragment, depending on how this page was launched. Between onResume and
 * onPause the activity is forced to portrait, and static helpers write and read last-login and
 * login-result entries in bundles.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.common.Account.AccountType;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.Callback.Loading;
import com.autonavi.common.URLBuilder.ResultProperty;
import com.autonavi.common.utils.CommonUtils;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode.LocationNone;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.widget.ProgressDlg;
import com.autonavi.minimap.basemap.save.util.SaveSharePreferenceUtil;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.app.ServerException.ExceptionType;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.AlipayAccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.controller.QQAccountManager;
import com.autonavi.user.controller.TaoBaoAccountManager;
import com.autonavi.user.controller.WeiBoLoginManager;
import com.autonavi.user.controller.WxAccountManager;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.util.UserSharePreference;
import com.autonavi.user.util.UserSharePreference.SharePreferenceKeyEnum;
import com.autonavi.user.util.UserSharePreference.SharePreferenceName;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBaseFragment extends NodeFragment implements LocationNone {
    public static final String TAG  = "LoginV3";

    /**
     * These managers are only assigned in onCreate, so the do3rd* methods depend on onCreate
     * having run.
     */
    protected WeiBoLoginManager sinaLoginManager;
    protected TaoBaoAccountManager taoBaoAccountManager;
    protected QQAccountManager qqLoginManager;
    protected AlipayAccountManager mAlipayAccountManger;
    protected WxAccountManager wxAccountManager;

    /**
     * When true, loginFinish goes straight to onLoginFinish and never offers the bind-mobile page;
     * read from the "skip_recommend_bind_mobile" argument.
     */
    protected boolean mSkipRecommendBindMobile = false;

    /**
     * Store named "user" holding the last-login details and the JSON list of uids that skip the
     * bind-mobile recommendation.
     */
    protected UserSharePreference mUserSharePreference = new UserSharePreference(
            SharePreferenceName.user);

    /**
     * True sends outcomes through CC.completeTask; false sends them through setResult plus
     * finishFragment to the fragment that opened this one.
     */
    protected boolean mStartByStartTask = false;
    /**
     * goToOtherLogin and goToGaodeLogin set it to the simple name of the page that started the
     * jump, and compare it with the target's simple name.
     */
    protected String mStartupClassName;//只有在mStartByStartTask == false情况下有效。标识发起跳转的界面类名。如果跳转目的界面在流程中已经出现过，直接返回目的界面。
    
    public static final String INTENT_StartByStartTask = "StartByStartTask";            //启动方式
    public static final String INTENT_StartupClassName = "StartupClassName"; //发起跳转的界面。
    
    public static final String INTENT_LastLoginType = "LastLoginType"; //上次的登录类型
    public static final String INTENT_LastLoginUserName = "LastLoginUserName"; //上次登录的用户名
    public static final String INTENT_LastLoginNick = "LastLoginNick"; //上次登录的nick
    public static final String INTENT_LastLoginIconUrl = "LastLoginIconUrl"; //上次登录的用户头像
    
    /**
     * Assigned only from launch arguments in onCreate; it stays null when the page has no
     * arguments.
     */
    protected AccountType mLastLoginType = null; //上次的登录类型
    
    /**
     * Shared by the jumps to UserLoginFragment and UserPswLoginFragment; onFragmentResult answers
     * only this code.
     */
    public static final int RequestCode_OtherLogin = 10001; //其他登录方式。
    /**
     * Sentinel meaning no orientation is saved, so onPause has nothing to restore.
     */
    final int ORI_UNKNOWN = -99;

    /** 固定竖屏显示时保存的原屏幕方向 **/
    int mOriRequestedOrientation = ORI_UNKNOWN;
    
    /**
     * Key for the boolean outcome; getResultBundle writes it and checkBundleResult reads it.
     */
    public static final String IINTENT_RESULT_LoginResult = "LoginResult";

    /**
     * These three, like mLastLoginType, are filled only from launch arguments in onCreate.
     */
    protected String mLastLoginUserName;
    protected String mLastLoginNick;
    protected String mLastLoginIconUrl;
    
    
    public LoginBaseFragment() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收由task启动时候传进的参数
        NodeFragmentBundle bundle = this.getNodeFragmentArguments();
        // Without arguments every flag keeps its default, so results go through setResult rather
        // than CC.completeTask.
        if (bundle != null) {
            mStartByStartTask = bundle.getBoolean(INTENT_StartByStartTask, false);
            mStartupClassName = bundle.getString(INTENT_StartupClassName);
            mSkipRecommendBindMobile = bundle.getBoolean("skip_recommend_bind_mobile", false);
            
            String accountTypeName = bundle.getString(INTENT_LastLoginType); //上次的登录类型
            mLastLoginType = UserSharePreference.getAccountTypeByName(accountTypeName);
            mLastLoginUserName = bundle.getString(INTENT_LastLoginUserName); //上次登录的用户名
            mLastLoginNick = bundle.getString(INTENT_LastLoginNick); //上次登录的nick
            mLastLoginIconUrl = bundle.getString(INTENT_LastLoginIconUrl); //上次登录的用户头像
            Log(String.format("bundle set. "
                    + " mStartByStartTask: %s, mStartByClickOtherLogin: %s", 
                    mStartByStartTask, mStartupClassName));
        }
        
        // WxAccountManager comes from getInstance, while the other managers are new objects per
        // fragment; the Alipay one is bound to the current activity.
        sinaLoginManager = new WeiBoLoginManager();
        qqLoginManager = new QQAccountManager();
        wxAccountManager = WxAccountManager.getInstance();
        taoBaoAccountManager = new TaoBaoAccountManager();
        mAlipayAccountManger = new AlipayAccountManager(getActivity());
        
    }

     /**
     * @Description: 高德用户名密码登录
     */
    protected void doGaodeLogin(String userName, String password) {
        // The callback records accountType and the user name so loginFinish can cache them as
        // last-login info on success.
        LoginCallback loginCallback = new LoginCallback(this);
        loginCallback.accountType = AccountType.GaoDe;
        loginCallback.loginUserName = userName;
        AccountManager.getInstance().doLogin(userName, password, loginCallback);;
    }

    /**
     * @Description: 新浪微博登录
     */
    protected void doSinaWeiboLogin(String access_token, String uid,
            String refresh_token) {
        // loginUserName is left null here, so the cached last-login entry for Sina has no user
        // name.
        LoginCallback loginCallback = new LoginCallback(this);
        loginCallback.accountType = AccountType.Sina;
        AccountManager.getInstance().doWeiboLogin(access_token, uid, refresh_token, loginCallback);
    }
    /**
     * @Description: 手机号登陆
     */
    protected void doMobileLogin(String phoneNumber, String password) {
        LoginCallback callback = new LoginCallback(this);
        callback.accountType = AccountType.MOBILE;
        callback.loginUserName = phoneNumber;
        AccountManager.getInstance().doMobileLogin(phoneNumber,password, callback);
    }

    /**
     * @Description: 第三方新浪微博登录
     */
    protected void do3rdWeiboLogin() {
        // The dialog stays up until ThirdLoginCallback dismisses it on success or error, or onStop
        // hides it.
        showProgressDlg();
        ThirdLoginCallback callback = new ThirdLoginCallback(this);
        callback.accountType = AccountType.Sina;
        sinaLoginManager.doLogin(callback);
    }
    
    /**
     * @Description: 第三方淘宝登录
     */
    protected void do3rdTaobaoLogin() {
        showProgressDlg();
        ThirdLoginCallback callback = new ThirdLoginCallback(this);
        callback.accountType = AccountType.Taobao;
        taoBaoAccountManager.doLogin(callback);
    }
    
    /**
     * @Description: 第三方QQ登录
     */
    protected void do3rdQQLogin() {
        showProgressDlg();
        ThirdLoginCallback callback = new ThirdLoginCallback(this);
        callback.accountType = AccountType.QQ;
        qqLoginManager.doLogin(callback);
    }
    
    /**
     * @Description: 第三方微信登录
     */
    protected void do3rdWeixinLogin() {
        showProgressDlg();
        ThirdLoginCallback callback = new ThirdLoginCallback(this);
        callback.accountType = AccountType.Wx;
        wxAccountManager.doLogin(callback);
    }
    
    /**
     * @Description: 第三方支付宝登录
     */
    protected void do3rdAlipayLogin() {
        // Unlike the other third-party logins, this path shows no progress dialog.
        ThirdLoginCallback callback = new ThirdLoginCallback(this);
        callback.accountType = AccountType.Alipay;
        mAlipayAccountManger.doLogin(callback);
    }
    
    /**
     * @Description: 注册。
     */
    protected void doRegister() {
        // The literal equals INTENT_StartByStartTask, so RegisterFragment reports through
        // CC.completeTask. Its Boolean goes to onLoginFinish; an error is ignored and this page
        // stays open.
        NodeFragmentBundle param = new NodeFragmentBundle();
        param.putBoolean("StartByStartTask", true);
        CC.startTask(RegisterFragment.class, param,
                new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        onLoginFinish(result);
                    }

                    @Override
                    public void error(Throwable ex, boolean isCallbackError) {
                    }
                });
    }

    /**
     * @Description: 其他登录方式
     */
    protected void goToOtherLogin() {
        //判断第一次是否是由其他登录方式启动
        Class<UserLoginFragment> cls = UserLoginFragment.class;
        // Finishing instead of pushing stops pages stacking. For example, if UserLoginFragment
        // opened this page with StartupClassName "UserLoginFragment", this call finishes and
        // reveals that existing page.
        String clsSimpleName = cls.getSimpleName();
        if ( (!TextUtils.isEmpty(mStartupClassName)) && (mStartupClassName.equals(clsSimpleName)) ) {
            //已经历过其他登录方式，直接返回。不再重复跳转。
            finishFragment();
        } else {
            // This page's own launch arguments are passed on, so last-login entries travel to the
            // next page; only the two flags below are overwritten.
            NodeFragmentBundle param = getNodeFragmentArguments();
            if (param == null) {
                param = new NodeFragmentBundle();
            }
            // False makes the child answer with setResult, which onFragmentResult turns into
            // onLoginFinish here, so a login anywhere unwinds the whole chain.
            param.putBoolean(INTENT_StartByStartTask, false);
            param.putString(INTENT_StartupClassName, this.getClass().getSimpleName());
            startFragmentForResult(cls,
                    param, RequestCode_OtherLogin);
        }
    }
    
    
    /**
     * @Description: 用户密码登录方式跳转
     */
    protected void goToGaodeLogin() {
        //判断第一次是否是由其他登录方式启动
        Class<UserPswLoginFragment> cls = UserPswLoginFragment.class;
        // Same loop guard as goToOtherLogin, checked against UserPswLoginFragment instead.
        String clsSimpleName = cls.getSimpleName();
        if ( (!TextUtils.isEmpty(mStartupClassName)) && (mStartupClassName.equals(clsSimpleName)) ) {
            //已经历过其他登录方式，直接返回。不再重复跳转。
            finishFragment();
        } else {
            NodeFragmentBundle param = getNodeFragmentArguments();
            if (param == null) {
                param = new NodeFragmentBundle();
            }
            param.putBoolean(INTENT_StartByStartTask, false);
            param.putString(INTENT_StartupClassName, this.getClass().getSimpleName());
            startFragmentForResult(cls,
                    param, RequestCode_OtherLogin);
        }
    }
    
    /**
     * Leaves without logging in: a task launch completes with false, while a fragment launch
     * finishes without setting a result bundle.
     */
    protected void goBack() {
        if (mStartByStartTask) {
            //task start
            Log(String.format("goBack. CC.completeTask(false). class: %s", this.getClass().getSimpleName()));
            CC.completeTask(false);
        } else {
            //other login 
            Log(String.format("goBack. finishFragment(). class: %s", this.getClass().getSimpleName()));
            finishFragment();
        }
    }
    
    /**
     * @Description: 登录回调处理
     */
    private void loginFinish(boolean result, int code, String message, AccountType accountType, String loginUserName) {
        // Both callbacks funnel here: account logins pass result true with a success message,
        // third-party logins pass their Boolean and a null message.
        Log(String.format("loginFinish. accountType: %s, loginUserName: %s", 
                accountType, loginUserName));

        // A null message, as from third-party logins, shows no toast.
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showLongToast(message);
        }

        // Notified first so that the bindingmobile and uid reads below, and the logging, come
        // after the change notification.
        EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
        String bindingmobile = EncryptUserInfoHelper.getInst().getBindingmobile();
        String uid = EncryptUserInfoHelper.getInst().getUid();

        // 登陆成功，通知同步管理
        CC.syncManager.loginUser(CC.getAccount().getUid());

        //登陆成功，通知登录状态监听
        if (CC.loginListenerState != null) {
            // Listeners are told only when one is registered; the sync manager above is told
            // unconditionally.
            CC.loginListenerState.UserLoginSate(CC.getAccount().getUid());
        }

        Log(String.format("loginFinish. EncryptUserInfoHelper."
                + " uid: %s, nick: %s, tabaoname: %s, qqname: %s, sinaname: %s, wxname: %s"
                + ", avatar: %s, largeUrl: %s, samllUrl: %s, midiUrl: %s", 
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

        //缓存上次登录用户
        if (result) {
            // Only a successful login overwrites the cached last-login info.
            saveLastLoginInfo(accountType, loginUserName);
        }

        //清空同步时间。
        SaveSharePreferenceUtil.clearSyncerTime();
        
        //绑定手机号推荐
        if (!result || TextUtils.isEmpty(uid) 
                || !TextUtils.isEmpty(bindingmobile) 
                || mSkipRecommendBindMobile) {
            //直接返回
            Log(String.format("onLoginFinish 1."));
            // Direct return when the login failed, no uid is known, a mobile number is already
            // bound, or the launcher asked to skip the recommendation.
            onLoginFinish(result);
        } else {
            //登录之后，推荐绑定手机号。
            //从SharePreference中取uid-versionCode的列表。如果已经存在此uid，并且versionCode大于等于当前versionCode。直接返回。
            //否则，（1.不存在uid，或2. 存在此uid，但versionCode应用低于当前versionCode）跳转推荐绑定手机号界面。
            String skipBindMobileUidJsonStr = mUserSharePreference.getStringValue(SharePreferenceKeyEnum.uid_skip_bind_mobile,
                    null);
            // An empty or missing list means no uid has opted out, so the recommendation is shown.
            if (TextUtils.isEmpty(skipBindMobileUidJsonStr)) {
                //1.不存在uid。 需要跳转判定
                Log(String.format("startBindFragment 1."));
                startBindFragment(result);
            } else {
                try {
                    // Expected shape is an array of objects with "uid" and "versionCode". With
                    // [{"uid":"u1","versionCode":500}], user u1 is skipped on app version 500 but
                    // recommended again on version 501.
                    JSONArray jaSkipBindMobileUid = new JSONArray(skipBindMobileUidJsonStr);
                    for (int i = 0; i < jaSkipBindMobileUid.length(); i++) {
                        JSONObject jo = (JSONObject)jaSkipBindMobileUid.opt(i);
                        String skipBindMobileUid = jo.optString("uid");
                        int skipBindMobileUidVersionCode = jo.optInt("versionCode");
                        // optString yields "" and optInt yields 0 for missing keys, so an
                        // incomplete entry never matches a real uid.
                        if (skipBindMobileUid.equals(uid) && skipBindMobileUidVersionCode >= CommonUtils.getAppVersionCode()) {
                            //存在此uid，并且版本号不小于当前版本。
                            //满足不再绑定手机号条件。直接返回。
                            Log(String.format("onLoginFinish 2."));
                            onLoginFinish(result);
                            return ;
                        }
                    }
                    //存在此uid，但versionCode应用低于当前versionCode。 需要跳转判定
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                //2.存在此uid，但versionCode应用低于当前versionCode
                //需要跳转判定。
                Log(String.format("startBindFragment 2."));
                // Reached when no entry matched the uid at the current or a newer version, or when
                // parsing failed.
                startBindFragment(result);
            }
        }
    }

    /**
     * 保存当前用户头像，昵称等信息
     * 
     */
    private void saveLastLoginInfo(AccountType accountType, String loginUserName) {
        // Cleared first, so when nothing is saved below (null type or empty nick) no stale user
        // remains cached.
        mUserSharePreference.clearLastLoginInfo(); //先清空
        AtomicReference<String> dstNick = new AtomicReference<String>();
        AtomicReference<String> dstIconUrl = new AtomicReference<String>();
        // The AtomicReferences act as out-parameters for the two values.
        getLoginInfoToBeUpdated(dstNick, dstIconUrl);
        String nick = dstNick.get();
        String iconUrl = dstIconUrl.get();
        Log(String.format("LoginBaseFragment saveLastLoginInfo."
                + " loginType: %s, userName: %s, nick: %s, iconUrl: %s", 
                accountType, loginUserName, nick, iconUrl));
        // A non-empty nick is required to save; the icon URL may be empty or null.
        if (accountType != null && !TextUtils.isEmpty(nick)) {
            //保存昵称和头像。
            mUserSharePreference.saveLastLoginInfo(accountType, loginUserName, nick, iconUrl);
        }
    }
    
    /**
     * Public and static so other classes can read the same nick and avatar that would be cached
     * here.
     */
    public static void getLoginInfoToBeUpdated(AtomicReference<String> dstNick, AtomicReference<String> dstIconUrl) {
        String nick = EncryptUserInfoHelper.getInst().getNick();
        String iconUrl = EncryptUserInfoHelper.getInst().getAvatar();
        dstNick.set(nick);
        dstIconUrl.set(iconUrl);
    }

    
    /**
     * @Description: 跳转绑定手机号界面
     */
    private void startBindFragment(boolean result) {
        // This runs only when loginFinish saw result true, so is_recommend_bind is true; the
        // mobile field starts empty.
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putObject("type",AccountType.MOBILE);
        bundle.putBoolean("is_recommend_bind", result);
        bundle.putString("mobile", "");

        // Both outcomes finish with the original login result, so skipping or failing the binding
        // never undoes a completed login.
        CC.startTask(BindFragment.class,
                bundle,
                new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        onLoginFinish(result);
                    }

                    @Override
                    public void error(Throwable throwable,
                            boolean isCallbackError) {
                        onLoginFinish(result);
                    }
                });
    }
    
    /**
     * 登录回调处理
     * 
     * @param result
     */
    protected void onLoginFinish(boolean result) {
        // Overridable end point of every login path; subclasses that override it take over task
        // completion or the result bundle.
        Log(String.format("onLoginFinish. class: %s, result: %s, mStartByStartTask: %s", 
                this.getClass().getSimpleName(), result, mStartByStartTask));
        if (mStartByStartTask) {
            //task start
            CC.completeTask(result);
        } else {
            //other login
            setResult(result);
            finishFragment();
        }
    }
    

    @Override
    public void onResume() {
        // The original value is saved only when the page is not already portrait; otherwise it
        // stays ORI_UNKNOWN and onPause leaves the orientation alone.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mOriRequestedOrientation = getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Reset after restoring so a second onPause without an onResume does not apply the old
        // value again.
        if (mOriRequestedOrientation != ORI_UNKNOWN) {
            getActivity().setRequestedOrientation(mOriRequestedOrientation);
            mOriRequestedOrientation = ORI_UNKNOWN;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Hides any progress dialog a third-party flow left open once the page is no longer
        // visible.
        dismissProgressDlg();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log(String.format("LoginBaseFragment onActivityResult. requestCode: %s, resultCode: %s", requestCode, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying the Weibo SSO request code reach the Sina manager;
        // other results are only passed to super.
        if (resultCode == Activity.RESULT_OK
                && requestCode == WeiBoLoginManager.REQUEST_CODE_SSO_AUTH) {
            // 使用SSO新浪授权
            sinaLoginManager.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    
    @Override
    public void onFragmentResult(
            Class<? extends NodeFragment> targetFragment,
            int requestCode,
            ResultType resultType, NodeFragmentBundle data) {
        super.onFragmentResult(targetFragment, requestCode, resultType, data);
        Log(String.format("onFragmentResult. class: %s, resultType: %s", this.getClass().getSimpleName(), resultType));
        // Non-OK results and other request codes are ignored, so this page stays open.
        if (resultType == ResultType.OK) {
            switch(requestCode) {
            case RequestCode_OtherLogin: {
                // A null bundle makes checkBundleResult return false, so nothing happens; a bundle
                // without the key counts as a failed login.
                AtomicReference<Boolean> loginResult = new AtomicReference<Boolean>(false);
                if (checkBundleResult(data, loginResult)) {
                    Log(String.format("onFragmentResult. class: %s, loginResult: %s", this.getClass().getSimpleName(), loginResult.get()));
                    onLoginFinish(loginResult.get());
                }
            }   break;
            default:
                break;
            }
        }
    }
    
    /**
     * The enum name is stored as a string and turned back into an AccountType in onCreate via
     * getAccountTypeByName; a null type is stored as null.
     */
    public static void setBundleLastLoginInfo(NodeFragmentBundle bundle, AccountType accountType, String userName, String nick, String iconUrl) {
        if (bundle != null) {
            bundle.putString(INTENT_LastLoginType, accountType != null ? accountType.name() : null); //上次登录帐号类型
            bundle.putString(INTENT_LastLoginUserName, userName); //上次登录的用户名
            bundle.putString(INTENT_LastLoginNick, nick); //上次登录的nick
            bundle.putString(INTENT_LastLoginIconUrl, iconUrl); //上次登录的用户头像
        }
    }
    
    /**
     * Removes the same four keys that setBundleLastLoginInfo writes; a null bundle is ignored.
     */
    public static void clearBundleLastLoginInfo(NodeFragmentBundle bundle) {
        if (bundle != null) {
            bundle.remove(INTENT_LastLoginType);
            bundle.remove(INTENT_LastLoginUserName);
            bundle.remove(INTENT_LastLoginNick);
            bundle.remove(INTENT_LastLoginIconUrl);
        }
    }
    
    
    /**
     * The cases fall through, so QQ, Sina, Taobao, Wx and Alipay all reach result = true; any
     * other type and null return false.
     */
    public static boolean isFor3rdPartyLogin(AccountType accountType) {
        boolean result = false;
        if (accountType != null) {
            switch (accountType) {
            case QQ:
                
            case Sina:
                
            case Taobao:
                
            case Wx:
                
            case Alipay:
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * 是否是账号登录。
     * @param accountType
     * @return
     */
    public static boolean isForUserPswLogin(AccountType accountType) {
        // Only EMAIL and GaoDe count as name-and-password logins; null returns false.
        boolean result = false;
        if (accountType != null) {
            switch (accountType) {
            case EMAIL:
                result = true;
                break;
                
            case GaoDe:
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * 是否是手机号登录。
     * @param accountType
     * @return
     */
    public static boolean isForMobileLogin(AccountType accountType) {
        // Only MOBILE returns true; null returns false.
        boolean result = false;
        if (accountType != null) {
            switch (accountType) {
            case MOBILE:
                result = true;
                break;
            }
        }
        return result;
    }

    //setResult, checkResult.
    private void setResult(boolean loginResult) {
        // The result type is OK even for a failed login; the outcome is carried only by the
        // boolean in the bundle.
        setResult(ResultType.OK, getResultBundle(loginResult));
    }
    
    public static NodeFragmentBundle getResultBundle(boolean loginResult) {
        NodeFragmentBundle result = new NodeFragmentBundle();
        result.putBoolean(IINTENT_RESULT_LoginResult, loginResult);
        return result;
    }
    
    /**
     * 
     * @param data
     * @param loginResult
     * @return true: loginResult is available, false: loginResult is unavailable
     */
    public static boolean checkBundleResult(NodeFragmentBundle data, AtomicReference<Boolean> loginResult) {
        // Availability and value are reported separately: null data returns false and sets false,
        // while a bundle without the key returns true and sets false.
        boolean available = false;
        loginResult.set(false);
        if (data != null) {
            loginResult.set(data.getBoolean(IINTENT_RESULT_LoginResult, false));
            available = true;
        }
        return available;
    }

    
    /**
     * ProgressDlg
     */
    private ProgressDlg mProgressDlg = null;

    /**
     * 显示进度框
     */
    private void showProgressDlg() {
        // The dialog is created once and reused; it is shown only if it is not already showing and
        // the activity is not finishing.
        FragmentActivity activity = getActivity();
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDlg(activity, null);
            mProgressDlg.setCanceledOnTouchOutside(false);
        }
        if (mProgressDlg != null && !mProgressDlg.isShowing()
                && !activity.isFinishing()) {
            mProgressDlg.show();
        }
    }

    /**
     * 隐藏进度框
     */
    private void dismissProgressDlg() {
        // Any Throwable from dismissing is caught and only logged, since this also runs from
        // onStop.
        try {
            if (mProgressDlg != null && mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
        } catch (Throwable err) {
            Log.e(TAG, "dismissProgressDlg err", err);
        }
    }

    /**
     * Description: user account login
     */
    static class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        /**
         * A weak reference, so a pending network reply does not hold the fragment; if it has been
         * collected, a success is dropped with only a log line.
         */
        private WeakReference<LoginBaseFragment> weakFragment;
        public AccountType accountType = null;
        public String loginUserName;
        
        public LoginCallback(LoginBaseFragment fragment) {
            weakFragment = new WeakReference<LoginBaseFragment>(fragment);
        }

        /**
         * The annotations are read by the callback framework: a loading message id, and
         * PersonParser to turn the response into EncryptUserInfo.
         */
        @Override
        @Loading(id = R.string.loadingmsg_dologin)
        @ResultProperty(value = "", parser = PersonParser.class)
        public void callback(EncryptUserInfo info) {
            Log(String.format("LoginCallback callback. result. uid: %s, nick: %s, tabaoname: %s, qqname: %s, sinaname: %s, wxname: %s"
                    + ", avatar: %s, largeUrl: %s, samllUrl: %s, midiUrl: %s", 
            info.getUid(), info.getNick(), info.getTaobaoname(), info.getAlipayname(), info.getQqname(), info.getSinaname(), info.getWxname(),
            info.getAvatar(), info.getLargeiconurl(), info.getSmalliconurl(), info.getMidiconurl()));
            if (weakFragment != null && weakFragment.get() != null) {
                weakFragment.get().dismissProgressDlg();
                // A success toast text is passed so loginFinish shows it; this path always reports
                // result true.
                String message = weakFragment.get().getString(R.string.login_success);
                weakFragment.get().loginFinish(true, 1, message, accountType, loginUserName);
            } else {
                Log.e(TAG, "Error occus due to WeakReference!");
            }

        }

        @Override
        @ExceptionType(SNSException.class)
        public void error(ServerException returnErr) {
            // On error the page stays open: only the dialog is closed and the server message is
            // toasted, and loginFinish is not called.
            if (weakFragment != null && weakFragment.get() != null) {
                weakFragment.get().dismissProgressDlg();
            }
            ToastHelper.showLongToast(returnErr.getLocalizedMessage());
        }

    }
    
    static class ThirdLoginCallback implements Callback<Boolean> {
        private WeakReference<LoginBaseFragment> weakFragment;
        public AccountType accountType = null;
        
        public ThirdLoginCallback(LoginBaseFragment fragment) {
            weakFragment = new WeakReference<LoginBaseFragment>(fragment);
        }
        
        /**
         * The manager's Boolean becomes the login result; no message or user name is passed, so no
         * toast is shown and no user name is cached.
         */
        @Override
        public void callback(Boolean value) {

            Log(String.format("ThirdLoginCallback callback. EncryptUserInfoHelper."
                    + " uid: %s, nick: %s, tabaoname: %s, qqname: %s, sinaname: %s, wxname: %s"
                    + ", avatar: %s, largeUrl: %s, samllUrl: %s, midiUrl: %s", 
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
            if (weakFragment != null && weakFragment.get() != null) {
                weakFragment.get().dismissProgressDlg();
                weakFragment.get().loginFinish(value, 1, null, accountType, null);
            } else {
                Log.e(TAG, "Error occurs due to WeakReference!");
            }
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {
            // Errors only close the dialog and log; the user sees no toast and the page stays
            // open.
            if (weakFragment != null && weakFragment.get() != null) {
                weakFragment.get().dismissProgressDlg();
            }

            if (ex instanceof ServerException) {
                ServerException serverException = (ServerException) ex;
                Log.e(TAG, String.format("ThirdLoginCallback error, code: %s", serverException.getCode() + ", message: " + serverException.getMessage()));
            }
            ex.printStackTrace();
        }
        
    }

    /**
     * With this false, Log(...) calls do nothing, while Log.e calls still go to android.util.Log.
     */
    private static boolean mLog = false;
    public static void Log(String message) {
        if (mLog) {
            Log.i(TAG, message);
        }
    }
    
}
