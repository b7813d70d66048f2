/*
 * Collects optional profile edits in public fields; each setter stores its argument and returns
 * the same instance, so calls can chain. Fields left unset stay null, and a reader cannot tell an
 * unset field from one set to null on purpose.
 */
package com.autonavi.user.data;

import java.io.File;

public class UserInfoBuilder {
	public String nickname = null;
	public String gender = null;
	public String adcode = null;
	public String birthday = null;
	/**
	 * The one field held as a File rather than a String.
	 */
	public File avatar = null;
	public String ext = null;
	public String signature = null;

	public UserInfoBuilder nickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public UserInfoBuilder gender(String gender) {
		this.gender = gender;
		return this;
	}

	public UserInfoBuilder adcode(String adcode) {
		this.adcode = adcode;
		return this;
	}

	public UserInfoBuilder birthday(String birthday) {
		this.birthday = birthday;
		return this;
	}

	public UserInfoBuilder avatar(File avatar) {
		this.avatar = avatar;
		return this;
	}

	public UserInfoBuilder ext(String ext) {
		this.ext = ext;
		return this;
	}

	public UserInfoBuilder signature(String signature) {
		this.signature = signature;
		return this;
	}
}
