/*
 * Withdraw record whose strings start null and whose status starts at zero.
 */
package com.autonavi.map.wallet.model;

public class WalletWithdrawEntity {
	public String amount = null;
	public String username = null;
	public String alipay_account = null;
	public int status = 0;
}
