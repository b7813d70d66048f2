/*
 * Shows a confirmation screen for withdrawing wallet money to a named account, sends the withdraw
 * request, and turns the server's answer into dialogs. onViewCreated creates the
 * WalletUiController, wires the views, then setData fills the message from the node arguments and
 * picks the token kept in mToken. The submit button passes mToken to WalletNetManager.withDraw,
 * whose Callback shows a success dialog or switches on the server error code. Every path that
 * closes the screen sets ResultType.OK, and the returned bundle key tells the caller which outcome
 * happened. The controller reports back through callback(), which can close the screen, refill the
 * texts or return a new token.
 */
package com.autonavi.map.wallet.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.WalletNetManager;
import com.autonavi.map.wallet.WalletUiController;
import com.autonavi.map.wallet.net.response.AosWalletWithdrawParser;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;

public class WalletWithdrawFragment extends NodeFragment implements View.OnClickListener,WalletUiController.WalletUICallback,LocationMode.LocationNone {
	/**
	 * Argument keys read by setData; the boolean under KEY_SSO decides whether KEY_TOKEN is read
	 * at all.
	 */
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_NAME = "name";
	public static final String  KEY_SSO = "sso";
	public static final String KEY_TOKEN = "token";

	private static final String TAG = "Demo Test Wallet";

	/**
	 * Token sent with the withdraw request: null until setData gets a non-null bundle, then the
	 * KEY_TOKEN value (empty default) when sso is true, otherwise an empty string.
	 */
	private String mToken = null;
	
	private TextView resultB;
	private Button submit;
	
	Drawable orange,blue;
	
