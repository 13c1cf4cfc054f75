/*
 * Performs one blocking exchange with HttpURLConnection. It builds the URL from a RequestPackage,
 * may move it to another server, sends the headers and any POST body, requires status 200 and
 * reads the whole body into memory. Every failure leaves as an AppException, and the connection is
 * always disconnected.
 */
package com.fenrelia.framework.http;

import com.fenrelia.framework.common.base.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends a RequestPackage and hands the response body to a ResponsePackage. Synchronous: call it
 * off the UI thread.
 */
public class KGHttpClient {

	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 20000;

	/**
	 * Type 1 is a GET of getUrl() + getGetRequestParams(), type 2 a POST of
	 * getPostRequestEntity(). The body goes to response.setContext (null when empty).
	 * 
	 * @throws AppException on any network failure or a status other than 200
	 */
	public static void request(RequestPackage request, ResponsePackage response)
			throws AppException {
		// Any request type other than 2 is sent as a GET.
		boolean post = request.getRequestType() == 2;
		String url = post ? request.getUrl()
				: request.getUrl() + request.getGetRequestParams();
		byte[] body;
		HttpURLConnection conn = null;
		try {
			// toServer runs after the GET parameters are appended, so they are kept when the host
			// is replaced.
			conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			Hashtable<String, String> headers = request.getRequestHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (post) {
				conn.setRequestMethod("POST");
				HttpEntity entity = request.getPostRequestEntity();
				// A POST without an entity is sent with no body and no Content-Type.
				if (entity != null) {
					Header contentType = entity.getContentType();
					if (contentType != null) {
						conn.setRequestProperty("Content-Type", contentType.getValue());
					}
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					try {
						entity.writeTo(out);
					} finally {
						out.close();
					}
				}
			}
			int status = conn.getResponseCode();
			// AppException is not an IOException, so this one passes the catch blocks below
			// unchanged and keeps TYPE_HTTP_STATUS.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new AppException(AppException.TYPE_HTTP_STATUS, "HTTP status " + status
						+ " from " + url, null);
			}
			body = readAll(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			throw new AppException(AppException.TYPE_TIMEOUT, e.toString(), e);
		} catch (IOException e) {
			throw new AppException(AppException.TYPE_NETWORK, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after the body was read, so body is set here; an empty body becomes null.
		response.setContext(body.length > 0 ? body : null);
	}

	/**
	 * When the JVM property "ky.server" is set (e.g. http://127.0.0.1:8590), it replaces the
	 * scheme and host of the URL; otherwise the URL is returned as given.
	 */
	private static String toServer(String url) {
		String server = System.getProperty("ky.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*",
				Matcher.quoteReplacement(server));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until the end of the stream; the finally block closes the
			// stream even when a read fails.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
