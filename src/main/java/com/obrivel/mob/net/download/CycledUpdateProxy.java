/*
 * Sends a request to a chosen host and, on failures that suggest the host is unusable, resends it
 * to the next backup host before passing the final outcome to the caller. sendRequest stores the
 * config and callback, builds the list of hosts still to try and passes itself as the callback to
 * the wrapped HttpRequester. Every result therefore comes back through onError or onSuccess. The
 * host list, config and callback are fields, so a new sendRequest replaces those of any earlier
 * one.
 */
package com.obrivel.mob.net.download;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.block.BlockCallback;
import com.bririra.mob.block.MediaInfo;
import com.bririra.mob.block.RequestInfo;
import com.bririra.mob.block.BlockRequester;
import com.bririra.mob.block.ResponseData;
import com.bririra.mob.c.download.HttpRequester;
import com.obrivel.mob.config.Constants;
import com.obrivel.mob.net.error.RequestException;
import com.bririra.mob.log.NetworkUtils;
import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.log.PrefsUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CycledUpdateProxy implements BlockCallback, BlockRequester {
    private Context context;
    private BlockCallback callback;

    private BlockRequester client;
    /**
     * Hosts not yet tried; each fallback removes the head, and an empty list ends the fallback.
     */
    private List<String> urls;
    private RequestInfo config;

    public CycledUpdateProxy(Context context) {
        this.context = context;
        client = new HttpRequester(context);
    }

    /**
     * 判断请求是否无效
     *
     * @param responseCode 返回的响应码
     * @param throwable    异常
     */
    private boolean isInvalidRequest(int responseCode, Throwable throwable) {
        UpdaterLog.logDebugThrowable("isInvalidRequest: responseCode:" + responseCode, throwable);
        // 404s, redirects, unknown hosts, timeouts and RequestException count as an unusable host;
        // any other failure goes straight to the caller.
        boolean nullRequests = responseCode == 404 || NetworkUtils.isRedirectCode(responseCode) || throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException || throwable instanceof RequestException;
        return nullRequests;
    }

    /**
     * 回调请求失败
     *
     * @param responseCode 响应码
     * @param cause        异常原因 cause is nullable
     */
    @Override
    public void onError(int responseCode, Throwable cause) {
        // Example with backup hosts A and B and no saved address: urls starts as [B], so the first
        // failure resends to B plus the path, and the next failure finds the list empty and
        // reaches callback.
        if (isInvalidRequest(responseCode, cause) && !(urls == null || urls.isEmpty())) {
            String url = urls.remove(0).concat("/pluginweb/facademanage/getPluginList.action");
            UpdaterLog.logDebug("CycledUpdateProxy onFailure: so use next url: " + url);
            client.sendRequest(url, config, this);
        } else {
            if (callback != null) {
                callback.onError(responseCode, cause);
            }
        }
    }

    /**
     * 回调请求成功
     *
     * @param body      响应内容
     * @param mediaInfo 响应类型
     */
    @Override
    public void onSuccess(ResponseData body, MediaInfo mediaInfo) {
        if (callback != null) {
            callback.onSuccess(body, mediaInfo);
        }
    }

    /**
     * 获取config
     *
     * @param url      请求路径
     * @param config   请求配置
     * @param callback 回调类
     */
    @Override
    public void sendRequest(String url, RequestInfo config, BlockCallback callback) {
        this.config = config;
        this.callback = callback;
        String[] backupHosts = Constants.BackupHosts.backupHosts;
        urls = new ArrayList<>(Arrays.asList(backupHosts));
        // A saved address replaces the given url and leaves the whole backup list for fallback;
        // without one, the first backup host is dropped from the list.
        String requestUrl = PrefsUtils.getString2(context, "ipAddress");

        if (TextUtils.isEmpty(requestUrl)) {
            urls.remove(0);
        } else {
            if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://")) {
                requestUrl = requestUrl.concat("/pluginweb/facademanage/getPluginList.action");
            } else {
                requestUrl = "http://".concat(requestUrl).concat("/pluginweb/facademanage/getPluginList.action");
            }
            url = requestUrl;
        }
        client.sendRequest(url, config, this);
    }

    /**
     * client 是否正在运行
     */
    @Override
    public boolean isRequesting() {
        return client.isRequesting();
    }

}
