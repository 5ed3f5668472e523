/*
 * Seek callback with only a failure hook, plus the inherited null-result one.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.SeekResponseVo;

public interface OnSeekListener extends OnBaseListenner {
    public void seekFailed(SeekResponseVo seekResponseVo);
}
