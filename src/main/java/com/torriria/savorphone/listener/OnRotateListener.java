/*
 * Rotate request callbacks; both success and failure receive the rotate response object.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.RotateResponseVo;

public interface OnRotateListener extends OnBaseListenner{
    /**
     * 旋转成功
     */
    public void rotate(RotateResponseVo vo);
    /**
     * 旋转失败
     */
    public void rotateFailed(RotateResponseVo vo);
}
