/*
 * Gives every parsed response an ok flag that parsers set and callers test before they read other
 * fields.
 */
package com.fenrelia.framework.http;

import java.io.Serializable;

/**
 * Base of parsed server responses. ok is false until a parser sets it.
 */
public class HttpResponse implements Serializable {

	private static final long serialVersionUID = -6318770404327157237L;

	private boolean ok;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
