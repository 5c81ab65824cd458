/*
 * Static helpers for an Android video app, with no instances and all state in static fields or on
 * disk. Most methods read or write one key of the private "Preference" shared-preferences file,
 * each getter supplying its own default. The rest show dialogs, send analytics events, convert
 * bitmaps to and from files and Base64, parse duration strings and video URLs, and open the store
 * or the YouTube app. Two static fields are shared state: one progress dialog reused across
 * callers, and a stack of alert-dialog tags that showAlertDialog pushes and dismissDialog pops.
 */
package com.brarovex.videotray.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.intf.DialogCallback;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.api.GetDeviceList;
import com.brarovex.videotray.utility.pubnub.playtogopluspackets.PlayVideo;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class VideoTrayUtility {

    /**
     * Log tag passed to every QLog call in this class.
     */
    private static final String tag = VideoTrayUtility.class.getSimpleName();

    /**
     * Shared by all callers: showProgressDialog builds a new one only when none is showing, and
     * clears the field when hiding it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Tags of tagged alert dialogs treated as open; showAlertDialog refuses a tag already listed,
     * and dismissDialog removes the last entry.
     */
    private static ArrayList<String> dialogTags = new ArrayList<>();

    /**
     * commit() writes synchronously; its success flag is ignored here and by every other setter
     * below.
     */
    public static void setEverBindDevice(Context ctx, boolean is) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putBoolean("pref_ever_bind_device", is).commit();
    }

    /**
     * False until setEverBindDevice stores a value.
     */
    public static boolean isEverBindDevice(Context ctx) {
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("pref_ever_bind_device", false);
    }

    public static void setOldChannelNo(Context ctx, int no) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("pref_old_channel_no", no).commit();
    }

    /**
     * Falls back to 32 when nothing has been stored.
     */
    public static int getOldChannelNo(Context ctx) {
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("pref_old_channel_no", 32);
    }

    /**
     * Only the channel's id and name plus the videos are forwarded, so channel must be non-null.
     */
    public static void playVideos(final Context ctx, final Channel channel, final Video[] videos) {
        PlayVideo.sendPlayVideo(channel.getChannelId(), channel.getName(), videos);
    }

    /**
     * Same fallback of 32 as getOldChannelNo.
     */
    public static int getTempChannelNo(Context ctx) {
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("pref_temp_channel_no", 32);
    }

    public static void setTempChannelNo(Context ctx, int no) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("pref_temp_channel_no", no).commit();
    }

    public static void setTempChannelName(Context ctx, String name) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("pref_temp_channel_name", name).commit();
    }

    public static String getTempChannelName(Context ctx) {
        // An unset name comes back as an empty string, not null.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("pref_temp_channel_name", "");
    }

    public static String getTempChannelDescription(Context ctx) {
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("pref_temp_channel_description", "");
    }

    public static void setTempChannelDescription(Context ctx, String description) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("pref_temp_channel_description", description).commit();
    }

    public static int getUserPreferChannelNo(Context ctx) {
        // Falls back to 31, unlike the temp and old channel numbers.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("pref_user_prefer_ch_no", 31);
    }

    public static void setUserPreferChannelNo(Context ctx, int no) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("pref_user_prefer_ch_no", no).commit();
    }

    public static int getDefaultSort(Context ctx) {
        // Key spelling differs in case from most others here; getter and setter must use the
        // identical key.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("PREF_DEFAULT_SORT", 0);
    }

    public static void setDefaultSort(Context ctx, int sort) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("PREF_DEFAULT_SORT", sort).commit();
    }

    public static boolean getPlaySetting(Context ctx) {
        // Defaults to true when never set.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("pref_play_setting", true);
    }

    public static void setPlaySetting(Context ctx, boolean is) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putBoolean("pref_play_setting", is).commit();
    }

    public static void setUserPermission(Context ctx, boolean is) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putBoolean("PREF_USER_PERMISSION", is).commit();
    }

    public static boolean getUserPermission(Context ctx) {
        // Defaults to true when never set, unlike isAgreed.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("PREF_USER_PERMISSION", true);
    }

    public static void setAgreement(Context ctx, boolean is) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putBoolean("PREF_AGREEMENT", is).commit();
    }
    public static void sendGAEvent(String category) {
        // Passes a null action, which the three-argument overload turns into an empty string.
        VideoTrayUtility.sendGAEvent(category, null);
    }

    public static boolean isAgreed(Context ctx) {
        // False until setAgreement(true) is stored, as showPrivacyPolicy does on Agree.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("PREF_AGREEMENT", false);
    }

    public static void setAgreementVersion(Context ctx, int ver) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("PREF_AGREEMENT_VER", ver).commit();
    }

    public static void setAgreementUrl(Context ctx, String url) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("PREF_AGREEMENT_URL", url).commit();
    }

    public static int getAgreementVersion(Context ctx) {
        // Returns 0 when no agreement version has been stored yet.
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("PREF_AGREEMENT_VER", 0);
    }

    public static String getAgreementUrl(Context ctx) {
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("PREF_AGREEMENT_URL", "");
    }

    public static String getUpdateAt(Context ctx) {
        // Defaults to null, unlike the other string getters here, which default to "".
        return ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("PREF_UPDATE_AT", null);
    }

    public static void setUpdateAt(Context ctx, String updateAt) {
        ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("PREF_UPDATE_AT", updateAt).commit();
    }

    /**
     * Shows the policy page at url inside a dialog. Agree requests the device list for this
     * device's Android id and stores the agreement flag and version; Disagree stores false and,
     * when ctx is an Activity, closes it with finishAffinity.
     */
    public static void showPrivacyPolicy(final Context ctx, final int version, String url) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.privacy_webview, null);
        WebView webview = (WebView) v.findViewById(R.id.webview);

        WebSettings settings = webview.getSettings();
        // Font family and size apply to pages that do not set their own.
        settings.setStandardFontFamily("Roboto-Light");
        settings.setDefaultFontSize(14);
        webview.loadUrl(url);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (which == AlertDialog.BUTTON_POSITIVE) {
                    // The device list is requested before the agreement is saved, so the request
                    // goes out even if the preference write fails.
                    GetDeviceList.requestDeviceList(App.getAndroidId());
                    VideoTrayUtility.setAgreement(ctx, true);
                    VideoTrayUtility.setAgreementVersion(ctx, version);

                } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                    VideoTrayUtility.setAgreement(ctx, false);
                    // finishAffinity needs an Activity; with any other Context the dialog just
                    // closes.
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).finishAffinity();
                    }
                }
            }
        };

        // Not cancelable, so back presses and outside touches are ignored and only the two buttons
        // close it.
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.privacy_policy))
                .setView(v)
                .setPositiveButton(ctx.getString(R.string.agree), listener)
                .setNegativeButton(ctx.getString(R.string.disagree), listener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shows an alert with OK and cancel labels wired to one listener. A non-null tag makes the
     * call a no-op while a dialog with the same tag is still listed.
     */
    public static void showAlertDialog(
            final Context ctx,
            final String message, final String title,
            final String ok, final String cancel, DialogInterface.OnClickListener listener, final String tag, boolean cancelable) {

        // Nothing is shown for a finishing Activity, whose window can no longer host a new dialog.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return;
        }

        // A null tag skips the duplicate check and pushes nothing, so untagged dialogs can stack.
        if (tag != null) {
            for (String t : dialogTags) {
                if (TextUtils.equals(tag, t)) {
                    return;
                }
            }
            dialogTags.add(tag);
        }

        VideoTrayAlertDialogBuilder builder = new VideoTrayAlertDialogBuilder(ctx);
        // A null or empty title leaves the dialog without a title bar.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(ok, listener);
        builder.setNegativeButton(cancel, listener);
        builder.setDialogTag(tag);
        builder.setCancelable(cancelable);

        builder.show();
    }

    /**
     * A null dialog is ignored. Otherwise the most recently added tag is removed rather than this
     * dialog's own, so tags are released in last-in, first-out order.
     */
    public static void dismissDialog(DialogInterface dialog) {

        if (dialog != null) {

            if (dialogTags.size() > 0) {
                dialogTags.remove(dialogTags.size() - 1);
            }

            dialog.dismiss();
        }
    }

    public static void showModifyAlert(final Context ctx, DialogCallback callback) {
        // The fixed tag stops a second modify alert from opening over the first; not cancelable,
        // so only OK closes it.
        showAlertDialog(ctx, ctx.getString(R.string.modify_alert_message), ctx.getString(R.string.modify_alert_title),
                ctx.getString(android.R.string.ok), null, getDialogClickListener(callback), "TAG_MODIFY_BY_OTHER", false);
    }

    public static void showUpdateAlert(final Context ctx, DialogCallback callback) {
        // Same pattern as showModifyAlert, under its own tag.
        showAlertDialog(ctx, ctx.getString(R.string.update_alert_message), ctx.getString(R.string.update_alert_title),
                ctx.getString(android.R.string.ok), null, getDialogClickListener(callback), "TAG_UPDATE_BY_OTHER", false);
    }

    /**
     * Both buttons go through dismissDialog, so the tag is released before the callback runs. Any
     * other button value, such as neutral, does nothing and leaves the dialog open.
     */
    public static DialogInterface.OnClickListener getDialogClickListener(final DialogCallback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == AlertDialog.BUTTON_POSITIVE) {
                    VideoTrayUtility.dismissDialog(dialog);

                    if (callback != null) {
                        callback.onConfirm();
                    }

                } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                    VideoTrayUtility.dismissDialog(dialog);

                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Delegates with a null label.
     */
    public static void sendGAEvent(String category, String action) {
        VideoTrayUtility.sendGAEvent(category, action, null);
    }

    /**
     * Sends one event; a null or empty action becomes "", and the label may stay null.
     */
    public static void sendGAEvent(String category, String action, String label) {

        if (TextUtils.isEmpty(action)) {
            action = "";
        }

        // The event value is the current time in whole seconds, e.g. 1,700,000,000,500 ms gives
        // 1,700,000,000.
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(currentTimeSeconds())
                .build());

        QLog.logDebug(tag, "SendGA : ", category);
    }

    /**
     * show=true opens the shared dialog unless one is already visible; show=false cancels,
     * dismisses and forgets it. Failures in either path are only logged.
     */
    public static void showProgressDialog(boolean show, Context ctx, String msg, boolean cancelable) {

        if (show) {
            // Reduces to "none yet, or the previous one is no longer showing"; a second show while
            // one is visible is ignored.
            if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                try {
                    progressDialog = new ProgressDialog(ctx, R.style.TransparentDialog);
                    // show() must come first: it runs the dialog's own setup, which would replace
                    // a content view set earlier.
                    progressDialog.show();
                    // With no message, a custom layout replaces the standard message view.
                    if (msg == null || msg.equals("")) {
                        progressDialog.setContentView(R.layout.progressdialog);
                    } else {
                        progressDialog.setMessage(msg);
                    }
                    progressDialog.setCancelable(cancelable);

                } catch (Exception e) {
                    QLog.logError(tag, e.toString());
                }
            }

        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    // Cleared so the next show builds a fresh dialog instead of reusing a
                    // dismissed one.
                    progressDialog = null;
                }
            } catch (Exception e) {
                QLog.logError(tag, e.toString());
            }
        }
    }

    public static boolean isSdCardMounted() {
        String sdState = Environment.getExternalStorageState();
        QLog.logDebug(tag, "SD state : ", sdState);

        // True only when external storage is mounted read-write.
        return sdState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Tries the store app's market: link first; if no app handles it, falls back to the web store
     * page, which is not guarded.
     */
    public static void openInMarket(Context ctx, String packageName) {
        try {
            ctx.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (
                android.content.ActivityNotFoundException ex
        ) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Turns a seconds count into the video_length format with hours, minutes and seconds. 3725
     * gives h=1, m=(3725-3600)/60=2, s=3725-3600-120=5.
     */
    public static String formatVideoLength(Context ctx, String duration) {

        String formattedDuration = "--";

        try {
            // A non-numeric or null duration throws NumberFormatException here, leaving the "--"
            // placeholder.
            int seconds = Integer.valueOf(duration);
            int h = (seconds / 3600);
            int m = (seconds - h * 3600) / 60;
            int s = (seconds - h * 3600 - m * 60);
            formattedDuration = String.format(ctx.getString(R.string.video_length), h, m, s);
        } catch (NumberFormatException e) {
        }

        return formattedDuration;
    }

    /**
     * Always writes the same cache file, so each call replaces the previous thumbnail. Returns
     * null for a null bitmap or on an I/O error.
     */
    public static File saveThumbnail(Context ctx, Bitmap bmp) {
        File f = null;

        if (bmp != null) {
            File thumbnail = new File(ctx.getCacheDir(), "thumbnail.jpg");

            try {
                // If the file already exists this returns false, and the stream below still
                // truncates it.
                thumbnail.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 100; compressing into memory first means the file is opened only
                // once the bytes are ready.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] image = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(thumbnail);
                try {
                    fos.write(image);
                    fos.flush();
                } finally {
                    fos.close();
                }

                f = thumbnail;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * The DEFAULT flag wraps the output in lines, which decodeBase64ToBitmap reads back with the
     * same flag.
     */
    public static String encodeBitmapToBase64(Bitmap originBitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        originBitmap.compress(format, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null for a null string, and also when the decoded bytes are not an image
     * BitmapFactory can read.
     */
    public static Bitmap decodeBase64ToBitmap(String base64) {

        Bitmap bitmap = null;

        if (base64 != null) {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return bitmap;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the app-private file; errors are only logged.
     */
    public static void saveChannelToFile(Context ctx, String str) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput("channel.txt", Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(str);
            } finally {
                outputStreamWriter.close();
            }
        } catch (FileNotFoundException e) {
            QLog.logError(tag, e.toString());
        } catch (IOException e) {
            QLog.logError(tag, e.toString());
        }
    }

    /**
     * Reads back the file written by saveChannelToFile, or returns null when it is missing or
     * unreadable.
     */
    public static String loadChannelFromFile(Context ctx) {
        String channelStr = null;

        try {
            FileInputStream inputStream = ctx.openFileInput("channel.txt");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String receiveString = "";

            try {
                // readLine drops line breaks, so "a\nb" is returned as "ab".
                while ((receiveString = reader.readLine()) != null) {
                    builder.append(receiveString);
                }
            } finally {
                reader.close();
                inputStream.close();
            }

            channelStr = builder.toString();

        } catch (FileNotFoundException e) {
            QLog.logError(tag, e.toString());
        } catch (IOException e) {
            QLog.logError(tag, e.toString());
        }

        return channelStr;
    }

    /**
     * E.g. isSdkAtLeast(23) is true from Android 6.0 up.
     */
    public static boolean isSdkAtLeast(int apiVersion) {
        return Build.VERSION.SDK_INT >= apiVersion;
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Sums hours, minutes and seconds from a string starting with PT. "PT1H2M3S" gives 3600 after
     * H with "2M3S" left, then 120 with "3S" left, then 3, so 3723. Any other prefix gives 0.
     */
    public static int parseDurationSeconds(String duration) {

        int result = 0;

        if (duration.startsWith("PT")) {
            duration = duration.substring(2);

            // A unit letter at index 0, with no digits before it, is skipped; non-numeric digits
            // throw NumberFormatException to the caller.
            if (duration.indexOf('H') > 0) {
                int h = Integer.valueOf(duration.substring(0, duration.indexOf('H')));
                result += h * 60 * 60;
                duration = duration.substring(duration.indexOf('H') + 1);
            }

            if (duration.indexOf('M') > 0) {
                int m = Integer.valueOf(duration.substring(0, duration.indexOf('M')));
                result += m * 60;
                duration = duration.substring(duration.indexOf('M') + 1);
            }

            if (duration.indexOf('S') > 0) {
                int s = Integer.valueOf(duration.substring(0, duration.indexOf('S')));
                result += s;
            }
        }

        return result;
    }

    public static String extractVideoId(String url) {
        String videoId = null;

        if (url.contains("youtu.be")) {

            // When ".be/" is missing, indexOf returns -1 and start becomes 3, not 0, so the start
            // != 0 guard does not catch it. The id then runs from index 3 up to the query's '?'
            // (else the first '&'), or to the end of the string.
            int start = url.indexOf(".be/") + 4;
            int query = url.indexOf('?', start);
            int end = query > 0 ? query : url.indexOf('&');

            if (start != 0) {
                if (end > 0) {
                    videoId = url.substring(start, end);
                } else {
                    videoId = url.substring(start);
                }
            }

        } else {

            // indexOf returns -1 when there is no '=', so start becomes 0 and the guard below
            // returns null.
            int start = url.indexOf("=") + 1;
            int end = url.indexOf('&');

            if (start != 0) {
                if (end > 0) {
                    videoId = url.substring(start, end);
                } else {
                    videoId = url.substring(start);
                }
            }
        }

        return videoId;
    }

    public static boolean isNetworkConnected(Context ctx) {

        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Below API 23 this returns true, as permissions are granted at install; a null context, null
     * array or empty array also yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (VideoTrayUtility.isSdkAtLeast(Build.VERSION_CODES.M) && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static float dpToPx(Context context, int valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. 16 dp on a display with density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public static boolean isYouTubeInstalled(Context ctx) {
        String packageName = "com.google.android.youtube";
        // No launch intent means YouTube is either not installed or has no launcher entry; both
        // count as not installed.
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * A null id does nothing. The app link is tried first, then the web watch page; without the
     * app, a cancelable prompt offers to open its store page.
     */
    public static void playOnYouTube(final Context ctx, final String id) {

        if (id != null) {
            QLog.logDebug(tag, "playOnYouTube id : ", id);

            if (VideoTrayUtility.isYouTubeInstalled(ctx)) {
                try {
                    ctx.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vnd.youtube:" + id)));
                } catch (ActivityNotFoundException e) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
                }

            } else {

                // Untagged, so no entry is pushed, and the listener dismisses the dialog directly
                // instead of through dismissDialog.
                VideoTrayUtility.showAlertDialog(ctx, ctx.getString(R.string.not_installed_youtube_msg),
                        ctx.getString(R.string.not_installed_youtube_title),
                        ctx.getString(R.string.install), ctx.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                    VideoTrayUtility.openInMarket(ctx, "com.google.android.youtube");
                                }

                                dialog.dismiss();
                            }
                        }, null, true);
            }
        }
    }
}
