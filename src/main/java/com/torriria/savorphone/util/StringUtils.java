package com.torriria.savorphone.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /*find the start index of the post-th match of ch in url*/
    public static int findIndexOfChar(String url,String ch,int post){
        // ch is compiled as a regular expression, so "." or "?" must be escaped to match
        // literally. post counts from 1. With fewer than post matches, the start of the last match
        // is returned, or -1 when there is none.
        Pattern slashPattern = Pattern.compile(ch);
        Matcher slashMatcher = slashPattern.matcher(url);
        int mIdx = 0;
        int last = -1;
        while(slashMatcher.find()) {
            last = slashMatcher.start();
            if(++mIdx == post){
                return last;
            }
        }
        return last;
    }
}
