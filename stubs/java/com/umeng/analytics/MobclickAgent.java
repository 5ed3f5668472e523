// Stand-in for Umeng analytics: keeps the events it is given in a list and logs them; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public record Event(String id, Map<String, String> attributes, int value) {
    }

    public static final List<Event> events = new ArrayList<>();

    public static void onEventValue(Context context, String id, Map<String, String> attributes, int value) {
        Event event = new Event(id, new HashMap<>(attributes), value);
        events.add(event);
        Log.i(TAG, event.toString());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
