/*
 * Callback type with a single no-argument notification method, onNotify.
 */
package com.torriria.savorphone.interfaces;

public interface HotspotNotifiImp {
    public void onNotify();
}
