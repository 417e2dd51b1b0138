/*
 * Payment configuration: pay type, state, pay and coin range lists of PayRange, and an array of
 * amounts. The plain accessors store and return the given references, and isUnlimitedPay turns the
 * special pay type into a flag.
 */
package com.zenlanor.sdk.pay;

import java.util.ArrayList;

public class PaySettings {

	private int payType; // paytype=99999无限支付模式
	private int state;
	private ArrayList<PayRange> payRangeInfos;
	private ArrayList<PayRange> coinRangeInfos;
	private int[] moneys;

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<PayRange> getPayRangeInfos() {
		return payRangeInfos;
	}

	public void setPayRangeInfos(ArrayList<PayRange> payRangeInfos) {
		this.payRangeInfos = payRangeInfos;
	}

	public ArrayList<PayRange> getCoinRangeInfos() {
		return coinRangeInfos;
	}

	public void setCoinRangeInfos(ArrayList<PayRange> coinRangeInfos) {
		this.coinRangeInfos = coinRangeInfos;
	}

	public int[] getMoneys() {
		return moneys;
	}

	public void setMoneys(int[] moneys) {
		this.moneys = moneys;
	}

	/**
	 * Returns an int rather than a boolean: 1 only when payType is 99999, and 0 otherwise,
	 * including for the default 0 before setPayType is called.
	 */
	public int isUnlimitedPay() {
		return payType == 99999 ? 1 : 0;
	}
}
