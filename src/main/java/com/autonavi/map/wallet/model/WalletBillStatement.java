/*
 * Holds one bill statement whose fields are fixed when Builder.build() runs; only month can change
 * afterwards. The Builder collects values through chained setters and passes them all to the
 * private constructor in a single call.
 */
package com.autonavi.map.wallet.model;

import java.util.GregorianCalendar;

public class WalletBillStatement {
	private final GregorianCalendar date;
	private final String actionTime;
	private final int typeNumber;
	private final String typeDescription;
	private final double amount;
	private final int statusNumber;
	private final String statusDescription;

	/**
	 * Not part of Builder: null after build until setMonth is called.
	 */
	private String month;


	/**
	 * Private, so Builder is the only way to create a statement.
	 */
	private WalletBillStatement(GregorianCalendar date,
			String actionDateTime, int typeNumber, String typeDescription,
			double transactionAmount, int statusNumber, String statusDescription) {
		super();
		// The calendar object itself is stored, so later changes to it by the caller show through
		// getDate().
		this.date = date;
		this.actionTime = actionDateTime;
		this.typeNumber = typeNumber;
		this.typeDescription = typeDescription;
		this.amount = transactionAmount;
		this.statusNumber = statusNumber;
		this.statusDescription = statusDescription;
	}

	public GregorianCalendar getDate() {
		return date;
	}

	public String getActionTime() {
		return actionTime;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public double getAmount() {
		return amount;
	}

	public int getStatusNumber() {
		return statusNumber;
	}


	public String getStatusDescription() {
		return statusDescription;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Unset fields reach build() as null, 0 or 0.0; build() can be called again and returns a new
	 * statement from the current values each time.
	 */
	public static class Builder{
		private GregorianCalendar date;
		private String actionTime;
		private int typeNumber;
		private String typeDescription;
		private double amount;
		private int statusNumber;
		private String statusDescription;

		public Builder() {
			super();
		}

		public WalletBillStatement build(){
			return new WalletBillStatement(date, actionTime, typeNumber, typeDescription, amount, statusNumber, statusDescription);
		}

		public Builder setDate(GregorianCalendar date) {
			this.date = date;
			return this;
		}

		public Builder setActionTime(String actionDateTime) {
			this.actionTime = actionDateTime;
			return this;
		}

		public Builder setTypeNumber(int typeNumber) {
			this.typeNumber = typeNumber;
			return this;
		}

		public Builder setTypeDescription(String typeDescription) {
			// A null argument is ignored, so a later null keeps the earlier description instead of
			// clearing it.
			if(null != typeDescription){
				this.typeDescription = typeDescription;
			}
			return this;
		}

		public Builder setAmount(double transactionAmount) {
			this.amount = transactionAmount;
			return this;
		}

		public Builder setStatusNumber(int statusNumber) {
			this.statusNumber = statusNumber;
			return this;
		}

		public Builder setStatusDescription(String statusDescription) {
			// Same as setTypeDescription: null leaves the previous status description in place.
			if(null != statusDescription){
				this.statusDescription = statusDescription;
			}
			return this;
		}


	}

}
