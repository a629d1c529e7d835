/*
 * Sends a signed POST request on a background task and reports either a parsed response or a
 * failure to a BlockCallback. sendRequest first fills in a missing province or city from
 * AddressUtils. It then calls openPostConnection, which writes the body and follows redirects
 * recursively, and the status and body of the final connection decide between onSuccess and
 * onError. The running flag is set when a request is queued and cleared after the callback
 * returns, and isRequesting reports it. redirectCount is an instance field that is reset at the
 * start of each request and shared by the recursive redirect calls.
 */
package com.bririra.mob.c.download;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.block.AddressUtils;
import com.bririra.mob.block.BlockCallback;
import com.bririra.mob.block.BlockRequester;
import com.bririra.mob.block.MediaInfo;
import com.bririra.mob.block.RequestInfo;
import com.bririra.mob.block.ResponseData;
import com.obrivel.mob.net.error.RequestException;
import com.bririra.mob.log.NetworkUtils;
import com.bririra.mob.log.StreamUtils;
import com.bririra.mob.log.TaskExecutor;
import com.bririra.mob.log.UpdaterLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class HttpRequester implements BlockRequester {
    private Context context;
    /**
     * Written on the executor thread and read through isRequesting from other threads, hence
     * volatile.
     */
    private volatile boolean running;

    /**
     * Counts the redirects followed in the current request; it is reset to 0 before the first
     * connection and checked in openPostConnection.
     */
    private int redirectCount;

    public HttpRequester(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void sendRequest(final String url, final RequestInfo requestInfo, final BlockCallback callback) {
        // Set before the task is queued, so isRequesting already returns true while the task is
        // still waiting in the executor.
        running = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String city = requestInfo.getCity();
                String province = requestInfo.getProvince();
                // The lookup runs only when either field is empty; both fields are then replaced
                // together, and only when exactly two values come back, index 0 being the province
                // and index 1 the city.
                if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
                    String[] address = AddressUtils.requestAddress(context);
                    if (address != null && address.length == 2) {
                        requestInfo.setProvince(address[0]);
                        requestInfo.setCity(address[1]);
                        UpdaterLog.logDebug("supplement address: province:" + address[0] + "-city:" + address[1]);
                    }
                }
                HttpURLConnection conn = null;
                boolean success = false;
                ResponseData response = null;
                Throwable error = null;
                // Stays -1 when an exception is thrown before a status is read, so onError
                // receives -1 for connection and timeout failures.
                int errorCode = -1;
                String json = null;
                try {
                    redirectCount = 0;
                    conn = openPostConnection(url, requestInfo.toSignedParam());
                    errorCode = conn.getResponseCode();
                    // A status other than 200, for example 404, leaves success false and error
                    // null, so the callback gets onError(404, null).
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        json = StreamUtils.readStreamToString(conn.getInputStream());
                        // An empty body and a body that ResponseData.parse turns into null both
                        // end as a RequestException with success false.
                        if (TextUtils.isEmpty(json)) {
                            success = false;
                            error = new RequestException("");
                        } else {
                            response = ResponseData.parse(json);
                            if (response == null) {
                                success = false;
                                error = new RequestException("");
                            } else {
                                success = true;
                            }
                        }
                        UpdaterLog.logDebug("response json:" + json);
                    }
                } catch (Exception e) {
                    success = false;
                    error = e;
                    if (url.matches("")) {
                        error = new RequestException("", error);
                    }
                } finally {
                    // Runs on every path, including exceptions; the body has already been read
                    // into json by this point.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Both callbacks run on the executor thread, not on the thread that called
                // sendRequest.
                if (success) {
                    callback.onSuccess(response, MediaInfo.from(requestInfo));
                } else {
                    callback.onError(errorCode, error);
                }
                running = false;
            }
        });
    }

    @Override
    public synchronized boolean isRequesting() {
        return running;
    }

    /**
     * Returns the first connection whose status is not a redirect, calling itself once for each
     * Location that is followed.
     */
    private HttpURLConnection openPostConnection(String url, String body) throws IOException {
        PrintWriter printWriter = null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // The connection may already follow some redirects itself; any redirect status that
            // still comes back is handled manually below.
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.addRequestProperty("Connection", "keep-alive");
            // A 10-second connect or read timeout throws an IOException, which sendRequest reports
            // through onError with code -1.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            // Redirect hops pass a null body, so those requests send no payload.
            if (!TextUtils.isEmpty(body)) {
                printWriter = new PrintWriter(urlConnection.getOutputStream());
                printWriter.write(body);
                printWriter.flush();
            }

            // Reading the status sends the request; when sendRequest calls getResponseCode again
            // on the returned connection, it gets the same stored status.
            int responseCode = urlConnection.getResponseCode();
            UpdaterLog.logDebug("responseCode:" + responseCode);

            String nextLocation = urlConnection.getHeaderField("Location");

            if (!NetworkUtils.isRedirectCode(responseCode)) {
                return urlConnection;
            }

            // Pre-increment: the tenth redirect status throws, so at most nine Location hops are
            // followed (counts 1 to 9 pass, 10 fails).
            if (++redirectCount >= 10) {
                throw new RequestException("");
            }

            if (nextLocation == null) {
                String format = String.format(
                        Locale.ENGLISH,
                        "receive %d (redirect) but the location is null with response [%s]",
                        responseCode, urlConnection.getHeaderFields());
                throw new RequestException(format);
            }
            return openPostConnection(nextLocation, null);
        } finally {
            // Closes the writer on every path, including when a later hop throws.
            StreamUtils.closeQuietly(printWriter);
        }
    }
}
