// Stand-in for Umeng share's API: no platform app is opened, so there is no result to hand on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
