/*
 * Serializable rotate request with an int session id, an int rotatevalue and a function string,
 * each behind a plain getter and setter.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class RotateRequestVo implements Serializable {

    private static final long serialVersionUID = -2141400868147102506L;
    private int sessionid;
    /**
     * No range check is made, so any int is accepted here, and the value stays 0 until it is set.
     */
    private int rotatevalue;
    private String function;

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getRotatevalue() {
        return rotatevalue;
    }

    public void setRotatevalue(int rotatevalue) {
        this.rotatevalue = rotatevalue;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
