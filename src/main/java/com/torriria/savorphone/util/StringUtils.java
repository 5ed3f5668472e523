package com.torriria.savorphone.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /*find the start index of the post-th match of ch in url*/
    public static int findIndexOfChar(String url,String ch,int post){
        // ch is compiled as a regular expression, so "." or "?" must be escaped to match
        // literally. post counts from 1. With fewer than post matches, the start of the last match
        // is returned.
        Pattern slashPattern = Pattern.compile(ch);
        Matcher slashMatcher = slashPattern.matcher(url);
        int mIdx = 0;
        while(slashMatcher.find()) {
            if(++mIdx == post){
                return slashMatcher.start();
            }
        }
        return slashMatcher.start();
    }
}
