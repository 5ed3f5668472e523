/*
 * Serializable heartbeat request carrying a function string, an int session id and an int cycle
 * time, each exposed through a plain getter and setter.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class HeartBeatRequestVo implements Serializable {

    private static final long serialVersionUID = -2260143909097633299L;
    private String function;
    /**
     * Int fields default to 0, so a sessionid or cycletime that is never set is sent as 0.
     */
    private int sessionid;
    private int cycletime;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getCycletime() {
        return cycletime;
    }

    public void setCycletime(int cycletime) {
        this.cycletime = cycletime;
    }
}
