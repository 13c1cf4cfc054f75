/*
 * A payment request that also carries the payer's credential; ServerFlowTest pays with the default
 * source and an empty password.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * Adds the Kubi payer's credential to the common payment fields. Source 0 means password is the
 * account password; any other source means it is an SSO token issued to kugouTokenAppId.
 */
public class KubiPayRequestParams extends BasePayRequestParams {
	private String password;
	/**
	 * Defaults to 0, so without a call to setSource the password is read as the account password.
	 */
	private int source;
	private long kugouTokenAppId;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getKugouTokenAppId() {
		return kugouTokenAppId;
	}

	public void setKugouTokenAppId(long kugouTokenAppId) {
		this.kugouTokenAppId = kugouTokenAppId;
	}
}