	private WalletUiController mWalletUiController;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.wallet_alert_dlg, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "WalletWithdrawFragment onViewCreated");
		
		// Created before any view is wired, because the click handlers and the error dialogs reach
		// it through this field.
		mWalletUiController = new WalletUiController(this);
		
		// Must run before setData, which writes into resultB and submit and shows the title button
		// through getView().
		initView(view);
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        setData(bundle);
	}
	private void initView(View rootView){
		// The left title button starts hidden and is shown only when setData receives a bundle, so
		// without arguments only the back key closes the screen.
		rootView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.title_text_name)).setText(R.string.wallet_withdraw);
		((ImageButton) rootView.findViewById(R.id.title_btn_left)).setVisibility(View.GONE);
		((ImageButton) rootView.findViewById(R.id.title_btn_left)).setOnClickListener(this);

		resultB = (TextView) rootView.findViewById(R.id.resultB);
		submit = (Button) rootView.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		rootView.findViewById(R.id.wallet_withdraw_other).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean value = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes with OK and no bundle; value stays true, so the key is consumed here.
			setResult(ResultType.OK);
			finishFragment();
			break;
		default:
			value = super.onKeyDown(keyCode, keyEvent);
			break;
		}
		return value;
	}

	private void setData(NodeFragmentBundle bundle){
		// With a null bundle the texts keep their layout defaults and mToken stays null.
		if(bundle != null){
			String name = bundle.getString(KEY_NAME);
			String account = bundle.getString(KEY_ACCOUNT);
			boolean justSSO = bundle.getBoolean(KEY_SSO);
			if(justSSO)
				mToken = bundle.getString(KEY_TOKEN, "");
			else mToken = "";
			
			((ImageButton) getView().findViewById(R.id.title_btn_left)).setVisibility(View.VISIBLE);
			// Both branches set the same button text; only the message template differs, with name
			// filling the first format argument and account the second, and the result rendered as
			// HTML.
			if(!justSSO){
				resultB.setText(Html.fromHtml(String.format(getString(R.string.withdraw_ask),name, account)));
				submit.setText(R.string.Ok);
			}else{
				resultB.setText(Html.fromHtml(String.format(getString(R.string.withdraw_makesure),name, account)));
				submit.setText(R.string.Ok);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// The title button is matched by id, submit by the view reference stored in initView.
		if (v.getId() == R.id.title_btn_left) {
			setResult(ResultType.OK);
			finishFragment();
		}
		else if(v.equals(submit)){
			doRealWithdraw(mToken);
		}else if(v.getId() == R.id.wallet_withdraw_other){
			// The controller's answer comes back later through callback() below.
			mWalletUiController.withDrawToOtherAccount(this, true);
		}
	}

	/**
	 * Stores loggedIn under the key as named and closes, so the caller reads the login outcome
	 * from the returned bundle.
	 */
	private void onLoginResult(boolean loggedIn) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putBoolean("withdraw_account_not_login", loggedIn);
        setResult(ResultType.OK, bundle);
		finishFragment();
	}
	
	/**
	 * Hands a freshly obtained token back to the caller under "withdraw_taobao_token" and closes.
	 */
	private void backToGetAccountInfo(String token){
		NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putString("withdraw_taobao_token", token);
        setResult(ResultType.OK, bundle);
		finishFragment();
	}
	
	/**
	 * Asynchronous: the parser instance is passed in, filled by the request and delivered to
	 * callback; the token goes as the last argument.
	 */
	public void doRealWithdraw(String token){
		WalletNetManager.withDraw(new AosWalletWithdrawParser(), new Callback<AosWalletWithdrawParser>() {
			@Override
			public void callback(AosWalletWithdrawParser responser) {
				Log.d(TAG, "doRealWithdraw, callback");
				
				// Only errorCode 1 counts as success; any other code arriving here shows nothing
				// and leaves the screen open.
				if(responser.errorCode == 1) {
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.wallet_withdraw_success),Html.fromHtml(getString(R.string.wallet_withdraw_success_detail)),
							new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
								
								@Override
								public void onClick(NodeAlertDialogFragment fragment) {
									 // The screen closes only once the success dialog is
									 // confirmed, returning "withdraw_account_done" set to true.
									 NodeFragmentBundle withdraw_result_bundle = new NodeFragmentBundle();
								     withdraw_result_bundle.putBoolean("withdraw_account_done", true);
							         setResult(ResultType.OK, withdraw_result_bundle);
							         finishFragment();
								}
							}, WalletUiController.DIALOG_CUSTOM, null, null,false,null);
				}
			}

			@Override
			public void error(Throwable ex, boolean isCallbackError) {
				Log.d(TAG, "doRealWithdraw, error");
				// A null or any other throwable, including network failures, counts as code 0.
				int errorCode = ex instanceof ServerException ? ((ServerException)ex).getCode() : 0;
				Log.d(TAG,"doRealWtihdraw, erroCode=" + errorCode);
				
				// Codes 0, 2, 3 and 4 share the retry-later dialog with the default branch; its
				// listener does nothing, so the screen stays open for another try.
				switch (errorCode) {
				case 0:
				case 2:
				case 3:
				case 4:
				{
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.withdraw_fail),getString(R.string.pls_retry_later), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
						
						}
					}, WalletUiController.DIALOG_CUSTOM, null, null,false,null);
				}
					break;
				// Code 5 uses the authorization-expired texts; confirming starts the other-account
				// flow, whose result returns through callback().
				case 5:
				{
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.authorization_expires_title),getString(R.string.authorization_expires_desc), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {						
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							 mWalletUiController.withDrawToOtherAccount(WalletWithdrawFragment.this, true);						
						}
					}, WalletUiController.DIALOG_SYSTEM, null, null,true,null);
				}
				break;
				// Code 14 asks the user to log in again; both login outcomes go to onLoginResult,
				// an error counting as false, so the screen closes either way.
				case 14:
				{
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.prompt_msg),getString(R.string.wallet_relogin), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							CC.getAccount().login(new Callback<Boolean>() {
								@Override
								public void error(Throwable throwable, boolean isCallbackError) {
									onLoginResult(false);
								}

								@Override
								public void callback(Boolean isSuccess) {
									onLoginResult(isSuccess);
								}
							});
						}
					}, WalletUiController.DIALOG_SYSTEM, null, null,false,null);
				}
				break;
				// Code 144 reports the withdraw limit and only dismisses.
				case 144:
				{
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.withdraw_fail),getString(R.string.withdraw_reach_limit), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
						
						}
					}, WalletUiController.DIALOG_CUSTOM, null, null,false,null);
				}
						break;
				// Codes 122 and 123 show a second button whose label comes from a string resource;
				// the first listener does nothing, while the extra one starts the other-account
				// flow.
				case 122:
				{
					Log.d(TAG, "onNetWithdrawFinished, 1111111111111");
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.withdraw_fail),getString(R.string.organizing_taobao_data), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {						
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							
						}
					}, WalletUiController.DIALOG_CUSTOM,null,getString(R.string.alipay_withdraw_others),true,new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							 mWalletUiController.withDrawToOtherAccount(WalletWithdrawFragment.this, true);	
						}
					});
				}
				break;
				case 123:
				{
					Log.d(TAG, "onNetWithdrawFinished, 222222222222222");
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.withdraw_fail),getString(R.string.alipay_certification), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							
						}
					}, WalletUiController.DIALOG_CUSTOM, null,getString(R.string.alipay_withdraw_others),true, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							 mWalletUiController.withDrawToOtherAccount(WalletWithdrawFragment.this, true);							
						}
					});
				}
				break;
				default:
				{
					Log.d(TAG, "onNetWithdrawFinished, 333333333333");
					WalletUiController.showInfoDialog(WalletWithdrawFragment.this,getString(R.string.withdraw_fail),getString(R.string.pls_retry_later), 
							new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
								@Override
								public void onClick(NodeAlertDialogFragment fragment) {
								}
							}, WalletUiController.DIALOG_CUSTOM, null, null,false,null);
				}
					break;
				}
			}

		}, token);
	}

	@Override
	public int callback(NodeFragmentBundle bundle,int resultCode) {
		// resultCode 0 forwards the bundle and closes. Code 1 re-fills the texts from the new
		// bundle. Code 2 returns a new token. The method always returns 0.
		switch (resultCode) {
		case WalletUiController.CALLBACK_LOGIN_RESULT:
		{
			setResult(ResultType.OK, bundle);
			finishFragment();
		}
			break;
		case WalletUiController.CALLBACK_ACCOUNT_RESULT:
			setData(bundle);
			break;
		case WalletUiController.CALLBACK_TOKEN_RESULT:
			// This branch reads from bundle without a null check, so the controller must pass a
			// bundle for this code.
			String token = bundle.getString("withdraw_taobao_token");
			backToGetAccountInfo(token);
			break;
		default:
			break;
		}
		return 0;
	}
}
