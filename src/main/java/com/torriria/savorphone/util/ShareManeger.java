/*
 * Wraps one share of a VodAndTopicItemVo through the Umeng share SDK. initUMEvironment stores the
 * context, activity, item and log listener, and it must run before share(). share() opens a panel
 * of five platforms and routes the outcome to umShareListener. A successful share that is not a
 * WEIXIN_FAVORITE result is counted as an Umeng analytics event and sent as a SHARE action log
 * through LogAsyncTask.
 */
package com.torriria.savorphone.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import com.torriria.savorphone.R;
import com.torriria.savorphone.log.ActionType;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;

public class ShareManeger {
    private Context context;
    private Activity activity;
    private VodAndTopicItemVo vodAndTopocItemVo;
    private OnLogResponeseListener onLogResponeseListener;

    /**
     * The callbacks read the fields as they stand when a result fires, so calling initUMEvironment
     * again before then changes which item gets logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // A favorite result only gets a toast; no analytics event or action log is recorded
            // for it.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                UIUtils.showToastSavor(context,platform + " 收藏成功啦");
            } else {

                HashMap<String,String> umengMap = new HashMap<>();
                umengMap.put(UmengContact.contentId, vodAndTopocItemVo.getId() + "");
                // The content id is sent as a string under content_id, and the trailing 0 is the
                // event's numeric value.
                MobclickAgent.onEventValue(context,UmengContact.SHARE,umengMap,0);//友盟事件统计

                UIUtils.showToastSavor(context,"分享成功");
                LogReqVo params =initLogReqVo(vodAndTopocItemVo.getId(),ActionType.SHARE);
                new LogAsyncTask(context,onLogResponeseListener).execute(params);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UIUtils.showToastSavor(context,platform + " 分享失败啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            UIUtils.showToastSavor(context,platform + " 分享取消了");
        }
    };

    public void initUMEvironment(Context context,Activity activity, VodAndTopicItemVo vodAndTopicItemVo,OnLogResponeseListener logResponeseListener) {
        this.context = context;
        this.activity = activity;
        this.vodAndTopocItemVo = vodAndTopicItemVo;
        this.onLogResponeseListener = logResponeseListener;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("正在跳转...");
        // Config.dialog is a static SDK field, so the dialog from the most recent call is the one
        // all instances share; requestFeature runs before the dialog is ever shown, as Window
        // requires.
        Config.dialog = dialog;

    }
    public void share(){
        // The title and the text both append the suffix to the item title, and the image is the
        // app's launcher icon.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withTitle(vodAndTopocItemVo.getTitle()+"| 热点儿")
                .withText(vodAndTopocItemVo.getTitle()+"| 热点儿\n热点儿——让生活更有味")
                .withMedia(new UMImage(context,R.drawable.ic_launcher))
                .withTargetUrl("http://download.tvcast.example/xiazai.html")
                .setCallback(umShareListener)
                .open();
    }

    /**
     *
     * @param vodId content id
     * @param type action type, 3 share
     */
    public  LogReqVo initLogReqVo(int vodId,int type){
        // Only the content id and the action type are filled; every other field is left as a new
        // LogReqVo has it.
        LogReqVo params = new LogReqVo();
            params.setContentId(vodId);
            params.setActionType(type);
        return params;
    }

}
