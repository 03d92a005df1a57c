// Stands in for the common library's runtime-permission dispatcher: asks for what is not granted and
// answers on the target's @PermissionSuccess / @PermissionFail method with the same request code.
package cn.zero.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static void request(Activity target, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        if (denied.isEmpty()) invoke(target, PermissionSuccess.class, requestCode);
        else ActivityCompat.requestPermissions(target, denied.toArray(new String[0]), requestCode);
    }

    public static void onResult(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        invoke(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(type);
                int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                        : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
                if (a == null || code != requestCode) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
