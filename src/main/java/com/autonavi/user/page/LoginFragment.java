/*
 * Hub page that offers other login methods and ends its own task through onLoginFinish with
 * whichever method's result arrives. Mobile login and account login are started as tasks with
 * GetAuthCodeFragment and AutoNaviLoginFragment. QQ and Sina logins go through
 * LoginManagerFactory.doLogin. Sina login needs onActivityResult to pass the SSO authorization
 * result back to LoginManagerFactory so that its flow can reach the callback.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.user.R;
import com.autonavi.user.controller.LoginManagerFactory;
import com.autonavi.user.controller.WeiBoLoginManager;

@Action.PageInject(name = "登录页",value = R.layout.other_login_fragment)
public class LoginFragment extends LoginBaseFragment {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// authorization result of the Sina login
		if (resultCode == Activity.RESULT_OK && requestCode == WeiBoLoginManager.REQUEST_CODE_SSO_AUTH) {
			LoginManagerFactory.doAuthorizeCallBack(Account.AccountType.Sina, requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.other_login_fragment, container, false);
		init(contentView);
		return contentView;
	}
	
	private void init(View contentView) {
		TextView txtTitle = (TextView) contentView.findViewById(R.id.title_text_name);
		txtTitle.setText("其他登录方式 ");
		
		contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
	}
	
	@Action(name="返回" ,value = R.id.title_btn_left)
	private void clickBack(View view) {
		finishFragment();
	}

	/**
	 * The back key finishes the page directly and returns TYPE_IGNORE, so no result is reported
	 * for a back-out.
	 */
	public NodeFragment.ON_BACK_TYPE onBackPressed() {
		finishFragment();
		return NodeFragment.ON_BACK_TYPE.TYPE_IGNORE;
	}

	@Override
	protected void onLoginFinish(boolean result) {
		CC.completeTask(result);
	}
	
	@Action(name = "手机登录",value = R.id.get_login)
	private void clickMobileLogin(View view) {
		// Only this flow maps an error to a false result; the error callbacks of the account, QQ
		// and Sina flows are empty and report nothing.
		CC.startTask(GetAuthCodeFragment.class, new Callback<Boolean>() {
			@Override
			public void callback(Boolean result) {
				onLoginFinish(result);
			}

			@Override
			public void error(Throwable ex, boolean callbackError) {
				onLoginFinish(false);
			}
		});
	}
	
	
	@Action(name = "高德帐号登录",value = R.id.accountlogin)
	private void clickGaodeLogin(View view){
		CC.startTask(AutoNaviLoginFragment.class, new Callback<Boolean>() {

			@Override
			public void callback(Boolean result) {
				onLoginFinish(result);
			}

			@Override
			public void error(Throwable ex, boolean callbackError) {
				
			}
		});
	}
	@Action(name = "QQ登录", value = R.id.qq_login)
	private void doQQAuth(View view) {
				LoginManagerFactory.doLogin(Account.AccountType.QQ, new Callback<Boolean>() {

					@Override
					public void callback(Boolean result) {
						onLoginFinish(result);
					}

					@Override
					public void error(Throwable ex, boolean callbackError) {
						
					}
				});
	}

	@Action(name = "新浪微博登录", value = R.id.sina_login)
	private void doSinaAuth(View view) {
				LoginManagerFactory.doLogin(Account.AccountType.Sina, new Callback<Boolean>() {
					
					@Override
					public void callback(Boolean result) {
						onLoginFinish(result);
					}

					@Override
					public void error(Throwable ex, boolean callbackError) {
						
					}
				});
	}

}
