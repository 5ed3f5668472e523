/*
 * Builds a PlayRequestVo with function "play", the session id held by SavorApplication and the
 * rate given to execute(), then posts it through BaseAsyncTask.post. The parsed answer goes to the
 * OnPlayListener's success or failure callback.
 */
package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnPlayListener;
import com.torriria.savorphone.net.bean.PlayRequestVo;
import com.torriria.savorphone.net.bean.PlayResponseVo;

/**
 * Sends "play" for the current session. The value passed to execute() is the rate: 0 pause, 1 play.
 */
public class PlayAsyncTask extends BaseAsyncTask<Integer, Void, PlayResponseVo> {
    private OnPlayListener listener;

    public PlayAsyncTask(Context context, OnPlayListener listener) {
        super(context, listener);
        // Kept with its specific type for the play callbacks; super holds the same object for
        // resultNull.
        this.listener = listener;
    }

    @Override
    protected PlayResponseVo doInBackground(Integer... val) {
        PlayRequestVo playRequestVo = new PlayRequestVo();
        playRequestVo.setFunction("play");
        // This is the id stored by the last successful prepare, or 0 before any.
        playRequestVo.setSessionid(app.getSessionID());
        // execute() must be given a value, or this index throws.
        playRequestVo.setRate(val[0]);
        return post(playRequestVo, PlayResponseVo.class);
    }

    @Override
    protected void doSuccess(PlayResponseVo result) {
        listener.playSuccess(result);
    }

    @Override
    protected void doFailed(PlayResponseVo result) {
        listener.playFailed(result);
    }
}
