// Stands in for the common library's ProgressWebView: a WebView that opens links in itself, shows a thin progress
// bar while a page loads, and serves pages' file inputs through a chooser activity (result via handleResult).
package cn.zero.android.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.zero.autolayout.utils.AutoUtils;

@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

    private static final int FILE_CHOOSER = 0x5157;
    private final ProgressBar progressBar;
    private ValueCallback<Uri[]> filePathCallback;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AutoUtils.getPercentHeightSize(6), 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(getContext() instanceof Activity)) return false;
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER);
                return true;
            }
        });
    }

    /** Hands the chooser's result (from the activity's onActivityResult) to the page that asked. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER || filePathCallback == null) return;
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
