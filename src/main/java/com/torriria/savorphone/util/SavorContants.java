/*
 * Holds fixed service endpoints, ports and the push URL as constants, plus runtime addresses that
 * the setters fill in and clear() resets. The mutable fields are plain static state shared by
 * every caller; for example, PhotoUtil reads LocalUrl to build picture URLs.
 */
package com.torriria.savorphone.util;

public class SavorContants {
    public final static String TEMP_SERVER_URL = "http://api.tvcast.example/app-api/";

    public final static String TEMP_GET_SPLASH = TEMP_SERVER_URL + "getSplash";

    public final static String TEMP_GET_CATEGORY_LIST = TEMP_SERVER_URL
            + "getCategoryList";

    public final static String TEMP_GET_TOPICLIST = TEMP_SERVER_URL
            + "getTopicList";

    public final static String TEMP_GET_VOD_LIST = TEMP_SERVER_URL
            + "getVodList";

    public final static String TEMP_SUBMIT_FEEDBACK = TEMP_SERVER_URL
            + "submitFeedback";

    public final static String TEMP_SUBMIT_ERRORLOG = TEMP_SERVER_URL
            + "submitErrorLog";

    public final static String TEMP_STATISTICS = TEMP_SERVER_URL
            + "statistics";

    public final static String TEMP_LOCATION_STATISTICS = TEMP_SERVER_URL
            + "locationStatistics";

    public final static String UMENG_PUSH = "http://msg.umeng.com/api/send?sign=mysign";

    public final static String SplashUrl = "http://www.tvcast.example/download/mobile/mobilenew/cover100.jpg";

    public final static String ExternalEgpUrl = "http://www.tvcast.example:80/download/mobile/mobilenew/1/vodForAppPlay.txt";
    /**
     * Derived in setServerHost; null until that runs, and null again after clear().
     */
    public static String ServerHostEgp;

    public final static int PLATFORM_PORT = 1126;
    public final static String PLATFORM_IP = "239.11.2.6";

    public static String LocalUrl;
    public static String LocalIp;

    public static String PlatformUrl;
    public static int hotelid;
    public static int roomid;

    public static String authUrl;

    public static String ServerHost;

    public static final String LogUrl = "http://www.tvcast.example/telDemandLog.do";

    public static final String PLAY_LOG_URL = "http://www.tvcast.example/demandVodLog.do";
    public static final int LOCAL_PORT = 3336;

    public static final String AboutUs="http://www.tvcast.example/download/mobile/mobilenew/htm/aboutus.htm";

    /**
     * Stores host and rebuilds ServerHostEgp and authUrl from it by plain concatenation, so both
     * follow each call; a null host yields strings that start with null.
     */
    public static void setServerHost(String host) {
        ServerHost = host;
        ServerHostEgp = ServerHost + "download/mediaZipPhone/1/vodForAppPlay.txt";
        authUrl = ServerHost + "/smsp/auth";
    }




    public static void setLocalHttp(String url) {
        LocalIp = url;
        LocalUrl = "http://"+url+":8080";

    }

    private static String TAG = "SavorContants";

    public static void setPlatformUrl(String url) {
        String[] array = url.split("&");
        if(array.length == 3) {
            PlatformUrl = "http://" + array[0] + ":8080";
            hotelid = Integer.parseInt(array[1]);
            roomid = Integer.parseInt(array[2]);


        }
        LogUtils.d(TAG,"PlatformUrl=" + PlatformUrl);
    }

    /**
     * Resets the string addresses to null; hotelid and roomid keep their last values.
     */
    public static void clear(){
        ServerHostEgp = null;
        authUrl = null;
        ServerHost = null;
        LocalIp = null;
        LocalUrl = null;
        PlatformUrl = null;
    }
}
