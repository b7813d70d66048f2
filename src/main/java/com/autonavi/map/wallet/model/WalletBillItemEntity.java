/*
 * Public mutable holder of one bill row's display strings.
 */
package com.autonavi.map.wallet.model;

public class WalletBillItemEntity{
	public String time;
	public String money;
	public String source;
	public String status;

	public String month;

	public String iconUrl;
}
