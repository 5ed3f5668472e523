/*
 * Request status codes and a lookup from status to tip text.
 */
package com.torriria.savorphone.net;

/**
 * @title:自定义状态码
 */
public class SavorStatus {

    //请求成功
    public static final int STATUS_SUCCESS = 1001;

    //请求失败(包括超时,请求没数据...)
    public static final int STATUS_TIMEOUT = 1002;

    //参数错误
    public static final int STATUS_PARAMETER_ERROR = 1003;

    //没更多数据
    public static final int STATUS_NO_MORE = 1004;



    /**
     * The switch has only a default branch, so every status, including the four codes above,
     * yields the same network-error text.
     */
    public static String parseResult(int status){
        String tips = "网络异常";
        switch (status){
            default:
                break;
        }

        return  tips;
    }

}
