/*
 * Builds a request parameter object for each account operation, fills its public fields from the
 * arguments, and hands it with the caller's callback to CC.post, or to CC.get for the Wolehuo bind
 * and the profile fetch. The operations cover login by password, Weibo token or mobile code,
 * logout, password change and reset, auth codes, binding and unbinding, profile edits and profile
 * fetches. Every method returns the Cancelable that CC gives back, so a caller can cancel a
 * pending request. Results arrive only through the callback, which is typed to the expected
 * response: EncryptUserInfo, JSONObject or SecurityPerson. The class keeps no state besides the
 * shared instance handed out by getInstance.
 */
package com.autonavi.user.controller;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.minimap.basemap.user.net.UserProfileParam;
import com.autonavi.user.data.UserInfoBuilder;
import com.autonavi.user.network.ModifyUserInfoCallback;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.data.SecurityPerson;
import com.autonavi.user.network.params.BindEmailParam;
import com.autonavi.user.network.params.BindMobileParam;
import com.autonavi.user.network.params.BindSinaParam;
import com.autonavi.user.network.params.GetAuthCodeParam;
import com.autonavi.user.network.params.LoginParam;
import com.autonavi.user.network.params.LogoutParam;
import com.autonavi.user.network.params.MobileLoginParam;
import com.autonavi.user.network.params.ModifyPasswordParam;
import com.autonavi.user.network.params.ModifyUserInfoParam;
import com.autonavi.user.network.params.ResetPswParam;
import com.autonavi.user.network.params.UnbindParam;
import com.autonavi.user.network.params.UnbindParamFactory;
import com.autonavi.user.network.params.WeiboLoginParam;
import com.autonavi.user.network.params.WolehuoBindParam;

import org.json.JSONObject;

public class AccountManager {
    /**
     * Holds the single shared instance. It is created on the first getInstance call and reused
     * after that.
     */
    private static AccountManager manager = null;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (manager == null) {
            manager = new AccountManager();
        }
        return manager;
    }

    public Callback.Cancelable doLogin(String username, String psw, SNSBaseCallback<EncryptUserInfo> callback) {
        LoginParam param = new LoginParam();
        param.userid = username;
        param.password = psw;
        return CC.post(callback, param);
    }

    public Callback.Cancelable doWeiboLogin(String oauthtoken, String source, String secret, SNSBaseCallback<EncryptUserInfo> callback) {
        WeiboLoginParam param = new WeiboLoginParam();
        param.token = oauthtoken;
        return CC.post(callback, param);
    }

    public Callback.Cancelable doLogout(SNSBaseCallback<JSONObject> callback) {
        return CC.post(callback, new LogoutParam());
    }

    public Callback.Cancelable doModifyPassword(String oldpsw, String newpsw, SNSBaseCallback<JSONObject> callback) {
        ModifyPasswordParam param = new ModifyPasswordParam();
        param.oldpassword = oldpsw;
        param.newpassword = newpsw;
        return CC.post(callback, param);
    }

    /**
     * skip_new is sent as given. The four-argument overload below always passes 0.
     */
    public Callback.Cancelable doGetAuthcode(String codeType, String target_type, String target_value, int skipnew, SNSBaseCallback<JSONObject> callback) {
        GetAuthCodeParam param = new GetAuthCodeParam();
        param.code_type = codeType;
        param.target_type = target_type;
        param.target_value = target_value;
        param.skip_new = skipnew;
        return CC.post(callback, param);
    }

    /**
     * Same request as the overload above, with skip_new fixed at 0.
     */
    public Callback.Cancelable doGetAuthcode(String codeType, String target_type, String target_value, SNSBaseCallback<JSONObject> callback) {
        return doGetAuthcode(codeType, target_type, target_value, 0, callback);
    }

    /**
     * Unlike the other bind calls, this one goes out through CC.get, and its result is parsed as a
     * SecurityPerson.
     */
    public Callback.Cancelable doBindWoLeHuo(String jsessionid, SNSBaseCallback<SecurityPerson> callback) {
        WolehuoBindParam param = new WolehuoBindParam();
        param.jsessionid = jsessionid;
        return CC.get(callback, param);
    }

    public Callback.Cancelable doBindSina(String oauthtoken, String source, SNSBaseCallback<EncryptUserInfo> callback) {
        BindSinaParam param = new BindSinaParam();
        param.token = oauthtoken;
        return CC.post(callback, param);
    }

    /**
     * replaceType is copied into replace_type unchanged, and the same field is filled the same way
     * by bindPhone.
     */
    public Callback.Cancelable bindEmail(String email, String code, int replaceType, SNSBaseCallback<JSONObject> callback) {
        BindEmailParam param = new BindEmailParam();
        param.email = email;
        param.code = code;
        param.replace_type = replaceType;
        return CC.post(callback, param);
    }

    public Callback.Cancelable bindPhone(String phone, String code, int replaceType, SNSBaseCallback<JSONObject> callback) {
        BindMobileParam param = new BindMobileParam();
        param.mobile = phone;
        param.code = code;
        param.replace_type = replaceType;
        return CC.post(callback, param);
    }

    /**
     * Only non-null builder fields are copied, so every unset field keeps the param's default. For
     * example, a builder with only nickname set sends a request where gender, adcode, birthday and
     * avatar stay untouched.
     */
    public Callback.Cancelable modifyUserInfo(UserInfoBuilder data, ModifyUserInfoCallback callback) {
        ModifyUserInfoParam param = new ModifyUserInfoParam();
        if (data.nickname != null) {
            param.nickname = data.nickname;
        }
        if (data.gender != null) {
            param.gender = data.gender;
        }
        if (data.adcode != null) {
            param.adcode = data.adcode;
        }
        if (data.birthday != null) {
            param.birthday = data.birthday;
        }
        if (data.avatar != null) {
            // avatarfield is filled only together with avatar. A request without a new avatar
            // therefore leaves both fields at their defaults.
            param.avatarfield = "avatar";
            param.avatar = data.avatar;
        }
        return CC.post(callback, param);
    }

    public Callback.Cancelable resetPassword(String target_value, String code, String password, SNSBaseCallback<JSONObject> callback) {
        ResetPswParam param = new ResetPswParam();
        param.target_value = target_value;
        param.code = code;
        param.password = password;
        return CC.post(callback, param);
    }

    public Callback.Cancelable doUnbind(String cmd, String check, SNSBaseCallback<JSONObject> callback) {
        // The concrete UnbindParam is chosen by the factory from cmd. Only check is set here.
        UnbindParam param = UnbindParamFactory.getInstance().getParam(cmd);
        param.check = check;
        return CC.post(callback, param);
    }

    public Callback.Cancelable doMobileLogin(String mobile, String code, SNSBaseCallback<EncryptUserInfo> callback) {
        MobileLoginParam param = new MobileLoginParam();
        param.mobile = mobile;
        param.code = code;
        return CC.post(callback, param);
    }

    public Callback.Cancelable fetchUserProfile(int apiIndex, SNSBaseCallback<EncryptUserInfo> callback) {
        UserProfileParam param = new UserProfileParam();
        // apiIndex is passed through as mode without checking, and the request goes out as a GET.
        param.mode = apiIndex;
        return CC.get(callback, param);
    }
}
