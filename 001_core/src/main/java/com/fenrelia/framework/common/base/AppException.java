/*
 * Carries the kind of a failed request as one of the TYPE_* codes, so callers can tell a network
 * fault, a timeout and a bad status apart without inspecting the cause.
 */
package com.fenrelia.framework.common.base;

/**
 * A failed HTTP request. getType() tells what went wrong.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 4728013565218405917L;

	/** The connection or the transfer failed. */
	public static final int TYPE_NETWORK = 1;

	/** Connecting or reading timed out. */
	public static final int TYPE_TIMEOUT = 2;

	/** The server answered with a status other than 200. */
	public static final int TYPE_HTTP_STATUS = 3;

	/**
	 * Set once in the constructor; KGHttpClient always passes one of the TYPE_* values.
	 */
	private final int type;

	public AppException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	/**
	 * 错误类型，见TYPE_*
	 */
	public int getType() {
		return type;
	}
}
