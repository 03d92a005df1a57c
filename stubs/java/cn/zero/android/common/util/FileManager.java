// Stands in for the common library's cache helper: the app's cache files and xUtils' image memory cache.
package cn.zero.android.common.util;

import org.xutils.x;

import java.io.File;

public class FileManager {

    public static void clearCacheFiles() {
        delete(x.app().getCacheDir(), false);
        delete(x.app().getExternalCacheDir(), false);
    }

    public static void clearMemCache() {
        x.image().clearMemCache();
    }

    private static void delete(File file, boolean self) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child, true);
        if (self) file.delete();
    }
}
