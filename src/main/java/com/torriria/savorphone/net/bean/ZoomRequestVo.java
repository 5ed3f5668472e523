/*
 * Serializable zoom request carrying a session id, an absolute zoom and a relative zoom as ints,
 * plus a function string, each with a plain getter and setter.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class ZoomRequestVo implements Serializable {

    private static final long serialVersionUID = 7701559145627701323L;
    private int sessionid;
    /**
     * The absolute and relative zoom values are stored independently and both default to 0.
     * Nothing here checks which one applies or limits either value.
     */
    private int absolutezoom;
    private int relativezoom;
    private String function;

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getAbsolutezoom() {
        return absolutezoom;
    }

    public void setAbsolutezoom(int absolutezoom) {
        this.absolutezoom = absolutezoom;
    }

    public int getRelativezoom() {
        return relativezoom;
    }

    public void setRelativezoom(int relativezoom) {
        this.relativezoom = relativezoom;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
