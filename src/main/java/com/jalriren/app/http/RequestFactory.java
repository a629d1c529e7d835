package com.jalriren.app.http;

import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Makes the app's requests; one OkHttp client for all; cancels by tag the calls whose answer is still to come.
 */
public class RequestFactory {

	private static RequestFactory instance;

	private final OkHttpClient client;
	private final Set<Call> calls = new HashSet<>();

	private RequestFactory() {
		client = new OkHttpClient.Builder().cache(new Cache(HttpConfig.CACHE_DIR, HttpConfig.CACHE_SIZE)).build();
	}

	public static synchronized RequestFactory getInstance() {
		if (instance == null) {
			instance = new RequestFactory();
		}
		return instance;
	}

	public static HttpRequest createPostRequest() {
		return new PostRequest();
	}

	public OkHttpClient getClient() {
		return client;
	}

	public void addCall(Call call) {
		synchronized (calls) {
			calls.add(call);
		}
	}

	public void removeCall(Call call) {
		synchronized (calls) {
			calls.remove(call);
		}
	}

	/** Cancels every unanswered request tagged with tag: none of their callbacks is called afterwards. */
	public void cancelRequests(Object tag) {
		ArrayList<Call> cancelled = new ArrayList<>();
		synchronized (calls) {
			for (Call call : calls) {
				if (tag.equals(call.request().tag())) {
					cancelled.add(call);
				}
			}
			calls.removeAll(cancelled);
		}
		for (Call call : cancelled) {
			call.cancel();
		}
	}
}
