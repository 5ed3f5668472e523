/*
 * JSON body of the "play" command built by PlayAsyncTask. Gson uses the field names function,
 * sessionid and rate as keys.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

/**
 * rate: 0 pause, 1 play.
 */
public class PlayRequestVo implements Serializable {

    private static final long serialVersionUID = -1180355012632479021L;
    private String function;
    private int sessionid;
    private int rate;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
