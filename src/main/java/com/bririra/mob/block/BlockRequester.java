package com.bririra.mob.block;

public interface BlockRequester {
    void sendRequest(String url, RequestInfo requestInfo, BlockCallback callback);

    boolean isRequesting();
}
