package com.jalriren.app.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.jalriren.app.http.HttpConfig;
import com.jalriren.app.http.ThrowHelper;
import com.jalriren.app.http.call.RequestConfig;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request to the app's API: address, tag (for cancelling) and context; the body comes from the subclass.
 */
public abstract class HttpRequest {

	protected String url;
	protected Object tag;
	protected Context context;

	public HttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	/** Requests with the same tag are cancelled together by RequestFactory.cancelRequests(tag). */
	public HttpRequest setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	/** Without a tag of its own the request is tagged with this context. */
	public HttpRequest setContext(Context context) {
		this.context = context;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag != null ? tag : context;
	}

	public RequestConfig build() {
		if (TextUtils.isEmpty(url)) {
			ThrowHelper.fail("url can not be empty: %s", url);
		}
		return new RequestConfig(this);
	}

	protected abstract RequestBody createBody();

	/** The OkHttp request: placeholder host replaced (HttpConfig), the session headers and the User-Agent. */
	public Request createRequest() {
		Request.Builder builder = new Request.Builder().url(HttpConfig.resolveUrl(url));
		Map<String, String> headers = HttpConfig.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getKey() != null && header.getValue() != null) {
					builder.header(header.getKey(), header.getValue());
				}
			}
		}
		builder.header("User-Agent", HttpConfig.getUserAgent());
		return builder.tag(getTag()).post(createBody()).build();
	}
}
