package com.torriria.savorphone.net.bean;

/**
 * pos is the playing position in ms.
 */
public class QueryPosBySessionIdResponseVo extends BaseResponse {

    private static final long serialVersionUID = -6975021734150447283L;
    private int pos;

    public int getPos() {
        return pos;
    }
}
