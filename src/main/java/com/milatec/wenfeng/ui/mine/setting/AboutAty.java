/*
 * Shows the "about us" page: it requests an article by the "about" key and renders the HTML from
 * the response's "content" field in a WebView. The Article client is created in initialized.
 * requestData then starts the fetch and passes this activity as the callback, so the response
 * arrives in onComplete.
 */
package com.milatec.wenfeng.ui.mine.setting;

import android.os.Bundle;
import android.webkit.WebView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Article;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class AboutAty extends BaseAty {

    @ViewInject(R.id.webView)
    WebView webView;

    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("关于我们");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_about;
    }

    @Override
    protected void initialized() {
        article = new Article();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The empty first argument and the "about" key together select which article is requested.
        article.artInfo("", "about", this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        Map<String, String> data = JSONUtils.parseDataToMap(result);
        // The HTML is passed in as a string with an empty base URL and no history URL, so the
        // WebView does not fetch a page address.
        webView.loadDataWithBaseURL("", data.get("content"), "text/html", "UTF-8", null);
    }
}
