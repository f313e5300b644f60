/*
 * Holds the status code, response headers and cookies that fullResult copies out of a response as
 * name/value pairs.
 */
package com.fendabex.comlib.net.http;

import com.fendabex.frame.NameValueP;

public class Result {

	private NameValueP[] cookies;
	private NameValueP[] headers;

	/**
	 * 0 when fullResult had no response to read.
	 */
	private int statusCode;

	public NameValueP[] getCookies() {
		return cookies;
	}

	public void setCookies(NameValueP[] cookies) {
		this.cookies = cookies;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public NameValueP[] getHeaders() {
		return headers;
	}

	public void setHeaders(NameValueP[] headers) {
		this.headers = headers;
	}

}
