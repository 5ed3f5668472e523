/*
 * Builds a "query" request for the session id passed to execute() and posts it through
 * BaseAsyncTask.post. A result of 0 hands the position to updateSeek; any other result goes to
 * queryFailed.
 */
package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.listener.OnQuerryListener;
import com.torriria.savorphone.net.bean.QueryPosBySessionIdRequestVo;
import com.torriria.savorphone.net.bean.QueryPosBySessionIdResponseVo;

/**
 * Sends "query" for the session id passed to execute(); the answer carries the position in ms.
 */
public class QueryPosAsyncTask extends
        BaseAsyncTask<Integer, Void, QueryPosBySessionIdResponseVo> {
    private OnQuerryListener listener;

    public QueryPosAsyncTask(Context context, OnQuerryListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected QueryPosBySessionIdResponseVo doInBackground(Integer... val) {
        QueryPosBySessionIdRequestVo queryRequestVo = new QueryPosBySessionIdRequestVo();
        queryRequestVo.setFunction("query");
        // Unlike the play, seek and rotate tasks, the id comes from the caller, not from
        // SavorApplication.
        queryRequestVo.setSessionid(val[0]);
        return post(queryRequestVo, QueryPosBySessionIdResponseVo.class);
    }

    @Override
    protected void doSuccess(QueryPosBySessionIdResponseVo result) {
        // pos is in ms while SeekAsyncTask takes seconds; for example, pos 95000 is 95 s.
        listener.updateSeek(result);
    }

    @Override
    protected void doFailed(QueryPosBySessionIdResponseVo result) {
        // Reached for any non-zero result, including 1.
        listener.queryFailed(result);
    }
}
