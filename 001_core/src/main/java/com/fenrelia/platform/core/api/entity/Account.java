/*
 * Holds one account name; being Serializable, it can be put into Intents and Bundles.
 */
package com.fenrelia.platform.core.api.entity;

import java.io.Serializable;

/**
 * The single-player game's local account. UserManager keeps it on the SD card as {"account": userName}.
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setUserName is called.
	 */
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
