/*
 * Uploads the LocationStaticsRequestVo passed to execute() to
 * SavorContants.TEMP_LOCATION_STATISTICS rather than to the paired box's url.
 */
package com.torriria.savorphone.async;

import android.content.Context;
import android.os.AsyncTask;

import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.platformvo.BaseResponesVo;
import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.util.SavorContants;

/**
 * Posts one location statistic. The answer is not acted on.
 */
public class LocationStasticAsyncTask extends AsyncTask<LocationStaticsRequestVo, Void, BaseResponesVo> {
    private Context context;

    public LocationStasticAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected BaseResponesVo doInBackground(LocationStaticsRequestVo... vos) {
        BaseResponesVo result = null;
        try {
            // Only vos[0] is sent, so execute() needs at least one argument.
            result = ConnectRest.postForObject(SavorContants.TEMP_LOCATION_STATISTICS, vos[0], BaseResponesVo.class, context);
        } catch (Exception e) {
            // Failures are only printed; result stays null and nothing reaches the UI, since
            // onPostExecute is not overridden.
            e.printStackTrace();
        }
        return result;
    }
}
