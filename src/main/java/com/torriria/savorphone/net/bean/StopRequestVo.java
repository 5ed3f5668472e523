/*
 * JSON body of the "stop" command that ExitTvService fills with "stop", the stored session id and
 * reason 1. Field names are the JSON keys.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class StopRequestVo implements Serializable {

    private static final long serialVersionUID = 7412209631527108843L;
    private String function;
    private int sessionid;
    private int reason;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
