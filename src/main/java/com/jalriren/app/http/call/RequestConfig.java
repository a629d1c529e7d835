package com.jalriren.app.http.call;

import android.os.Handler;
import android.os.Looper;

import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.UserCancelException;
import com.jalriren.app.http.callback.DownloadCallback;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request: timeouts, then execute(callback) runs it in the background and answers on the main thread.
 */
public class RequestConfig {

	/** Codes for failures that carry no server reply (callers treat codes above 9 as "network error"). */
	private static final int CODE_NETWORK_ERROR = 10;
	private static final int CODE_PARSE_ERROR = 11;

	private final HttpRequest request;
	private long connectTimeout;
	private long readTimeout;
	private long writeTimeout;

	public RequestConfig(HttpRequest request) {
		this.request = request;
	}

	public RequestConfig setConnectTimeout(long millis) {
		connectTimeout = millis;
		return this;
	}

	public RequestConfig setReadTimeout(long millis) {
		readTimeout = millis;
		return this;
	}

	public RequestConfig setWriteTimeout(long millis) {
		writeTimeout = millis;
		return this;
	}

	private Call newCall() {
		OkHttpClient client = RequestFactory.getInstance().getClient();
		if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
			OkHttpClient.Builder builder = client.newBuilder();
			if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
			if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
			if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
			client = builder.build();
		}
		Call call = client.newCall(request.createRequest());
		RequestFactory.getInstance().addCall(call);
		return call;
	}

	/** Runs r on the main thread unless the call was cancelled meanwhile. */
	private static void deliver(final Call call, final Runnable r, final boolean last) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (last) RequestFactory.getInstance().removeCall(call);
				if (!call.isCanceled()) r.run();
			}
		});
	}

	public void execute(final ResponseCallback callback) {
		newCall().enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				answer(call, new JSONObject(), CODE_NETWORK_ERROR, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) {
				String text;
				try (ResponseBody body = response.body()) {
					text = body != null ? body.string() : "";
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(text);
				} catch (JSONException e) {
					if (response.isSuccessful()) {
						answer(call, new JSONObject(), CODE_PARSE_ERROR, String.valueOf(e.getMessage()));
					} else {
						answer(call, new JSONObject(), response.code(), response.message());
					}
					return;
				}
				if (!response.isSuccessful()) {
					answer(call, json, response.code(), json.optString("content", response.message()));
					return;
				}
				// "status" is the code when it is a number ("OK" of outside services and no status count as 0)
				int code = 0;
				Object status = json.opt("status");
				if (status instanceof Number) {
					code = ((Number) status).intValue();
				} else if (status instanceof String && ((String) status).matches("-?\\d{1,9}")) {
					code = Integer.parseInt((String) status);
				}
				Object content = json.opt("content");
				answer(call, json, code, content instanceof String ? (String) content : "");
			}

			private void answer(Call call, final JSONObject json, final int code, final String msg) {
				deliver(call, new Runnable() {
					@Override
					public void run() {
						callback.onResponse(json, code, msg);
					}
				}, true);
			}
		});
	}

	public void execute(final DownloadCallback callback) {
		newCall().enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				deliver(call, new Runnable() {
					@Override
					public void run() {
						callback.onError(call, e);
					}
				}, true);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				final File file = new File(callback.getDestDir(), callback.getFileName());
				try (ResponseBody body = response.body()) {
					if (!response.isSuccessful() || body == null) {
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) dir.mkdirs();
					final long total = body.contentLength();
					long done = 0;
					int percent = -1;
					byte[] buffer = new byte[8192];
					try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
						int n;
						while ((n = in.read(buffer)) != -1) {
							if (call.isCanceled()) throw new UserCancelException();
							out.write(buffer, 0, n);
							done += n;
							if (total > 0 && (int) (done * 100 / total) != percent) {
								percent = (int) (done * 100 / total);
								final float progress = done * 1f / total;
								deliver(call, new Runnable() {
									@Override
									public void run() {
										callback.onProgress(progress, total);
									}
								}, false);
							}
						}
					}
				} catch (UserCancelException e) {
					file.delete();
					RequestFactory.getInstance().removeCall(call);
					return;
				} catch (IOException e) {
					file.delete();
					onFailure(call, e);
					return;
				}
				deliver(call, new Runnable() {
					@Override
					public void run() {
						callback.onResponse(file);
					}
				}, true);
			}
		});
	}
}
