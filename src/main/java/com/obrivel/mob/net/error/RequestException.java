/*
 * Unchecked exception for failures during a request; CycledUpdateProxy treats it as a reason to
 * try the next host.
 */
package com.obrivel.mob.net.error;

/**
 * 说明：请求过程异常
 */
public class RequestException extends RuntimeException {

    public RequestException() {
        super();
    }

    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
