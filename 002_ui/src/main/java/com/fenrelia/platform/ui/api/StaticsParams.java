/*
 * Holds a statistics type id; TYPE_LOGIN is the only type constant defined here.
 */
package com.fenrelia.platform.ui.api;

public class StaticsParams {

	public static final int TYPE_LOGIN = 1;//登陆数据上传
	
	private int staticsTypeId;

	public int getStaticsTypeId() {
		return staticsTypeId;
	}
	public void setStaticsTypeId(int staticsTypeId) {
		this.staticsTypeId = staticsTypeId;
	}
}
