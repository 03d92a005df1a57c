// Stand-in for the maker's framework (com.milatec.frame): API requests over xUtils' x.http().
package com.milatec.frame.web;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ApiTool {

    public void postApi(RequestParams params, ApiListener listener) {
        verifyCertificates(params);
        for (KeyValue kv : params.getBodyParams()) {
            if (kv.value instanceof File) params.setMultipart(true);
        }
        x.http().post(params, new ReplyCallback(params, listener));
    }

    public void getApi(RequestParams params, ApiListener listener) {
        verifyCertificates(params);
        x.http().get(params, new ReplyCallback(params, listener));
    }

    /** xUtils' default trusts every certificate; https requests check it against the system's trust instead. */
    private static void verifyCertificates(RequestParams params) {
        params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    private static Map<String, String> error(String code, String message) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static class ReplyCallback implements Callback.CommonCallback<String> {
        private final RequestParams params;
        private final ApiListener listener;

        ReplyCallback(RequestParams params, ApiListener listener) {
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String result) {
            JSONObject reply;
            try {
                reply = new JSONObject(result);
            } catch (JSONException e) {
                listener.onError(error("-2", "数据解析失败"));
                return;
            }
            if ("200".equals(reply.optString("code"))) {
                listener.onComplete(params, result);
            } else {
                listener.onError(error(reply.optString("code"), reply.optString("message", "请求失败")));
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e("ApiTool", params.getUri(), ex);
            if (isOnCallback) {
                // thrown by the listener itself while handling a reply
                listener.onError(error("-3", "数据处理失败"));
            } else if (ex instanceof HttpException) {
                HttpException he = (HttpException) ex;
                listener.onError(error(String.valueOf(he.getCode()), "服务器错误(" + he.getCode() + ")"));
            } else if (ex instanceof SocketTimeoutException) {
                listener.onError(error("-1", "网络连接超时"));
            } else {
                listener.onError(error("-1", "网络连接失败"));
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
