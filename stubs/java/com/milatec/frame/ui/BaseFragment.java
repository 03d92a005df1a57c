// Stand-in for the maker's framework (com.milatec.frame): the base of the app's fragments (the twin of
// the app's BaseAty): layout, view injection, progress views, toasts and the default API handling.
package com.milatec.frame.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.milatec.frame.BaseApplication;
import com.milatec.frame.web.ApiListener;
import com.zero.autolayout.utils.AutoUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements ApiListener {

    protected BaseApplication application;

    private FrameLayout root;
    private ProgressBar progressContent;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(getActivity());
        progressContent = null;
        View content = inflater.inflate(getLayoutResId(), root, false);
        root.addView(content);
        x.view().inject(this, content);
        AutoUtils.autoSize(content);
        application = (BaseApplication) getActivity().getApplication();
        initialized();
        requestData();
        return root;
    }

    @Override
    public void onDestroyView() {
        removeProgressDialog();
        super.onDestroyView();
    }

    protected abstract int getLayoutResId();

    /** The id of the page's own title bar view, 0 if it has none. */
    protected int getTitlebarResId() {
        return 0;
    }

    protected abstract void initialized();

    protected abstract void requestData();

    public void showProgressContent() {
        if (progressContent != null) return;
        progressContent = new ProgressBar(getActivity());
        root.addView(progressContent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeProgressContent() {
        if (progressContent == null) return;
        ((ViewGroup) progressContent.getParent()).removeView(progressContent);
        progressContent = null;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("加载中…");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onError(Map<String, String> error) {
        showToast(error.get("message"));
        removeProgressContent();
        removeProgressDialog();
    }
}
