/*
 * Heartbeat callbacks: a failure carrying the response, a timer reset, and the inherited
 * null-result hook.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.HeartBeatResponeseVo;

public interface OnHeartListener extends OnBaseListenner {

    /**
     * 心跳计时失败
     */
    public void heartFailed(HeartBeatResponeseVo vo);

    public void resetHeartTime();
}
