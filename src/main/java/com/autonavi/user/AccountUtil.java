/*
 * Moves account data left over from two older unencrypted stores into the encrypted user-info
 * store, and can also wipe both old stores. initAccount checks the SecurityPerson store first and
 * looks at the Person key-value store only when the first has no uid, so each call starts at most
 * one migration. Each check reads the uid on the calling thread and hands the copy to a new
 * background thread. A check's true result therefore means a migration was started, not that it
 * finished. clearOldAccountData resets both old stores without copying anything.
 */
package com.autonavi.user;

import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.data.Person;
import com.autonavi.user.network.data.SecurityPerson;

/**
 * 原账户信息清除工具
 */
public class AccountUtil {
	
	/**
	 * 初始化账户, 清空历史遗留数据
	 */
	public static void initAccount(){
		// A true result means a SecurityPerson uid was found and its migration thread was started;
		// only on false is the older Person store examined.
		if (!clearOldPersonV2()){
			clearOldPersonV1();
		}
			
	}
	
	/**
	 * 检查是否v1中残留旧有的用户数据(加密前), 并迁移到新安全文件中去
	 * @return 是否进行了迁移
	 */
	private static boolean clearOldPersonV1(){
		Person oldPerson = CC.getKeyValueStorage(Person.class);
		String uid = oldPerson.getUid();
		boolean ret = false;
		// Only a non-empty uid counts as leftover data; a null or empty uid returns false without
		// starting a thread.
		if (!TextUtils.isEmpty(uid)){
			ret = true;
			//清空操作单独线程去做
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					clearOldPersonV1Real();
				}
			}).start();
		}
		return ret;
	}
	
	/**
	 * 数据迁移实际执行
	 */
	private static boolean clearOldPersonV1Real(){
		boolean ret = false;
		EncryptUserInfo userInfo;
		// The store is read again here on the worker thread, so the uid is checked a second time
		// and the copy uses whatever the store holds at this moment.
		Person oldPerson = CC.getKeyValueStorage(Person.class);
		String uid = oldPerson.getUid();
		userInfo = new EncryptUserInfo();
		
		// Each optional field is copied only when it is non-null, otherwise the EncryptUserInfo
		// default stays; gender is the one field copied without a null check.
		if (!TextUtils.isEmpty(uid)){
			ret = true;
		userInfo.setUid(uid);
		if(oldPerson.getAvatar()!= null)
			userInfo.setAvatar(oldPerson.getAvatar());
		if(oldPerson.getUsername()!= null)
			userInfo.setUsername(oldPerson.getUsername());
		if(oldPerson.getBirthday() != null)
			userInfo.setBirthday(oldPerson.getBirthday());
		if(oldPerson.getNick() != null)
			userInfo.setNick(oldPerson.getNick());
		userInfo.setSex(oldPerson.getGender());
		if(oldPerson.getLIconURL() != null)
			userInfo.setLargeiconurl(oldPerson.getLIconURL());
		if(oldPerson.getSIconURL() != null)
			userInfo.setSmalliconurl(oldPerson.getSIconURL());
		if(oldPerson.getMIconURL() != null)
			userInfo.setMidiconurl(oldPerson.getMIconURL());
		if(oldPerson.getEmail() != null)
			userInfo.setEmail(oldPerson.getEmail());
		if(oldPerson.getBindingmobile() != null)
			userInfo.setBindingmobile(oldPerson.getBindingmobile());
		if(oldPerson.getAge() != null)
			userInfo.setAge(oldPerson.getAge());
		if(oldPerson.getSinaAccessToken() != null)
			userInfo.setSinatoken(oldPerson.getSinaAccessToken());
		if(oldPerson.getSinaNickname() != null)
			userInfo.setSinaname(oldPerson.getSinaNickname());
		// Reading and converting the Taobao ID is guarded, so a failure there only skips that
		// field instead of aborting the whole migration.
		try {
			if (oldPerson.getTaobaoID() != null){
				userInfo.setTaobaoid(String.valueOf(oldPerson.getTaobaoID()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(oldPerson.getTaobaoNick() != null)
			userInfo.setTaobaoname(oldPerson.getTaobaoNick());
		if(oldPerson.getQQNick() != null)
			userInfo.setQqname(oldPerson.getQQNick());
		if(oldPerson.getQQId() != null)
			userInfo.setQqid(oldPerson.getQQId());
		if(oldPerson.getQQToken() != null)
			userInfo.setQqtoken(oldPerson.getQQToken());
		// If reading the source throws, source falls back to "1" so the migrated record still
		// carries a value.
		try {
			if(oldPerson.getSource() != null)
				userInfo.setSource(oldPerson.getSource());
		} catch (Exception e) {
			e.printStackTrace();
			userInfo.setSource("1");
		}
		if(oldPerson.getTaobaoToken() != null)
			userInfo.setToptoken(oldPerson.getTaobaoToken());
        // The new record is stored before the old store is reset; if storing throws, reset is
        // never reached and the old data remains for a later call.
        EncryptUserInfoHelper.getInst().setUserInfo(userInfo);
		oldPerson.reset();
	
		}
		
		return ret;
	}
	
	
	/**
	 * 检查是否v2中残留旧有的用户数据(加密前), 并迁移到新安全文件中去
	 * @return 是否进行了迁移
	 */
	private static boolean clearOldPersonV2(){
		
		// Unlike the V1 path, this store is reached by constructing a SecurityPerson directly
		// rather than through CC.getKeyValueStorage.
		SecurityPerson oldPerson = new SecurityPerson();
		String uid = oldPerson.getUid();
		boolean ret = false;
		if (!TextUtils.isEmpty(uid)){
			ret = true;
			//清空操作单独线程去做
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					clearOldPersonV2Real();
				}
			}).start();
		}
		return ret;
	}
	
	
	
	
	/**
	 * 数据迁移实际执行
	 */
	private static boolean clearOldPersonV2Real(){
		boolean ret = false;
		EncryptUserInfo userInfo;
		SecurityPerson oldPerson = new SecurityPerson();
		String uid = oldPerson.getUid();
		userInfo = new EncryptUserInfo();
		
		if (!TextUtils.isEmpty(uid)){
			ret = true;
		userInfo.setUid(uid);
		if(oldPerson.getAvatar()!= null)
			userInfo.setAvatar(oldPerson.getAvatar());
		if(oldPerson.getUsername()!= null)
			userInfo.setUsername(oldPerson.getUsername());
		if(oldPerson.getBirthday() != null)
			userInfo.setBirthday(oldPerson.getBirthday());
		if(oldPerson.getNick() != null)
			userInfo.setNick(oldPerson.getNick());
		userInfo.setSex(oldPerson.getGender());
		if(oldPerson.getLIconURL() != null)
			userInfo.setLargeiconurl(oldPerson.getLIconURL());
		if(oldPerson.getSIconURL() != null)
			userInfo.setSmalliconurl(oldPerson.getSIconURL());
		if(oldPerson.getMIconURL() != null)
			userInfo.setMidiconurl(oldPerson.getMIconURL());
		if(oldPerson.getEmail() != null)
			userInfo.setEmail(oldPerson.getEmail());
		if(oldPerson.getBindingmobile() != null)
			userInfo.setBindingmobile(oldPerson.getBindingmobile());
		if(oldPerson.getAge() != null)
			userInfo.setAge(oldPerson.getAge());
		if(oldPerson.getSinaAccessToken() != null)
			userInfo.setSinatoken(oldPerson.getSinaAccessToken());
		if(oldPerson.getSinaNickname() != null)
			userInfo.setSinaname(oldPerson.getSinaNickname());
		try {
			if (oldPerson.getTaobaoID() != null){
				userInfo.setTaobaoid(String.valueOf(oldPerson.getTaobaoID()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(oldPerson.getTaobaoNick() != null)
			userInfo.setTaobaoname(oldPerson.getTaobaoNick());
		if(oldPerson.getQQNick() != null)
			userInfo.setQqname(oldPerson.getQQNick());
		if(oldPerson.getQQId() != null)
			userInfo.setQqid(oldPerson.getQQId());
		if(oldPerson.getQQToken() != null)
			userInfo.setQqtoken(oldPerson.getQQToken());
		// Here source is read without a guard or fallback value, unlike the copy from the Person
		// store.
		if(oldPerson.getSource() != null)
			userInfo.setSource(oldPerson.getSource());
		if(oldPerson.getTaobaoToken() != null)
			userInfo.setToptoken(oldPerson.getTaobaoToken());
        EncryptUserInfoHelper.getInst().setUserInfo(userInfo);
        oldPerson.reset();
	
		}
		
		return ret;
	}
	
	/**
	 * Resets both old stores and copies nothing to the encrypted store, so anything in them not
	 * yet migrated is dropped.
	 */
	public static void clearOldAccountData() {
		Person oldPerson = CC.getKeyValueStorage(Person.class);
		oldPerson.reset();
		SecurityPerson securityPerson = new SecurityPerson();
		securityPerson.reset();
	}
}
