/*
 * On its worker thread, sends "stop" for the session id held by SavorApplication to the url taken
 * from the intent extra. It returns early when there was no pairing, and it only logs the answer
 * or prints a failure.
 */
package com.torriria.savorphone.service;

import android.app.IntentService;
import android.content.Intent;

import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.StopRequestVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.util.LogUtils;

/**
 * Stops the current TV session after a player has closed. The extra "PlatformUrl" is the box's url
 * plus "_bak"; "null_bak" means there was no pairing.
 */
public class ExitTvService extends IntentService {

    public ExitTvService() {
        super("ExitTvService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("PlatformUrl");
        // Drops the last "_bak" and all that follows; for example, "null_bak" becomes "null".
        url = url.substring(0, url.lastIndexOf("_bak"));
        if ("null".equals(url)) {
            return;
        }
        StopRequestVo stopRequestVo = new StopRequestVo();
        stopRequestVo.setFunction("stop");
        // This is the id stored by the last successful prepare.
        stopRequestVo.setSessionid(((SavorApplication) getApplication()).getSessionID());
        stopRequestVo.setReason(1);
        try {
            // The blocking post is allowed because onHandleIntent runs off the main thread.
            StopResponseVo result = ConnectRest.postForObject(url, stopRequestVo, StopResponseVo.class, this);
            LogUtils.d("ExitTvService", "stop " + url + " result=" + (result == null ? null : result.getResult()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
