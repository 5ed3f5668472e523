/*
 * Posts one log request to the statistics endpoint in the background and reports back on the UI
 * thread. It calls onLogSuccess with the request's action type and the response, or onLogNull when
 * no response came back.
 */
package com.torriria.savorphone.log;

import android.content.Context;
import android.os.AsyncTask;

import com.torriria.savorphone.net.ConnectRest;

public class LogAsyncTask extends AsyncTask<LogReqVo, Void, LogRespVo> {
    private Context context;
    private OnLogResponeseListener listener;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
     * type reported matches the request that was sent.
     */
    private int actionType;

    public LogAsyncTask(Context mContext,OnLogResponeseListener listener) {
        this.context=mContext;
        this.listener=listener;
    }

    @Override
    protected LogRespVo doInBackground(LogReqVo... logReqVos) {
        LogRespVo result = null;
        if (logReqVos[0] == null) {
            return result;
        }
        actionType   = logReqVos[0].getActionType();
        try {
            result = ConnectRest.postForObject("http://api.appstats.example/app-api/statistics", logReqVos[0], LogRespVo.class, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(LogRespVo o) {
        super.onPostExecute(o);
        // Reached, for example, when the first argument is null or the post threw.
        if(o==null){
            listener.onLogNull();
            return;
        }
        listener.onLogSuccess(actionType,o);
    }
}
