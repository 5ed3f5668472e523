/*
 * Stop callbacks: success carries no data, and failure receives the stop response.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.StopResponseVo;

public interface OnStopListener extends OnBaseListenner {
    public void stopSuccess();
    public void stopFailed(StopResponseVo vo);
}
