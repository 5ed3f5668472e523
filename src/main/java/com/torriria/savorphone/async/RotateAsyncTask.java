/*
 * Builds a "rotate" request with the session id held by SavorApplication and the angle passed to
 * execute(), and posts it through BaseAsyncTask.post. A result of 0 goes to rotate and any other
 * result to rotateFailed.
 */
package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnRotateListener;
import com.torriria.savorphone.net.bean.RotateRequestVo;
import com.torriria.savorphone.net.bean.RotateResponseVo;

/**
 * Sends "rotate" for the current session. The value passed to execute() is the angle in degrees.
 */
public class RotateAsyncTask extends BaseAsyncTask<Integer, Void, RotateResponseVo> {
    private OnRotateListener listener;

    public RotateAsyncTask(Context context, OnRotateListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected RotateResponseVo doInBackground(Integer... val) {
        RotateRequestVo rotateRequestVo = new RotateRequestVo();
        rotateRequestVo.setFunction("rotate");
        // This is 0 until a prepare has succeeded.
        rotateRequestVo.setSessionid(app.getSessionID());
        // For example, execute(90) sends rotatevalue 90.
        rotateRequestVo.setRotatevalue(val[0]);
        return post(rotateRequestVo, RotateResponseVo.class);
    }

    @Override
    protected void doSuccess(RotateResponseVo result) {
        // The whole response is passed on; the listener decides what to redraw.
        listener.rotate(result);
    }

    @Override
    protected void doFailed(RotateResponseVo result) {
        listener.rotateFailed(result);
    }
}
