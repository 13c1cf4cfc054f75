/*
 * UnionPay payment parameters: the base fields plus a directCharge flag and a card type string.
 */
package com.fenrelia.platform.core.api.entity;

public class UnionPayRequestParams extends BasePayRequestParams {
	/**
	 * Declares its own serialVersionUID, separate from the base class one.
	 */
	private static final long serialVersionUID = -4810381363465351204L;
	private int directCharge;
	private String cardtype;

	public int getDirectCharge() {
		return directCharge;
	}

	public void setDirectCharge(int directCharge) {
		this.directCharge = directCharge;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

}
