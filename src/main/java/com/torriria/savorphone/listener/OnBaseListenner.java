/*
 * Root callback interface extended by the request listeners; resultNull is its only method.
 */
package com.torriria.savorphone.listener;

public interface OnBaseListenner {
    /**
     * 收到null
     */
    public void resultNull();
}
