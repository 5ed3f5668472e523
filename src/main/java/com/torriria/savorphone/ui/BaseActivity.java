/*
 * Common base of the activities. Network checks go to ConnectRest, pairing is judged by
 * SavorContants.PlatformUrl, and one progress dialog is tracked, so showDialog leaves at most one
 * open.
 */
package com.torriria.savorphone.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.torriria.savorphone.lib.PrefsManager;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.UIUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * getClass() is the runtime subclass, so each activity gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    private ProgressDialog mDialog;

    public boolean hasNetwork(Context context) {
        return ConnectRest.hasNetWork(context);
    }

    /**
     * Paired with a TV: a scan has set the platform url.
     */
    public boolean isBind() {
        // A null url, as before any scan, also counts as unpaired.
        return !TextUtils.isEmpty(SavorContants.PlatformUrl);
    }

    /**
     * True when the phone is not on Wi-Fi, where nothing can be projected.
     */
    public boolean isWrongEnvir() {
        return !ConnectRest.isWifi(this);
    }

    public void showNoWifiDialog(final Context context) {
        // The positive button dismisses the dialog and opens the system Wi-Fi settings; the
        // negative button has no listener.
        UIUtils.showSimpleDialog(context, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Started from the passed context, not necessarily this activity.
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }, "取消", null, "网络不可用，请连接房间WiFi", true);
    }

    public PrefsManager getPrefsManager() {
        return PrefsManager.getInstance(this);
    }

    public void showDialog(String message) {
        // Dismisses any earlier dialog first, so replacing mDialog never leaves an old one open
        // with no reference.
        killDialog();
        mDialog = UIUtils.showProgressDialog(this, message);
    }

    public void killDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the reference makes a second killDialog call do nothing.
            mDialog = null;
        }
    }
}
