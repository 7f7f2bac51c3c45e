package com.example.testaplayerandroidsdk;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Sends the app's HTTP requests through one AsyncHttpClient.
 */
public class HttpService {

	private AsyncHttpClient mClient = new AsyncHttpClient();

	public void get(String url, AsyncHttpResponseHandler handler) {
		mClient.get(url, handler);
	}
}
