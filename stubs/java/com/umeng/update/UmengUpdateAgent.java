// Stand-in for Umeng update: no update server exists here, so no update is ever offered.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check: no update");
    }
}
