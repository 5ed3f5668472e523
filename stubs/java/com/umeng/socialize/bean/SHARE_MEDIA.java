// Stand-in for Umeng share: the platforms the app names, with the labels the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
