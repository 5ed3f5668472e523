/*
 * Result callbacks for LogAsyncTask: success with the action type and response, or a null result.
 */
package com.torriria.savorphone.log;

public interface OnLogResponeseListener {

    void onLogSuccess(int actionType, LogRespVo logRespVo);

    public void onLogNull();
}
