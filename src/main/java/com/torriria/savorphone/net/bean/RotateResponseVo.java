/*
 * Rotate response extending BaseResponse with one int; its accessors are named getRotateValue and
 * setRotateValue, while the field is named rotatevalue.
 */
package com.torriria.savorphone.net.bean;

public class RotateResponseVo extends BaseResponse {

    private static final long serialVersionUID = -8167549459162001700L;
    private int rotatevalue;

    public int getRotateValue() {
        return rotatevalue;
    }

    public void setRotateValue(int rotateValue) {
        this.rotatevalue = rotateValue;
    }
}
