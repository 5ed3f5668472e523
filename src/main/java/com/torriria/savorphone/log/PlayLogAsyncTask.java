/*
 * Posts a statistics request in the background to the same endpoint LogAsyncTask uses. The
 * response is never passed on, because onPostExecute only calls super, so no caller learns of
 * success, failure or a null result.
 */
package com.torriria.savorphone.log;

import android.content.Context;
import android.os.AsyncTask;

import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.platformvo.BaseResponesVo;
import com.torriria.savorphone.platformvo.StaticsRequestVo;

public class PlayLogAsyncTask extends AsyncTask<StaticsRequestVo, Void, BaseResponesVo> {
    private Context context;

    /**
     * Private no-argument constructor, so outside code can only use the Context constructor.
     */
    private PlayLogAsyncTask() {
    }

    public PlayLogAsyncTask(Context context) {
        this.context=context;
    }

    @Override
    protected BaseResponesVo doInBackground(StaticsRequestVo... vos) {
        BaseResponesVo result = null;
        // A null first argument returns null without posting.
        if (vos[0] == null) {
            return result;
        }
        try {
            result = ConnectRest.postForObject("http://api.appstats.example/app-api/statistics", vos[0], BaseResponesVo.class,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseResponesVo o) {
        super.onPostExecute(o);

    }


}
