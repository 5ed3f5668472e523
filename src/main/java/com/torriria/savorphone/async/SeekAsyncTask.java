/*
 * Builds a "seek" request with the session id held by SavorApplication and a target position, and
 * posts it through BaseAsyncTask.post.
 */
package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnSeekListener;
import com.torriria.savorphone.net.bean.SeekRequestVo;
import com.torriria.savorphone.net.bean.SeekResponseVo;

/**
 * Sends "seek" for the current session. The value passed to execute() is the position in seconds.
 */
public class SeekAsyncTask extends BaseAsyncTask<Integer, Void, SeekResponseVo> {
    private OnSeekListener listener;

    public SeekAsyncTask(Context context, OnSeekListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected SeekResponseVo doInBackground(Integer... val) {
        SeekRequestVo seekRequestVo = new SeekRequestVo();
        seekRequestVo.setFunction("seek");
        seekRequestVo.setSessionid(app.getSessionID());
        // In seconds: execute(90) seeks to 1:30. A position queried in ms must be divided by 1000
        // first.
        seekRequestVo.setAbsolutepos(val[0]);
        return post(seekRequestVo, SeekResponseVo.class);
    }

    @Override
    protected void doSuccess(SeekResponseVo result) {
    }

    @Override
    protected void doFailed(SeekResponseVo result) {
        listener.seekFailed(result);
    }
}
