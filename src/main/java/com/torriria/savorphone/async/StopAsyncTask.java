/*
 * Sends a stop request for the current session to the platform endpoint off the UI thread and
 * reports the outcome to an OnStopListener. onPreExecute builds the request with the session id
 * and the function name. doInBackground then adds the reason passed to execute and posts it. The
 * two result hooks forward to the listener.
 */
package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnStopListener;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.StopRequestVo;
import com.torriria.savorphone.net.bean.StopResponseVo;
import com.torriria.savorphone.util.SavorContants;

public class StopAsyncTask extends
        BaseAsyncTask<Integer, Void, StopResponseVo> {
    private StopRequestVo stopRequestVo;
    private OnStopListener listener;

    /*
    <code>stop</code>接口，请求使用的实体类
    reason 停止的原因
    sessionid 会话id
    function 接口名	stop
    * */

    public StopAsyncTask(Context context, OnStopListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        stopRequestVo = new StopRequestVo();
        stopRequestVo.setSessionid(app.getSessionID());
        stopRequestVo.setFunction("stop");
    }

    @Override
    protected StopResponseVo doInBackground(Integer... val) {
        super.doInBackground(val);
        // The first execute argument is the reason. Calling execute with no argument makes val[0]
        // throw.
        stopRequestVo.setReason(val[0]);
        StopResponseVo result = null;
        try {
            result = ConnectRest.postForObject(SavorContants.PlatformUrl,
                    stopRequestVo, StopResponseVo.class, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the post throws, because the exception is only printed.
        return result;
    }

    @Override
    protected void doSuccess(StopResponseVo result) {
        if (listener != null) {
            listener.stopSuccess();
        }
    }

    @Override
    protected void doFailed(StopResponseVo result) {
        if (listener != null) {
            listener.stopFailed(result);
        }
    }

}
