/*
 * Base screen for the app's activities. onCreate registers with AppManager, sets the subclass
 * layout, injects views and puts a centered custom title in the action bar, then calls initialized
 * and requestData in that order. As the ApiListener for requests, onComplete and onError take down
 * both loading indicators that the helpers put up: an in-content spinner and a modal dialog. Other
 * helpers wrap toasts, two-button dialogs, starting screens with an optional Bundle, permission
 * requests, and picking images that are copied to the cache so they can be used by path.
 */
package com.milatec.wenfeng.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milatec.frame.BaseApplication;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.web.ApiListener;
import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.zero.android.common.permission.PermissionHelper;

public abstract class BaseAty extends AppCompatActivity implements ApiListener {

    /** Request code of the image pick that startSelectSignImageAty starts. */
    protected static final int REQUEST_SELECT_IMAGE = 2083;

    protected BaseApplication application;
    protected ActionBar mActionBar;
    /**
     * Custom title view in the action bar; subclasses set its text, since onCreate turns off the
     * action bar's own title.
     */
    protected TextView tvActionTitle;

    private ProgressBar progressContent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The layout must be set before injection, since x.view().inject looks up the @ViewInject
        // fields and @Event targets in it.
        setContentView(getLayoutResId());
        x.view().inject(this);
        // The first child of the content frame is the root of the layout just set.
        AutoUtils.autoSize(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // The theme must supply an action bar, as mActionBar is used below without a null check.
        mActionBar = getSupportActionBar();
        tvActionTitle = (TextView) getLayoutInflater().inflate(R.layout.frame_action_title, null);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(tvActionTitle, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Screens that draw their own title bar still get the action bar configured, only hidden.
        if (getTitlebarResId() != 0) mActionBar.hide();
        application = (BaseApplication) getApplication();
        // Runs after views are injected and the action bar is ready, and before requestData, so
        // subclasses can set up views before anything loads.
        initialized();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // Dismiss a still-showing dialog first, since a dialog left open on a destroyed activity
        // leaks its window.
        removeProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    /** The id of the screen's own title bar view; non-zero hides the action bar. */
    protected int getTitlebarResId() {
        return 0;
    }

    protected abstract void initialized();

    protected abstract void requestData();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it closes this screen rather than
        // navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressContent() {
        // At most one spinner exists at a time; a second call while one is showing does nothing.
        if (progressContent != null) return;
        // The spinner is layered centered over the content; the cast relies on
        // android.R.id.content being a FrameLayout, as in the standard window decor.
        progressContent = new ProgressBar(this);
        ((FrameLayout) findViewById(android.R.id.content)).addView(progressContent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeProgressContent() {
        if (progressContent == null) return;
        ((ViewGroup) progressContent.getParent()).removeView(progressContent);
        progressContent = null;
    }

    public void showProgressDialog() {
        // Built once and reused; a touch outside does not close it, but the back key still can,
        // because cancelable keeps its default.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中…");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void removeProgressDialog() {
        // Does nothing when no dialog was made or it is already closed, so both completion paths
        // can call it.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message, String ok, String cancel,
                           DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /** Answered on this screen's @PermissionSuccess / @PermissionFail method with that requestCode. */
    public void requestPermissions(int requestCode, String... permissions) {
        PermissionHelper.request(this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onResult(this, requestCode, grantResults);
    }

    /** Lets the user pick an image; the result comes to onActivityResult with REQUEST_SELECT_IMAGE. */
    public void startSelectSignImageAty() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /** The file paths of the images picked, each copied to the cache first. */
    public ArrayList<String> getSelectImagePath(Intent data) {
        ArrayList<String> paths = new ArrayList<String>();
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<Uri>();
        // Multiple picks arrive as ClipData and take precedence; otherwise the single picked Uri
        // is used.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // The count of paths already copied is added to the timestamp, so copies made within
            // the same millisecond get different names.
            File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the copy;
                // try-with-resources closes both streams either way.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                paths.add(file.getPath());
            } catch (IOException e) {
                // A Uri that fails to copy is logged and skipped, so the result can hold fewer
                // paths than were picked; the rest keep their pick order.
                Log.e("BaseAty", "picked image " + uri, e);
            }
        }
        return paths;
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Any finished request takes down both loading indicators; subclasses that override this
        // call super to keep that.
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
