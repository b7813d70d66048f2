/*
 * Static checks on user-entered text, each returning true when the input passes; all but the
 * password check treat null or empty as failing.
 */
package com.autonavi.user.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidCheck {

	/**
	 * 验证密码
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		// Accepts 3 to 16 characters of any kind except the CJK ideograph range; an empty string
		// fails on length.
		String password_match = "^[^\u4E00-\u9FA5]{3,16}$";
		Pattern p = Pattern.compile(password_match);
		Matcher m = p.matcher(password);
		return m.matches();

	}
	
    /**
     * 验证手机号码
     * @param mobiles 
     */
    public static boolean isMobileNum(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        Pattern p = Pattern
                .compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    
    /**
     * 验证邮箱地址
     * @param email
     */
    public static boolean isEmail(String email) {
    	String email_match = "^\\w+([\\.-]?\\w+)*@\\w+([\\.-]?\\w+)*(\\.\\w{2,3})+$";
        if (TextUtils.isEmpty(email))
            return false;
        Pattern p = Pattern
                .compile(email_match);
        Matcher m = p.matcher(email);
        return m.matches();
    }
    
    /**
     * 验证码不能为空
     * @param verify
     * @return
     */
    public static boolean isVerifyNum(String verify) {
    	// Only checks that something was entered; the content need not be digits.
    	if (!TextUtils.isEmpty(verify)) {
    		return true;
    	}
    	return false;
    }

	public static boolean checkNickName(String nickName) {
		// Length is counted in UTF-16 code units, 2 to 32 inclusive, with no check on which
		// characters are used.
		if (!TextUtils.isEmpty(nickName) && nickName.length() >= 2 && nickName.length() <= 32) {
			return true;
		}
		return false;
	}
}
