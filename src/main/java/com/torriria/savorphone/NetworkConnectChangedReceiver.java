/*
 * Handles each connectivity broadcast: when ConnectRest reports no connected Wi-Fi it first calls
 * SavorContants.clear(), then it posts an empty message to the handler given at construction.
 */
package com.torriria.savorphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.util.SavorContants;

/**
 * Tells MainActivity (message 3) of every connectivity change and drops the pairing when Wi-Fi is gone.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * Despite the name, this code is sent on every connectivity change, with or without Wi-Fi.
     */
    private static final int NO_WIFI = 3;
    private Handler mHandler;

    public NetworkConnectChangedReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (!ConnectRest.isWifi(context)) {
                // Cleared before the message is sent, so the handler already sees the cleared
                // state.
                SavorContants.clear();
            }
            mHandler.sendEmptyMessage(NO_WIFI);
        }
    }
}
