/*
 * String event ids and map keys for Umeng analytics calls; ShareManeger uses SHARE as its event id
 * and contentId as its key.
 */
package com.torriria.savorphone.util;

public class UmengContact {
    public static final String SHARE="share";
    public static final String READ = "read";
    public static final String STORE_IN = "store_in";
    public static final String STORE_OUT = "store_out";
    public static final String contentId="content_id";
    public static final String ACTION_KEY ="action_key";
}
