// Stand-in for Umeng share: an image attached to a share, given as a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage(" + resId + ")";
    }
}
