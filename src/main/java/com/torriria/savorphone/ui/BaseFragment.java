/*
 * Common base of the fragments, giving typed access to the host activity and the shared
 * preferences.
 */
package com.torriria.savorphone.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torriria.savorphone.lib.PrefsManager;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected Context context;

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException when the host is not a BaseActivity; getActivity is null while
        // detached.
        return (BaseActivity) getActivity();
    }

    public PrefsManager getPrefsManager() {
        return PrefsManager.getInstance(getActivity());
    }
}
