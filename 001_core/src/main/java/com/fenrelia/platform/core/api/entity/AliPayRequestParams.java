/*
 * Alipay payment parameters: the shared base fields plus a directCharge flag.
 */
package com.fenrelia.platform.core.api.entity;

public class AliPayRequestParams extends BasePayRequestParams {
	private int directCharge;

	public int getDirectCharge() {
		return directCharge;
	}

	public void setDirectCharge(int directCharge) {
		this.directCharge = directCharge;
	}
	
}
