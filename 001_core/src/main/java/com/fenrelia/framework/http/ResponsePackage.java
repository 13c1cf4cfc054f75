package com.fenrelia.framework.http;

/**
 * Parser of one response: KGHttpClient hands it the body, and the caller then asks it to fill a
 * response object of type T.
 */
public interface ResponsePackage<T> {

	/**
	 * The raw response body, or null when it was empty.
	 */
	void setContext(byte[] data);

	/**
	 * Fills the given response object (a T) from the body.
	 */
	void getResponseData(Object t);
}
