/*
 * Common payment fields plus one boolean flag.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * Adds only the Kubi flag to the common payment fields: when set, the exchange is asked in Kubi
 * rather than in money and charge type.
 */
public class ExchangeRequestParams extends BasePayRequestParams {
	/**
	 * False unless setKubi(true) is called.
	 */
	private boolean kubi;

	public boolean isKubi() {
		return kubi;
	}

	public void setKubi(boolean kubi) {
		this.kubi = kubi;
	}
}
