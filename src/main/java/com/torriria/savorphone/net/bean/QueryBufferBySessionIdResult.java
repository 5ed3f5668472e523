/*
 * Serializable result holding one int, bufferstatus, with a getter and setter; the value stays 0
 * until it is set.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class QueryBufferBySessionIdResult implements Serializable {

    private static final long serialVersionUID = 6218447141854027362L;
    private int bufferstatus;

    public int getBufferstatus() {
        return bufferstatus;
    }

    public void setBufferstatus(int bufferstatus) {
        this.bufferstatus = bufferstatus;
    }
}
