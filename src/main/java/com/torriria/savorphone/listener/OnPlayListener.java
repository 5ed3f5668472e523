/*
 * Play request callbacks, each receiving the response object, plus the inherited null-result hook.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.PlayResponseVo;

public interface OnPlayListener extends OnBaseListenner {
    /**
     * play请求成功
     */
    public void playSuccess(PlayResponseVo vo);

    /**
     * play请求失败
     */
    public void playFailed(PlayResponseVo vo);

}
