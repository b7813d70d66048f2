/*
 * Account lookup data; result starts null while certified starts false.
 */
package com.autonavi.map.wallet.model;

public class WalletGetAccountEntity {
	public String alipay_name = null;
	public Boolean result = null;
	public String alipay_account = null;
	public Boolean certified = false;

}
