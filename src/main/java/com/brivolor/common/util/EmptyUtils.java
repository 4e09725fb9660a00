package com.brivolor.common.util;

import android.content.Context;

import java.io.File;
import java.util.List;

public class EmptyUtils {

    /**
     * Check if the list is empty
     */
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Check if the list is not empty
     */
    public static boolean isNotEmpty(List list) {
        return !EmptyUtils.isEmpty(list);
    }

    /**
     * Check if the string is empty
     */
    public static boolean isEmpty(String string) {
        // null and "" count as empty. Whitespace-only strings do not.
        return string == null || string.isEmpty();
    }

    /**
     * Check if the string is not empty
     */
    public static boolean isNotEmpty(String string) {
        return !EmptyUtils.isEmpty(string);
    }

    /**
     * Falls back to the files directory when getCacheDir returns null. The result is still null if
     * both are.
     */
    public static File getCacheOrFilesDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        return cacheDir;
    }
}
