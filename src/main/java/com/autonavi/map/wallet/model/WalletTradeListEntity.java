/*
 * Plain holder of one trade list row, every field a string left null until assigned.
 */
package com.autonavi.map.wallet.model;

public class WalletTradeListEntity {

	public String type;
	public String type_display;
	public String comment;
	public String action_date;
	public String action_amount;
	public String balance;

}
