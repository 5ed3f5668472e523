package com.torriria.savorphone.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调Activity继承此类
 */
public class WXEntryActivity extends WXCallbackActivity {

}
