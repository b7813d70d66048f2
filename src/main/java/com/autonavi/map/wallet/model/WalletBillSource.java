package com.autonavi.map.wallet.model;

/**
 * A source of bill statements (the filter grid of the bill page). Its id is the type number of the
 * statements it gives.
 */
public class WalletBillSource {
	private final String id;
	private final String name;
	private final String iconUrl;

	public WalletBillSource(String id, String name, String iconUrl) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
