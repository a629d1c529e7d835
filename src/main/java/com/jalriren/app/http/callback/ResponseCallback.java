package com.jalriren.app.http.callback;

import org.json.JSONObject;

/**
 * Called on the main thread with the reply's JSON, its code ("status"; 0 = success, HttpConfig.isSuccess)
 * and its message ("content"). Transport, HTTP and parse failures come with codes of 10 and above and an
 * empty JSON object. A cancelled request calls nothing.
 */
public abstract class ResponseCallback<T> {

	public abstract void onResponse(JSONObject json, int code, String msg);
}
