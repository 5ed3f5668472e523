/*
 * Base of the TV-box request tasks. A subclass builds its request in doInBackground and sends it
 * with post, which JSON-posts it to SavorContants.PlatformUrl through ConnectRest and turns any
 * exception into null. On the UI thread, onPostExecute then routes the parsed answer to the
 * subclass hooks by its result code.
 */
package com.torriria.savorphone.async;

import android.content.Context;
import android.os.AsyncTask;

import com.torriria.savorphone.SavorApplication;
import com.torriria.savorphone.listener.OnBaseListenner;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.BaseResponse;
import com.torriria.savorphone.util.SavorContants;

/**
 * A request to the TV box. A null answer goes to the listener's resultNull, result 0 to doSuccess,
 * any other result to doFailed.
 */
public abstract class BaseAsyncTask<Params, Progress, Result extends BaseResponse> extends
        AsyncTask<Params, Progress, Result> {
    protected Context context;
    /**
     * Resolved once from the application context so subclasses can read the session id in the
     * background.
     */
    protected SavorApplication app;
    private OnBaseListenner baseListener;

    public BaseAsyncTask(Context context, OnBaseListenner listener) {
        this.context = context;
        this.app = (SavorApplication) context.getApplicationContext();
        this.baseListener = listener;
    }

    @Override
    protected Result doInBackground(Params... params) {
        // Sends nothing by default; the null return then reaches resultNull.
        return null;
    }

    /**
     * Posts request to the TV box; null when that fails.
     */
    protected Result post(Object request, Class<Result> clazz) {
        try {
            return ConnectRest.postForObject(SavorContants.PlatformUrl, request, clazz, context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result == null) {
            // With no listener, a null answer is dropped without notice.
            if (baseListener != null) {
                baseListener.resultNull();
            }
        } else if (result.getResult() == 0) {
            doSuccess(result);
        } else {
            // For example, result -1 and result 1 both come here.
            doFailed(result);
        }
    }

    protected abstract void doSuccess(Result result);

    protected abstract void doFailed(Result result);
}
