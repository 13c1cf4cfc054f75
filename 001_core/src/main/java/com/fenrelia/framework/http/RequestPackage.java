/*
 * Describes one request for KGHttpClient: its address, a method code, the GET query text, the POST
 * body and the headers.
 */
package com.fenrelia.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * What KGHttpClient sends.
 */
public interface RequestPackage {

	/**
	 * 请求地址
	 */
	String getUrl();

	/**
	 * 1: GET of getUrl() + getGetRequestParams(); 2: POST of getPostRequestEntity().
	 */
	int getRequestType();

	/**
	 * "&k=v&k=v", appended to the URL of a GET; "" for none.
	 */
	String getGetRequestParams();

	/**
	 * Body of a POST, or null.
	 */
	HttpEntity getPostRequestEntity();

	/**
	 * 请求头部
	 */
	Hashtable<String, String> getRequestHeaders();

	/**
	 * KGHttpClient does not read this.
	 */
	Hashtable<String, Object> getSettings();
}
