package com.torriria.savorphone.async;

import android.content.Context;

import com.torriria.savorphone.infovo.BasePrepareInfo;
import com.torriria.savorphone.listener.OnPrepareListener;
import com.torriria.savorphone.net.bean.PrepareResponseVo;

/**
 * Sends the item itself as the "prepare" request; on success keeps the new session id.
 */
public class PrepareAsyncTask extends
        BaseAsyncTask<BasePrepareInfo, Void, PrepareResponseVo> {
    private OnPrepareListener listener;

    public PrepareAsyncTask(Context context, OnPrepareListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected PrepareResponseVo doInBackground(BasePrepareInfo... infos) {
        return post(infos[0], PrepareResponseVo.class);
    }

    @Override
    protected void doSuccess(PrepareResponseVo result) {
        app.setSessionID(result.getSessionid());
        // startUpdateSeek before prepareSuccess: on a replay it still sees the video as ended.
        listener.startUpdateSeek();
        listener.prepareSuccess(result);
        listener.startHeart();
        listener.slide();
    }

    @Override
    protected void doFailed(PrepareResponseVo result) {
        listener.prepareFailed(result);
    }
}
