/*
 * JSON body of the "query" command built by QueryPosAsyncTask. The field names are the keys the
 * box reads.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class QueryPosBySessionIdRequestVo implements Serializable {

    private static final long serialVersionUID = 2870136634977915904L;
    private String function;
    private int sessionid;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }
}
