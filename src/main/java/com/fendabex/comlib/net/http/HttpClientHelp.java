/*
 * Lazily builds one OkHttp client and returns that same instance to every caller.
 */
package com.fendabex.comlib.net.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHelp {

	private static OkHttpClient client;

	/**
	 * The one OkHttp client that every request and download shares, with OkHttpDownload's
	 * timeouts.
	 */
	public static synchronized OkHttpClient getHttpClient() {
		// The method is synchronized so two threads can't both create a client; the timeouts are
		// set only once, when the client is created.
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(OkHttpDownload.DEFAULT_CONNECT_TIMEOUT_MILLIS,
					TimeUnit.MILLISECONDS);
			client.setReadTimeout(OkHttpDownload.DEFAULT_READ_TIMEOUT_MILLIS,
					TimeUnit.MILLISECONDS);
			client.setWriteTimeout(OkHttpDownload.DEFAULT_WRITE_TIMEOUT_MILLIS,
					TimeUnit.MILLISECONDS);
		}
		return client;
	}
}
