/*
 * A plain holder of four strings, filled and read through getters and setters with no conversion.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * One row of the charge history. Every value is kept as the text the server sent.
 */
public class PayRecord {
	private String payType;
	/**
	 * Text, so an amount keeps the server's format; parse it before doing arithmetic.
	 */
	private String money;
	private String payOption;
	/**
	 * Kept as sent; no time parsing happens here.
	 */
	private String payTime;

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPayOption() {
		return payOption;
	}

	public void setPayOption(String payOption) {
		this.payOption = payOption;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
}
