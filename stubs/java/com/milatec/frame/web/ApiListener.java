// Stand-in for the maker's framework (com.milatec.frame): the listener of an API request.
package com.milatec.frame.web;

import org.xutils.http.RequestParams;

import java.util.Map;

public interface ApiListener {

    /** A reply whose "code" is "200": the request and the raw reply. */
    void onComplete(RequestParams params, String result);

    /** Any other reply or a failure: "code" and "message". */
    void onError(Map<String, String> error);
}
