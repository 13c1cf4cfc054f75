/*
 * Reports the queried balance as a string, or an error text on failure.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：查询余额回调接口
 * 
 */
public interface OnQueryKubiBalanceListener {

	public void onSuccess(String kubiNumber);

	public void onFailed(String message);
}
