/*
 * Serializable volume request carrying a session id, an absolute volume and a relative volume as
 * ints, plus a function string, each with a plain getter and setter.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class VolumeRequestVo implements Serializable {

    private static final long serialVersionUID = 8485444022237974254L;
    private int sessionid;
    /**
     * The absolute and relative values are kept side by side and both default to 0. Nothing here
     * checks which one is meant to apply or bounds either value.
     */
    private int absolutevol;
    private int relativevol;
    private String function;

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getAbsolutevol() {
        return absolutevol;
    }

    public void setAbsolutevol(int absolutevol) {
        this.absolutevol = absolutevol;
    }

    public int getRelativevol() {
        return relativevol;
    }

    public void setRelativevol(int relativevol) {
        this.relativevol = relativevol;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
