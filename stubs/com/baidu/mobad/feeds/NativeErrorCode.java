// Stand-in for the Baidu mob ads SDK's NativeErrorCode: why a feed ad load failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode { LOAD_AD_FAILED }
