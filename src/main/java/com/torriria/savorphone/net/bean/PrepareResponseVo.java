/*
 * Answer to "prepare"; PrepareAsyncTask stores sessionid in SavorApplication for later commands.
 */
package com.torriria.savorphone.net.bean;

public class PrepareResponseVo extends BaseResponse {

    private static final long serialVersionUID = 3106853425097740254L;
    private int sessionid;

    public int getSessionid() {
        return sessionid;
    }
}
