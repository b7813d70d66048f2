/*
 * Server error type for the account service that maps its numeric code to a user-facing string
 * resource. The constructor stores the code and message through ServerException and logs the code.
 * getLocalizedMessage ignores the message, picks a resource id by code, and resolves it through
 * the Context of the plugin found for this instance. Codes with no case fall back to the generic
 * unknown-error text.
 */
package com.autonavi.user.network;

import com.autonavi.common.utils.Logs;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;

public class SNSException extends ServerException {
	/**
	 * A fixed value keeps serialized instances compatible for as long as it is unchanged.
	 */
	private static final long serialVersionUID = -354917623471123333L;

	/**
	 * Every construction logs, so each error made leaves a line under the "http" tag.
	 */
	public SNSException(int errorCode, String message) {
		super(errorCode, message);
		Logs.d("http", "code: " + errorCode);
	}

	/**
	 * The text is resolved on each call, not at construction. For example, code 16 gives the
	 * invalid-name-or-password text, and an unlisted code such as 6 or 999 gives the unknown-error
	 * text.
	 */
	@Override
	public String getLocalizedMessage() {
		// Default for any code without a case.
		int stringResId = R.string.exception_unkown_err;
		switch (code) {
		// Codes 0, 2, 19 and 61 name the unknown-error text explicitly, which gives the same
		// result as the default.
		case 0: // 未知异常
			stringResId = R.string.exception_unkown_err;
			break;
		case 1:// 取消
			// Code 1 is the only case that returns at once, with an empty string, so a cancel
			// shows no text and no resource is looked up.
			return "";
		case 2: // 数据库操作异常
			stringResId = R.string.exception_unkown_err;
			break;
		case 3: // 参数错误
			stringResId = R.string.exception_parameters_err;
			break;
		case 4: // 签名错误
			stringResId = R.string.exception_signature_err;
			break;
		case 5: // 许可过期
			stringResId = R.string.exception_license_expired;
			break;
		case 7: // 数据找不到
			stringResId = R.string.exception_not_found;
			break;
		case 11: // 功能不支持
			stringResId = R.string.exception_api_unsupported;
			break;
		// Codes 14, 24 and 32 share the expired-login text, while 30 has its own relogin text.
		case 14: // session 过期
		case 24: // session 过期
			stringResId = R.string.exception_login_expired;
			break;
		case 15: // 用户名不存在
			stringResId = R.string.exception_invalid_username;
			break;
		case 16: // 密码错误
			stringResId = R.string.exception_invalid_uname_pwd;
			break;
		case 17: // 验证码错误
			stringResId = R.string.exception_invalid_verifycode;
			break;
		case 19: // 服务器内部错误
			stringResId = R.string.exception_unkown_err;
			break;
		case 20: // 用户名已经注册
			stringResId = R.string.exception_user_already_exist;
			break;
		case 21: // 昵称已经注册
			stringResId = R.string.exception_nick_already_exist;
			break;
		// Codes 22 and 23 share one text and carry no note.
		case 22:
		case 23:
			stringResId = R.string.exception_inco_user_pwd;
			break;
		case 25: // 手机已存在
			stringResId = R.string.exception_mobile_already_bind;
			break;
		case 26: // 邮箱已存在
			stringResId = R.string.exception_email_already_bind;
			break;
		case 27: // 手机未绑定
			stringResId = R.string.exception_mobile_not_bind;
			break;
		case 28: // 邮箱未绑定
			stringResId = R.string.exception_email_not_bind;
			break;
		case 30: // session已失效，请重新登录
			stringResId = R.string.exception_pls_relogin;
			break;
		case 32: // sessionid 不存在
			stringResId = R.string.exception_login_expired;
			break;
		case 35: // 新密码不符合规范
			stringResId = R.string.exception_invalid_pwd;
			break;
		case 36:
			// 该微博帐号已绑定
			stringResId = R.string.exception_weibo_already_bind;
			break;
		// Codes 39, 59 and 79 map to success messages even though they arrive as this exception
		// type.
		case 39:
			// 新浪帐号认证成功
			stringResId = R.string.exception_weibo_auth_succeed;
			break;
		case 40:// 该用户已经绑定过微博
			stringResId = R.string.exception_user_has_weibo;
			break;
		// Codes 41 and 42 map to the same too-frequent text.
		case 41:// 验证码发送太频繁
			stringResId = R.string.exception_too_frequently;
			break;
		case 42:// 手机验证码发送次数超限
			stringResId = R.string.exception_too_frequently;
			break;
		case 53:// 用户名不规范(长度/格式)
			stringResId = R.string.exception_incorrect_username;
			break;
		case 54:// 邮箱不规范(长度/格式)
			stringResId = R.string.exception_incorrect_email;
			break;
		case 55:// 手机不规范(长度/格式)
			stringResId = R.string.exception_incorrect_mobile;
			break;
		case 56:// 密码不规范(长度/格式)
			stringResId = R.string.exception_incorrectpwd;
			break;
		case 57:// 昵称不规范(长度/格式)
			stringResId = R.string.exception_invalid_nick;
			break;
		// Case order has no effect in a switch, so 52 and 50 can sit after 57.
		case 52:// 验证码已过期
			stringResId = R.string.exception_verifycode_expired;
			break;
		case 50: // 验证码错误
			stringResId = R.string.exception_incorrect_bind_verification;
			break;
		// Codes 50 and 10040 share the bind-verification text.
		case 10040: // 验证码不匹配
			stringResId = R.string.exception_incorrect_bind_verification;
			break;
		case 58: // 淘宝账号已绑定
			stringResId = R.string.exception_taobao_has_bind;
			break;
		case 59: // 淘宝账号授权成功
			stringResId = R.string.exception_taobao_auth_succeed;
			break;
		case 61: // 未获取到加密串
			stringResId = R.string.exception_unkown_err;
			break;
		case 79: // 沃帐号认证成功
			stringResId = R.string.exception_wo_auth_succeed;
			break;
		case 113: // 推荐人不能绑定自己为推荐人
			stringResId = R.string.exception_recomments;
			break;
		case 88: // 该QQ未绑定
			stringResId = R.string.exception_qq_notbind;
			break;
		case 89: // 该QQ已绑定
			stringResId = R.string.exception_qq_bind;
			break;
		case 90: // 与当前帐号一致
			stringResId = R.string.exception_qq_same;
			break;
		case 91: // QQ读取失败
			stringResId = R.string.exception_qq_read_fail;
			break;
		case 138:
			stringResId = R.string.exception_pls_bind;
			break;
		case 143:
			stringResId = R.string.exception_wx_same;
			break;
		case 146: // 用户已主动注销
			stringResId = R.string.unregister_description;
			break;
		case 10002: // 请求次数超限: 每小时
			stringResId = R.string.exception_exceed_max_request_per_hour;
			break;
		case 10001: // 请求次数超限: 每分钟
			stringResId = R.string.exception_exceed_max_request_per_minute;
			break;
		case 10003: // 手机号未绑定
			stringResId = R.string.exception_mobile_not_bind_10003;
			break;
		case 10004: // 邮箱未绑定
			stringResId = R.string.exception_email_not_bind_10004;
			break;
		case 10005: // 手机号已存在
			stringResId = R.string.exception_mobile_already_bind_10005;
			break;
		case 10006: // 邮箱已绑定
			stringResId = R.string.exception_email_already_bind_10006;
			break;
		case 10007: // 验证码错误
			stringResId = R.string.exception_auth_code_error;
			break;
		// Code 10009 has no note and resolves to the new-user skip-code string.
		case 10009:
			stringResId = R.string.new_user_skip_code;
			break;
		case 10010: // 平台错误
			stringResId = R.string.exception_platform_error;
			break;
		case 10012: // 微博账号已绑定
			stringResId = R.string.exception_weibo_already_bind;
			break;
		case 10013: // qq账号已绑定
			stringResId = R.string.exception_qq_already_bind;
			break;
		case 10014: // 淘宝账号已绑定
			stringResId = R.string.exception_taobao_already_bind;
			break;
		case 10015: // 微博账号已绑定给其它账号
			stringResId = R.string.exception_weibo_bind_to_other;
			break;
		case 10016: // qq账号已绑定给其它账号
			stringResId = R.string.exception_qq_bind_to_other;
			break;
		case 10017: // 淘宝账号已绑定给其它账号
			stringResId = R.string.exception_taobao_bind_to_other;
			break;
		case 10021: // 手机已绑定给其它账号
			stringResId = R.string.exception_mobile_bind_to_other;
			break;
		case 10022: // 邮箱已绑定给其它账号
			stringResId = R.string.exception_email_bind_to_other;
			break;
		// Code 10023 reuses the same text as code 20.
		case 10023: // 该手机或邮箱或微博账号已被使用
			stringResId = R.string.exception_user_already_exist;
			break;
		case 10024: // 用户名或密码错误
			stringResId = R.string.exception_username_or_pwd_incorrect;
			break;
		case 10025: // 密码错误达到上限要求
			stringResId = R.string.exception_incorrect_password;
			break;
		case 10029: // 绑定账号只剩1个
			stringResId = R.string.exception_only_binding_left;
			break;
		case 10030: // 没有可绑定账号
			stringResId = R.string.exception_no_binding;
			break;
		case 10032: // 微信账号已绑定
			stringResId = R.string.exception_wechat_already_bind;
			break;
		case 10033: // 微信已绑定给其它账号
			stringResId = R.string.exception_wechat_bind_to_other;
			break;
		case 10034: // 已同名存在
			stringResId = R.string.exception_nick_already_exists;
			break;
		case 10036: // 新旧密码相同
			stringResId = R.string.exception_same_pwd;
			break;
		case 10041: // 帐号已绑定相同账号
			stringResId = R.string.exception_same_bind_account;
			break;
		}

		// Plugin.getPlugin(this) supplies the Context that turns the chosen id into text.
		Plugin plugin = Plugin.getPlugin(this);
		return plugin.getContext().getString(stringResId);
	}
}
