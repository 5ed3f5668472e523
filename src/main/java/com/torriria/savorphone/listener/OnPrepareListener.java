/*
 * Prepare request callbacks for success and failure, each with the response. Three no-argument
 * hooks start the heartbeat, the slide screen and seek updates.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.PrepareResponseVo;

public interface OnPrepareListener extends OnBaseListenner {

    /**
     * prepare请求成功
     */
    public void prepareSuccess(PrepareResponseVo vo);

    /**
     * prepare失败
     */
    public void prepareFailed(PrepareResponseVo vo);

    /**
     * 开始计时心跳
     */
    public void startHeart();

    /**
     * 开始滑动选择界面
     */
    public void slide();

    /**
     * 更新滑动条
     */
    public void startUpdateSeek();
}
