package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnRotateListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.RotateRequestVo;
import com.torriria.savorphone.net.bean.RotateResponseVo;
import com.torriria.savorphone.util.SavorContants;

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
        super.doInBackground(val);
        RotateRequestVo rotateRequestVo = new RotateRequestVo();
        rotateRequestVo.setFunction("rotate");
        rotateRequestVo.setSessionid(app.getSessionID());
        rotateRequestVo.setRotatevalue(val[0]);
        RotateResponseVo result = null;
        try {
            result = ConnectRest.postForObject(SavorContants.PlatformUrl,
                    rotateRequestVo, RotateResponseVo.class, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void doSuccess(RotateResponseVo result) {
        listener.rotate(result);
    }

    @Override
    protected void doFailed(RotateResponseVo result) {
        listener.rotateFailed(result);
    }
}
