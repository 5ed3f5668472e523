/*
 * Plain int constants 1 to 4, one for each action in the table below; the class holds no instance
 * state.
 */
package com.torriria.savorphone.log;

public class ActionType {
//    +------------------------------------------------
//    |    1 入库  2读取     3 分享   4 出库
//    +-------------------------------------------------
    public static final int STORE_IN=1;
    public static final int READ=2;
    public static final int SHARE=3;
    public static final int STORE_OUT=4;
}
