// Stand-in for the maker's framework (com.milatec.frame): the app's version check. The url answers
// {"code":"200","data":{"version_code","version_name","url","desc"}}.
package com.milatec.frame.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.milatec.frame.tool.AppManager;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.util.Map;

public class UpdateManager {

    /** Asks url for the latest version; offers it when newer, else says this one is the latest (showLatest: always true). */
    public static void checkUpdate(String url, boolean showLatest) {
        new ApiTool().getApi(new RequestParams(url), new ApiListener() {
            @Override
            public void onComplete(RequestParams params, String result) {
                final Activity activity = AppManager.getInstance().getTopActivity();
                if (activity == null) return;
                JSONObject data = new JSONObject();
                try {
                    data = new JSONObject(result).getJSONObject("data");
                } catch (Exception ignored) {
                }
                if (data.optInt("version_code") > installedVersion(activity)) {
                    final String link = data.optString("url");
                    new AlertDialog.Builder(activity)
                            .setTitle("发现新版本 " + data.optString("version_name"))
                            .setMessage(data.optString("desc"))
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                }
                            })
                            .setNegativeButton("以后再说", null)
                            .show();
                } else {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Map<String, String> error) {
                Activity activity = AppManager.getInstance().getTopActivity();
                if (activity != null) {
                    Toast.makeText(activity, error.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static int installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
