/*
 * Parses the wallet query response. parseHeader from the base class reads the header and sets
 * errorCode and errorMessage. Any code other than 1 throws ServerException before the body is
 * read; otherwise the fields of the "wallet" object are copied into strings, with "balance"
 * exposed as getWalletCash. getErrorDesc maps known error codes to localized messages.
 */
package com.autonavi.map.wallet.net.response;

import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.aos.response.AbstractAOSResponser;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

import org.json.JSONObject;

public class AosWalletParser extends AbstractAOSResponser {
	
	private String mWalletCash;
	private String mAvailable, mCashouting, mChecking, mFailure, mFreeze, mSuccess, mTotal, mWords;
	
	public String getWalletCash() {
		return mWalletCash;
	}

	public String getAvailable() {
		return mAvailable;
	}

	public String getCashouting() {
		return mCashouting;
	}

	public String getChecking() {
		return mChecking;
	}

	public String getFailure() {
		return mFailure;
	}

	public String getFreeze() {
		return mFreeze;
	}

	public String getSuccess() {
		return mSuccess;
	}

	public String getTotal() {
		return mTotal;
	}

	public String getWords() {
		return mWords;
	}

	@Override
	public void parser(byte[] data) {
		JSONObject jo = super.parseHeader(data);
		// Code 1 is the only one treated as success; all other codes throw ServerException with
		// the header's message.
		if (errorCode != 1) {
			throw new ServerException(errorCode, errorMessage);
		}
		parse(jo);
	}
	
	private boolean parse(JSONObject jo) {
		// If "wallet" is absent, every field stays null. If it is present, optString gives an
		// empty string for each missing key.
		JSONObject wallet = jo.optJSONObject("wallet");
		if(wallet != null) {
			mWalletCash = wallet.optString("balance");
			mAvailable = wallet.optString("available");
			mCashouting = wallet.optString("cashouting");
			mChecking = wallet.optString("checking");
			mFailure = wallet.optString("failure");
			mFreeze = wallet.optString("freeze");
			mSuccess = wallet.optString("success");
			mTotal = wallet.optString("total");
			mWords = wallet.optString("words");
		}
		// Always returns true, and parser ignores the result.
		return true;
	}
	
	public String getErrorDesc() {
		return getErrorDesc(errorCode);
	}
	
	@Override
	public String getErrorDesc(int return_code) {
		// Codes 0, 3, 4 and 5 share the query-failure text, while 14, 24 and 59 each have their
		// own. Any other code leaves errorMessage as the header set it, and a matched code
		// overwrites that field.
		switch (return_code) {
		case 0:
			errorMessage = ResUtil.getString(R.string.query_fail);
			break;

		case 3:
			errorMessage = ResUtil.getString(R.string.query_fail);
			break;

		case 4:
			errorMessage = ResUtil.getString(R.string.query_fail);
			break;

		case 5:
			errorMessage = ResUtil.getString(R.string.query_fail);
			break;

		case 14:
			errorMessage = ResUtil.getString(R.string.wallet_relogin);
			break;

		case 24:
			errorMessage = ResUtil.getString(R.string.taobao_relogin);
			break;

		case 59:
			errorMessage = ResUtil.getString(R.string.exception_wallet_taobao_unbind);
			break;

		default:
			break;
		}

		return errorMessage;
	}
	
}
