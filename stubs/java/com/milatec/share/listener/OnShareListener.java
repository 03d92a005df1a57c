// Stand-in for the maker's social share SDK (com.milatec.share): the share result listener.
package com.milatec.share.listener;

public interface OnShareListener {

    void onStart(String platform);

    void onSuccess(String platform);

    void onError(String platform, Throwable throwable);

    void onCancel(String platform);
}
