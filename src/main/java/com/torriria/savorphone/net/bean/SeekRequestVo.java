/*
 * JSON body of the "seek" command built by SeekAsyncTask. Gson uses the names function, sessionid
 * and absolutepos as keys.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

/**
 * absolutepos is in seconds.
 */
public class SeekRequestVo implements Serializable {

    private static final long serialVersionUID = 5538713087601246635L;
    private String function;
    private int sessionid;
    private int absolutepos;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public void setAbsolutepos(int absolutepos) {
        this.absolutepos = absolutepos;
    }
}
