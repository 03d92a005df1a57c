// Stand-in for the maker's social share SDK (com.milatec.share): the share platforms.
package com.milatec.share.platform;

public enum ShareMedia {
    QQ("QQ"), QZone("QQ空间"), Wechat("微信"), WechatMoments("微信朋友圈");

    private final String label;

    ShareMedia(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
