package com.torriria.savorphone.log;

import java.io.Serializable;

/**
 * One statistics log: the content, the ActionType and for READ the seconds read.
 */
public class LogReqVo implements Serializable {

    private static final long serialVersionUID = 4931526410318462177L;
    private int contentId;
    private int actionType;
    private int readTime;

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }
}
