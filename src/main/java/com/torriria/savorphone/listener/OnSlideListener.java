/*
 * Standalone callback with one slide hook; it does not extend OnBaseListenner.
 */
package com.torriria.savorphone.listener;

public interface OnSlideListener {
    /**
     * 开始滑动选择界面
     */
    public void slide();
}
