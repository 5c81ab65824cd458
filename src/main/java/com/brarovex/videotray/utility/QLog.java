/*
 * Formats log lines as "[tag] " followed by every argument appended in order through
 * StringBuilder, so a null argument prints as "null". Each line is written under the fixed TAG at
 * verbose, debug, warning or error level. All but logError also return the composed string, which
 * lets a caller reuse the exact text it logged.
 */
package com.brarovex.videotray.utility;

import android.util.Log;

public class QLog {
    public static final String TAG = "VideoTray";

    private static String formatTag(String tag) {
        return "[" + tag + "] ";
    }

    public static String logVerbose(String tag, Object... msg) {
        StringBuilder content = new StringBuilder();
        content.append(formatTag(tag));

        for (Object obj : msg) {
            content.append(obj);
        }

        String contentString = content.toString();
        Log.v(TAG, contentString);

        return contentString;
    }

    public static String logDebug(String tag, Object... msg) {
        StringBuilder content = new StringBuilder();
        content.append(formatTag(tag));

        for (Object obj : msg) {
            content.append(obj);
        }

        String contentString = content.toString();
        Log.d(TAG, contentString);

        return contentString;
    }

    public static String logWarning(String tag, Object... msg) {
        StringBuilder content = new StringBuilder();
        content.append(formatTag(tag));

        for (Object obj : msg) {
            content.append(obj);
        }

        String contentString = content.toString();
        Log.w(TAG, contentString);

        return contentString;
    }

    public static void logError(String tag, Object... msg) {
        StringBuilder content = new StringBuilder();
        content.append(formatTag(tag));

        for (Object obj : msg) {
            content.append(obj);
        }

        Log.e(TAG, content.toString());
    }
}
