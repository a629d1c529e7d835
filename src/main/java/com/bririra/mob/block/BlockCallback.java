package com.bririra.mob.block;

public interface BlockCallback {
    void onSuccess(ResponseData response, MediaInfo mediaInfo);

    void onError(int code, Throwable cause);
}
