package com.torriria.savorphone.util;

import java.util.Locale;

/**
 * Formats a count of seconds given as text.
 */
public class TimeUtils {

    /**
     * For list rows: "125" gives "02:05".
     */
    public static String format1(String seconds) {
        int s = Integer.parseInt(seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * For the player's clock: "3725" gives "01:02:05".
     */
    public static String format2(String seconds) {
        int s = Integer.parseInt(seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
