/*
 * Mobile phone card payment parameters. Besides the shared base fields, it adds a directCharge
 * flag and the card's type, id and password, all held as plain fields.
 */
package com.fenrelia.platform.core.api.entity;

public class MobilePayRequestParams extends BasePayRequestParams {
	private int directCharge;
	private String phoneCardType;
	private String phoneCardId;
	private String phoneCardPwd;

	public int getDirectCharge() {
		return directCharge;
	}

	public void setDirectCharge(int directCharge) {
		this.directCharge = directCharge;
	}

	public String getPhoneCardType() {
		return phoneCardType;
	}

	public void setPhoneCardType(String phoneCardType) {
		this.phoneCardType = phoneCardType;
	}

	public String getPhoneCardId() {
		return phoneCardId;
	}

	public void setPhoneCardId(String phoneCardId) {
		this.phoneCardId = phoneCardId;
	}

	public String getPhoneCardPwd() {
		return phoneCardPwd;
	}

	public void setPhoneCardPwd(String phoneCardPwd) {
		this.phoneCardPwd = phoneCardPwd;
	}

}
