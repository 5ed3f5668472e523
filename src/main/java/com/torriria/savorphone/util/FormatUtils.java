/*
 * Checks for a dotted-quad IPv4 address whose four parts each lie in 0 to 255.
 */
package com.torriria.savorphone.util;

import java.util.regex.Pattern;

public class FormatUtils {
    /**
     * Leading zeros are rejected: "01" matches no alternative.
     */
    private static final String PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(PART + "(\\." + PART + "){3}");

    /**
     * Dotted IPv4 address such as 192.168.1.20.
     */
    public static boolean isIpv4(String text) {
        return text != null && IPV4.matcher(text).matches();
    }
}
