// Stand-in for Umeng share's settings: the dialog shown while a share goes to a platform.
package com.umeng.socialize;

import android.app.ProgressDialog;

public class Config {
    public static ProgressDialog dialog;
}
