package com.torriria.savorphone.ui;

import com.torriria.savorphone.platformvo.LocationStaticsRequestVo;
import com.torriria.savorphone.util.SavorContants;

/**
 * Base of the screens that play on the TV.
 */
public class BasePlayActivity extends BaseActivity {

    /**
     * @param type    what was shown (1 vod on the TV, 2 projection, 3 vod on the phone)
     * @param seconds time spent on the screen
     */
    public LocationStaticsRequestVo initLocationStaticsRequestVo(int type, int seconds) {
        LocationStaticsRequestVo vo = new LocationStaticsRequestVo();
        vo.setHotelId(SavorContants.hotelid);
        vo.setRoomId(SavorContants.roomid);
        vo.setType(type);
        vo.setDuration(seconds);
        return vo;
    }
}
