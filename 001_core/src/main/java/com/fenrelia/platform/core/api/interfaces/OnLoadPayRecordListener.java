/*
 * Receives the result of loading the recharge records: an ArrayList of PayRecord, or an error
 * text.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.PayRecord;

import java.util.ArrayList;

/**
 * @说明：获取充值记录回调接口
 */
public interface OnLoadPayRecordListener {

	public void onSuccess(ArrayList<PayRecord> payRecordList);

	public void onFailed(String message);
}
