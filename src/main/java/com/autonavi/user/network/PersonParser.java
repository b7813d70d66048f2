/*
 * Turns a user-info server response into EncryptUserInfo by updating the currently stored record
 * in place, or a new one if none is stored. parse handles the top-level repwd flag and the credit
 * toast, then gives the profile object to parsePersonInfo. That method copies only the keys
 * present in the JSON, rebuilds the linked third-party accounts, and saves the record back through
 * EncryptUserInfoHelper. Missing keys keep their previous values, except the provider fields,
 * which are all cleared whenever a providers array arrives.
 */
package com.autonavi.user.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.page.LoginBaseFragment;
import com.autonavi.user.util.AgeAndConstellation;
import com.autonavi.user.util.ResUtil;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonParser implements URLBuilder.ResultParser<EncryptUserInfo> {
	private static final String TAG = PersonParser.class.getSimpleName();

	public static final String KEY_PROFILE = "profile";

	/**
	 * Numeric provider codes read from each providers entry; parseProvider ignores any other code.
	 */
	private static final int SOURCE_TYPE_WX = 8;
	private static final int SOURCE_TYPE_QQ = 6;
	private static final int SOURCE_TYPE_SINA = 1;
	private static final int SOURCE_TYPE_TAOBAO = 2;
	private static final int SOURCE_TYPE_ALIPAY = 9;

	private static final String KEY_AUTH_ID = "auth_id";
	private static final String KEY_AUTH_USER_NAME = "auth_username";

	@Override
	public EncryptUserInfo parse(JSONObject json) {
		Logs.d(TAG, json.toString());

		LoginBaseFragment.Log(String.format("PersonParser. json: %s", json.toString()));

		// Starting from the stored record is what lets fields absent from this response keep their
		// old values.
		EncryptUserInfo userInfo = EncryptUserInfoHelper.getInst().getUserInfo();
		if (userInfo == null) {
			userInfo = new EncryptUserInfo();
		}
		if (json.has("repwd")) {
			String rePwd = json.optString("repwd");
			// "-1" 表示沿用本地已保存的状态
			if ("-1".equals(rePwd)) {
				boolean oldState = EncryptUserInfoHelper.getInst().getRepwd();
				userInfo.setRepwd(oldState);
			} else {
				// Any value other than "1" (and "-1", handled above) is read as false.
				userInfo.setRepwd("1".equals(json.optString("repwd")));
			}
		}
		// The default of -1 keeps the toast off when credit is absent; a credit of 0 also shows
		// nothing.
		int credit = json.optInt("credit", -1);
		if (credit > 0) {
			String text = String.format("获得%d金币", credit);
			ToastHelper.showToast(text);
		}

		JSONObject personJson = json.optJSONObject(KEY_PROFILE);

		// Without a profile object the result is null, and the repwd change above is made on the
		// record but not saved through setUserInfo here.
		return personJson != null ? parsePersonInfo(personJson, userInfo) : null;
	}

	/**
	 * The lock is this parser instance, so two calls on the same parser do not interleave their
	 * writes. Each key is copied only if present, so a partial profile updates only the fields it
	 * carries.
	 */
	public synchronized EncryptUserInfo parsePersonInfo(JSONObject json, EncryptUserInfo userInfo) {

		if (json.has("uid"))
			userInfo.setUid(json.optString("uid"));

		if (json.has("username"))
			userInfo.setUsername(json.optString("username"));

		if (json.has("nickname"))
			userInfo.setNick(json.optString("nickname"));

		if (json.has("birthday"))
			setBirthday(userInfo, json.optString("birthday"), ResUtil.getString(R.string.age_unit));

		if (json.has("avatar")) {
			String avatarUrl = json.optString("avatar");
			userInfo.setAvatar(avatarUrl);
			// An empty avatar is stored as is, but the old sized URLs are left unchanged.
			if (!TextUtils.isEmpty(avatarUrl)) {
				// Each size variant appends a type parameter starting with '&'; for example,
				// avatar "A" gives "A&type=m", "A&type=l" and "A&type=s".
				userInfo.setMidiconurl(avatarUrl + "&type=m");
				userInfo.setLargeiconurl(avatarUrl + "&type=l");
				userInfo.setSmalliconurl(avatarUrl + "&type=s");
			}
		}

		if (json.has("email"))
			userInfo.setEmail(json.optString("email"));

		if (json.has("mobile"))
			userInfo.setBindingmobile(json.optString("mobile"));

		// A non-numeric gender makes parseInt throw; the catch keeps the old sex value and lets
		// parsing go on.
		try {
			if (json.has("gender"))
				userInfo.setSex(Integer.parseInt(json.optString("gender")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json.has("source")) {
			userInfo.setSource(json.optString("source"));
		}

		if (json.has("providers")) {
			JSONArray jsonArray = json.optJSONArray("providers");
			parseProviders(userInfo, jsonArray);
		}

		// Saves the record even when parse took it from the helper itself.
		EncryptUserInfoHelper.getInst().setUserInfo(userInfo);

		return userInfo;
	}

	/**
	 * All provider fields are cleared before the array is read, so accounts missing from the array
	 * end up null; an empty array unlinks every account.
	 */
	private void parseProviders(@NonNull EncryptUserInfo userInfo, @NonNull JSONArray jsonArray) {
		if (jsonArray != null) {
			int size = jsonArray.length();
			clearProviderData(userInfo);
			for (int i = 0; i < size; i++) {
				JSONObject providerJson = jsonArray.optJSONObject(i);
				parseProvider(userInfo, providerJson);
			}
		}
	}

	private void clearProviderData(EncryptUserInfo userInfo) {

		userInfo.setWxname(null);
		userInfo.setWxid(null);
		userInfo.setQqname(null);
		userInfo.setQqid(null);
		userInfo.setSinaname(null);
		userInfo.setTaobaoname(null);
		userInfo.setTaobaoid(null);
		userInfo.setAlipayid(null);
		userInfo.setAlipayname(null);
	}

	/**
	 * Entries without a provider key are skipped; optInt yields 0 for a non-numeric provider, and
	 * 0 matches no case.
	 */
	private void parseProvider(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		if (json.has("provider")) {
			int type = json.optInt("provider");
			switch (type) {
			case SOURCE_TYPE_WX:
				parseProviderWechat(userInfo, json);
				break;
			case SOURCE_TYPE_ALIPAY:
				parseProviderAlipay(userInfo, json);
				break;
			case SOURCE_TYPE_QQ:
				parseProviderQQ(userInfo, json);
				break;
			case SOURCE_TYPE_SINA:
				parseProviderSina(userInfo, json);
				break;
			case SOURCE_TYPE_TAOBAO:
				parseProviderTaobao(userInfo, json);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each provider handler sets its id and name fields and nulls either one whose key is missing.
	 */
	private void parseProviderAlipay(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		if (json.has(KEY_AUTH_ID)) {
			userInfo.setAlipayid(json.optString(KEY_AUTH_ID));
		} else {
			userInfo.setAlipayid(null);
		}
		if (json.has(KEY_AUTH_USER_NAME)) {
			userInfo.setAlipayname(json.optString(KEY_AUTH_USER_NAME));
		} else {
			userInfo.setAlipayname(null);
		}
	}

	private void parseProviderWechat(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		if (json.has(KEY_AUTH_ID)) {
			userInfo.setWxid(json.optString(KEY_AUTH_ID));
		} else {
			userInfo.setWxid(null);
		}
		if (json.has(KEY_AUTH_USER_NAME)) {
			userInfo.setWxname(json.optString(KEY_AUTH_USER_NAME));
		} else {
			userInfo.setWxname(null);
		}
	}

	private void parseProviderQQ(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		if (json.has(KEY_AUTH_ID)) {
			userInfo.setQqid(json.optString(KEY_AUTH_ID));
		} else {
			userInfo.setQqid(null);
		}
		if (json.has(KEY_AUTH_USER_NAME)) {
			userInfo.setQqname(json.optString(KEY_AUTH_USER_NAME));
		} else {
			userInfo.setQqname(null);
		}
	}

	/**
	 * Unlike the other providers, the id is normalized, and only an all-digit string is parsed:
	 * "12345" stays "12345", "00123" becomes "123", and "12a" becomes "0". A digit string beyond
	 * the long range makes parseLong throw, and nothing here catches it.
	 */
	private void parseProviderTaobao(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		if (json.has(KEY_AUTH_USER_NAME)) {
			userInfo.setTaobaoname(json.optString(KEY_AUTH_USER_NAME));
		} else {
			userInfo.setTaobaoname(null);
		}
		if (json.has(KEY_AUTH_ID)) {
			String taoBaoIdString = json.optString(KEY_AUTH_ID);
			// 非纯数字的id按 0 处理
			Long taoBaoId = 0L;
			Pattern pattern = Pattern.compile("\\d+");
			if (pattern.matcher(taoBaoIdString).matches()) {
				taoBaoId = Long.parseLong(taoBaoIdString);
			}
			userInfo.setTaobaoid(String.valueOf(taoBaoId));
		} else {
			userInfo.setTaobaoid(null);
		}
	}

	/**
	 * For this provider only the name is recorded; no id field is set.
	 */
	private void parseProviderSina(@NonNull EncryptUserInfo userInfo, @NonNull JSONObject json) {
		String sinaName = null;
		if (json.has(KEY_AUTH_USER_NAME)) {
			sinaName = json.optString(KEY_AUTH_USER_NAME);
			userInfo.setSinaname(sinaName);
		} else {
			userInfo.setSinaname(null);
		}
		if (json.has(KEY_AUTH_ID)) {

		}
	}

	/**
	 * The age text comes from the same birthday string plus the unit from resources; an empty
	 * birthday sets the age to "".
	 */
	private void setBirthday(EncryptUserInfo userInfo, String value, String unit) {
		userInfo.setBirthday(value);
		userInfo.setAge(TextUtils.isEmpty(value) ? "" : AgeAndConstellation.getAgeAndStar(value, unit));
	}
}
