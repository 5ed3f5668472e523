package com.torriria.savorphone.net.bean;

import java.io.Serializable;

/**
 * Answer of the TV box. result: 0 done, -1 error, 1 ended; info: the box's text.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = -4417238402811520372L;
    private int result;
    private String info;

    public int getResult() {
        return result;
    }

    public String getInfo() {
        return info;
    }
}
