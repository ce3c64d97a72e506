/*
 * Helpers that read an Android system property through the getprop shell command and test whether
 * the app runs as a system app.
 */
package com.mineto.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    /**
     * Returns the first output line of getprop, or null on IOException; it also returns null when
     * the command prints nothing, because readLine then hits end of stream.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            p.destroy();
        } catch (IOException ex) {
            Log.d("getprop", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("getprop", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public static boolean isAlreadySys(Context context) {
        String SYSTEM_APP_FOLDER = Build.VERSION.SDK_INT >= 19 ? "/system/priv-app/"
                : "/system/app/";
        // FLAG_SYSTEM is the lowest bit, so masking and comparing with 1 tests just that bit.
        boolean isSystem = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 1;

        // When the flag is clear, the presence of the named APK in the folder chosen by SDK level
        // counts as a system install too.
        if (!isSystem) {
            isSystem = new File(SYSTEM_APP_FOLDER + "protect.eye.apk").exists();
        }

        return isSystem;
    }
}
