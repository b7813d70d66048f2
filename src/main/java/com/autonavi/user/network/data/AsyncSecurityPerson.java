/*
 * Stages user profile fields in one SharedPreferences editor taken from the inherited
 * mSharedPreferences, so the setters only queue writes and nothing is stored until commit() runs.
 * Callers set any number of fields and then call commit() once to write them together. Some values
 * go through the inherited encode before they are stored: uid, birthday, email, bindingmobile,
 * age, taobaoID, wolehuoJsessionid and qqId. The other values are stored as given.
 */
package com.autonavi.user.network.data;

import android.content.SharedPreferences;

public class AsyncSecurityPerson extends SecurityPerson {

	/**
	 * Created once in the constructor and reused by every setter, so all calls on one instance
	 * build up into a single pending batch.
	 */
	private SharedPreferences.Editor mEditor;

	public AsyncSecurityPerson() {
		// Requires the inherited mSharedPreferences to be non-null once the superclass constructor
		// has finished, or this line throws.
		mEditor = mSharedPreferences.edit();
	}

	@Override
	public void setUid(String uid) {
		mEditor.putString("uid", encode(uid));
	}

	@Override
	public void setAvatar(String avatar) {
		mEditor.putString("avatar", avatar);
	}

	@Override
	public void setUsername(String username) {
		mEditor.putString("username", username);
	}

	@Override
	public void setBirthday(String birthday) {
		mEditor.putString("birthday", encode(birthday));
	}

	@Override
	public void setNick(String nick) {
		mEditor.putString("nick", nick);
	}

	@Override
	public void setGender(int sex) {
		mEditor.putInt("sex", sex);
	}

	@Override
	public void setLIconURL(String lIconURL) {
		mEditor.putString("lIconURL", lIconURL);
	}

	@Override
	public void setSIconURL(String sIconURL) {
		mEditor.putString("sIconURL", sIconURL);
	}

	@Override
	public void setMIconURL(String miconurl) {
		mEditor.putString("miconurl", miconurl);
	}
	
	@Override
	public void setEmail(String email) {
		mEditor.putString("email", encode(email));
	}

	@Override
	public void setBindingmobile(String bindingmobile) {
		mEditor.putString("bindingmobile", encode(bindingmobile));		
	}

	@Override
	public void setAge(String age) {
		mEditor.putString("age", encode(age));
		
	}

	@Override
	public void setSinaAccessToken(String sinaAaccessToken) {
		mEditor.putString("sinaAaccessToken", sinaAaccessToken);
	}

	@Override
	public void setSinaNickname(String sinaNickname) {
		mEditor.putString("sinaNickname", sinaNickname);
	}

	@Override
	public void setTaobaoID(Long taobaoID) {
		// A null id is replaced by 0, so the encoded value is "0" rather than the text "null" that
		// String.valueOf would give for a null object.
		if( taobaoID == null) {
			taobaoID	= 0l;
		}
		mEditor.putString("taobaoID",  encode(String.valueOf(taobaoID)));
	}

	@Override
	public void setTaobaoNick(String taobaoNick) {
		mEditor.putString("taobaoNick", taobaoNick);
	}

	@Override
	public void setWolehuoJsessionid(String wolehuoJsessionid) {
		mEditor.putString("wolehuoJsessionid", encode(wolehuoJsessionid));
	}

	@Override
	public void setWolehuoNick(String wolehuoNick) {
		mEditor.putString("wolehuoNick", wolehuoNick);
	}

	@Override
	public void setWolehuoUid(String wolehuoUid) {
		mEditor.putString("wolehuoUid", wolehuoUid);
	}

	@Override
	public void setQQNick(String qqNick) {
		mEditor.putString("qqNick", qqNick);
	}

	@Override
	public void setQQId(String qqId) {
		mEditor.putString("qqId", encode(qqId));
	}
	
	@Override
	public void setQQToken(String qqToken) {
		mEditor.putString("qqToken", qqToken);
	}

	@Override
	public void setSource(String source) {
		mEditor.putString("source", source);
	}

	@Override
	public void setTaobaoToken(String taobaoToken) {
		mEditor.putString("taobaoToken", taobaoToken);
	}
	
	public void commit() {
		// Writes every staged key synchronously; the boolean result of commit is discarded, and
		// the same editor can keep taking edits afterwards.
		mEditor.commit();
	}

}
