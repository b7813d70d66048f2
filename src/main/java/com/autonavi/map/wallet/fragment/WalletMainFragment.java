/*
 * Shows the wallet balance screen. The balance string comes from the fragment arguments and is
 * split into whole and fractional parts for display, and withdrawal is enabled only for a
 * non-empty balance other than "0.00". A withdraw click goes through WalletUiController, which
 * answers through callback: an account result opens WalletWithdrawFragment, and a login result
 * refreshes the balance or closes the screen. Results from child fragments go to onFragmentResult,
 * which either requests the account with a token, resets the display, refetches the balance over
 * the network or closes the screen.
 */
package com.autonavi.map.wallet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.common.Callback;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.WalletNetManager;
import com.autonavi.map.wallet.WalletUiController;
import com.autonavi.map.wallet.net.response.AosWalletParser;
import com.autonavi.user.R;

public class WalletMainFragment extends NodeFragment implements
						View.OnClickListener, 
						WalletUiController.WalletUICallback,
						LocationMode.LocationNone {

	/**
	 * Key under which setData reads the balance string; updateWalletInfo writes the fetched
	 * balance under the same key so both paths share setData.
	 */
	public static final String KEY_CASH_INFO = "AVAILABLE";
	public NodeFragment fragment;
	
	private WalletUiController mWalletUiController;
	private TextView cash;
	private TextView cashFen;
	private View detail;
	private TextView ban;
	private Button withdraw;
	
	public WalletMainFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the anonymous network callback in updateWalletInfo can pass this fragment to
		// WalletNetManager.getWalletInfo.
		fragment = this;
		return inflater.inflate(R.layout.wallet_cash_dlg, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The controller is created before the views are wired, because onClick and
		// onFragmentResult call it.
		mWalletUiController = new WalletUiController(this);
		initView(view);
		initData();
	}

	private void initView(View rootView) {
		rootView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.title_text_name)).setText(R.string.wallet_mine);
	    ((ImageButton)rootView.findViewById(R.id.title_btn_left)).setOnClickListener(this);
	    
	    cash = (TextView) rootView.findViewById(R.id.cash);
		cashFen = (TextView) rootView.findViewById(R.id.cash_fen);
		withdraw = (Button) rootView.findViewById(R.id.withdraw);
		withdraw.setOnClickListener(this);
		ban = (TextView) rootView.findViewById(R.id.ban);
		// Withdraw is always shown and the ban label always hidden; setData only toggles whether
		// withdraw is enabled.
		withdraw.setVisibility(View.VISIBLE);
		ban.setVisibility(View.GONE);
		
		detail = rootView.findViewById(R.id.cash_detail);
		detail.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen and consumes the key; every other key goes to the base class.
			finishFragment();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	private void initData() {
		NodeFragmentBundle extraData = getNodeFragmentArguments();
		setData(extraData);
	}
	
	private void setData(NodeFragmentBundle extraData) {
		String walletCashString = null;
		if (extraData!=null) {
			walletCashString = (String) extraData.getObject(KEY_CASH_INFO);
		}

		// The balance is split at the dot into whole and fractional parts; "12.50" shows "12" and
		// ".50", and "12" without a dot shows ".00". A missing or empty balance shows 0 and .00.
		if (!TextUtils.isEmpty(walletCashString)) {
			// split takes a regex, so the dot is escaped. "12.5" shows "12" and ".5", because the
			// fraction is not padded.
			String[] infoarray = walletCashString.split("\\.");
			cash.setText(infoarray[0]);
			cashFen.setText(infoarray.length > 1 ? "." + infoarray[1] : ".00");
		}
		else {
			cash.setText("0");
			cashFen.setText(".00");
		}
		
		// The check compares text, so only the exact string "0.00" disables withdraw; "0" or "0.0"
		// still enable it.
		if (!TextUtils.isEmpty(walletCashString) && !walletCashString.equals("0.00")) {
			withdraw.setEnabled(true);
		}
		else {
			withdraw.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_btn_left) {
			finishFragment();
		} else if (v.equals(withdraw)) {
			// The controller receives this fragment, which implements WalletUICallback.
			mWalletUiController.getReadyForWithdraw(WalletMainFragment.this);
		} else if (v.equals(detail)) {
			startFragmentForResult(WalletDetailFragment.class, WalletUiController.REQUEST_FROM_WALLET_MAIN);
		}
	}

	@Override
	public int callback(NodeFragmentBundle bundle ,int type) {
		switch (type) {
		case WalletUiController.CALLBACK_LOGIN_RESULT:
			handleLoginResult(bundle);
			break;
		case WalletUiController.CALLBACK_ACCOUNT_RESULT:
			startFragmentForResult(WalletWithdrawFragment.class, bundle, WalletUiController.REQUEST_FROM_WALLET_MAIN);
			break;
		default:
			break;
		}
		// Returns 0 for every type.
		return 0;
	}
	
	private void handleLoginResult(NodeFragmentBundle bundle) {
		if (bundle!=null) {
			// A true flag refetches the balance and false closes the screen. A null bundle does
			// nothing.
			boolean logined = bundle.getBoolean("withdraw_account_not_login");
			if (logined) {
				updateWalletInfo();
			}
			else {
				finishFragment();
			}
		}
	}
	
	private void updateWalletInfo() {
		// The error handler is empty, so a failed fetch leaves the current display unchanged.
		WalletNetManager.getWalletInfo(new AosWalletParser(), new Callback<AosWalletParser>() {

			@Override
			public void error(Throwable ex, boolean isCallbackError) {

			}

			@Override
			public void callback(AosWalletParser responser) {
				NodeFragmentBundle bundle = new NodeFragmentBundle();
				bundle.putString(KEY_CASH_INFO, responser.getWalletCash());
				setData(bundle);
			}

		}, fragment);
	}

	@Override
	public void onFragmentResult(Class<? extends NodeFragment> fragmentClass,
			int requestCode, ResultType resultType, NodeFragmentBundle extraData) {
		super.onFragmentResult(fragmentClass, requestCode, resultType, extraData);
		if (extraData!=null) {
			boolean withdraw_account_done = extraData.getBoolean("withdraw_account_done",false);
			boolean withdraw_account_not_login = extraData.getBoolean("withdraw_account_not_login");
			String token = extraData.getString("withdraw_taobao_token");
			// The checks run in order: a token wins over the done flag, and the done flag wins
			// over not-login. A bundle with none of them closes the screen, while a null bundle
			// leaves it open.
			if (!TextUtils.isEmpty(token)) {
				mWalletUiController.getAccount(token, this, true);
			}
			else if (withdraw_account_done) {
				// Passing null shows 0 and .00 and disables withdraw without fetching the balance
				// again.
				setData(null);
			}
			else if (withdraw_account_not_login) {
				updateWalletInfo();
			}
			else {
				finishFragment();
			}
		}
	}
}
