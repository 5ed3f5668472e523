// Stand-in for Umeng share's ShareAction: open() shows a share board; a choice reports onResult; dismissing it, with no platform chosen, reports nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String title, text, targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] labels = new String[displayList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = displayList[i].getLabel();
        }
        // Here the share title heads the board; in Umeng it titles the shared content.
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(labels, (dialog, which) -> {
                    SHARE_MEDIA platform = displayList[which];
                    // Only logs; Umeng hands the content to the platform, which may end in onError
                    // or onCancel.
                    Log.i("ShareAction", platform + ": " + text + " " + media + " " + targetUrl);
                    if (callback != null) {
                        callback.onResult(platform);
                    }
                })
                .show();
    }
}
