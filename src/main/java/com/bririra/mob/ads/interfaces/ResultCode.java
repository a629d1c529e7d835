/*
 * String result codes for ad callbacks: 100 to 107 name request or setup failures, 200 marks
 * success and 300 marks a request with no fill.
 */
package com.bririra.mob.ads.interfaces;

/**
 * The codes are Strings, not ints, so compare them with equals rather than ==. Because the numeric
 * groups have no type of their own, any String can be passed where a code is expected.
 */
public class ResultCode {
    /**
     * 请求失败
     */
    public final static String RESULT_CODE_REQUEST_ERROR = "100";
    /**
     * 创建广告实例超时
     */
    public final static String RESULT_CODE_CREATE_AD_INSTANCE_TIMEOUT = "101";

    /**
     * 创建广告实例失败
     */

    public final static String RESULT_CODE_CREATE_AD_INSTANCE_FAILURE = "102";
    /**
     * 媒体ID为空
     */
    public final static String RESULT_CODE_APP_ID_IS_EMPTY = "103";

    /**
     * 广告位ID为空
     */
    public final static String RESULT_CODE_POSITION_ID_IS_EMPTY = "104";

    /**
     * 请求为空
     */
    public final static String RESULT_CODE_REQUEST_IS_NULL = "105";

    /**
     * ViewGroup is null
     */
    public final static String RESULT_CODE_VIEW_GROUP_IS_NULL ="106";


    /**
     * Context not Activity
     */
    public final static String RESULT_CODE_CONTEXT_NOT_ACTIVITY ="107";


    /**
     * 请求成功
     */
    public final static String RESULT_CODE_OK = "200";
    /**
     * 请求无填充
     */
    public final static String RESULT_CODE_NO_AD = "300";
}
