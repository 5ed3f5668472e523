/*
 * Serializable holder for a cover request with five fields, each behind its own getter and setter
 * and with no checks. The int fields turnon and scrollto stay 0 and the String fields stay null
 * until they are set.
 */
package com.torriria.savorphone.net.bean;

import java.io.Serializable;

public class CoverRequestVo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 6247328424308458282L;

    private int turnon;

    private String jsonurl;

    private String catagory;

    private int scrollto;

    private String function;

    public int getTurnon() {
        return turnon;
    }

    public void setTurnon(int turnon) {
        this.turnon = turnon;
    }

    public String getJsonurl() {
        return jsonurl;
    }

    public void setJsonurl(String jsonurl) {
        this.jsonurl = jsonurl;
    }

    public String getCatagory() {
        return catagory;
    }

    public void setCatagory(String catagory) {
        this.catagory = catagory;
    }

    public int getScrollto() {
        return scrollto;
    }

    public void setScrollto(int scrollto) {
        this.scrollto = scrollto;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
