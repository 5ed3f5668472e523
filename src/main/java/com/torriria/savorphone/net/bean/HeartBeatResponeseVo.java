/*
 * Heartbeat response that extends BaseResponse with one int, currcycletime, which is read and
 * written through its accessor pair.
 */
package com.torriria.savorphone.net.bean;

public class HeartBeatResponeseVo extends BaseResponse {

    private static final long serialVersionUID = 4335752996695755914L;
    private int currcycletime;

    public int getCurrcycletime() {
        return currcycletime;
    }

    public void setCurrcycletime(int currcycletime) {
        this.currcycletime = currcycletime;
    }
}
