/*
 * Callbacks for a position query by session id; success and failure each receive the query
 * response.
 */
package com.torriria.savorphone.listener;

import com.torriria.savorphone.net.bean.QueryPosBySessionIdResponseVo;

public interface OnQuerryListener extends OnBaseListenner {

    /**
     * 查询成功，需要更新进度条
     */
    public void updateSeek(QueryPosBySessionIdResponseVo vo);

    /**
     * 查询失败
     */
    public void queryFailed(QueryPosBySessionIdResponseVo vo);

}
