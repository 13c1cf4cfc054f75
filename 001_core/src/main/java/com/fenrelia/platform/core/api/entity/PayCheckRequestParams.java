/*
 * A check request: the common payment fields plus the order id that a payment call returned, as
 * ServerFlowTest passes it.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * Adds only the id of the order to check to the common payment fields.
 */
public class PayCheckRequestParams extends BasePayRequestParams {
	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
