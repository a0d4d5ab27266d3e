package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.app.CommonWebActivity;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Content;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: server and image hosts (settings, read from system properties so tests and
 * the start command can point them at a local server), logging, login checks, formatting and
 * small file jobs.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String ERROR_LOG_FILE = "error_log.txt";
    private static final String IMAGE_DIR = "com.ralmenia.linglong";

    // ---- hosts ----

    public static String getBaseUrl() {
        return System.getProperty("linglong.baseUrl", "http://api.backend.example/api/");
    }

    /** Host of the image store; callers append the image key directly, so it ends with '/'. */
    public static String getImageBaseUrl() {
        return System.getProperty("linglong.imageBaseUrl", "http://img.app.example/");
    }

    public static String getShareHost() {
        return System.getProperty("linglong.shareHost", "http://share.app.example/");
    }

    /** Joins base and path with exactly one '/'. */
    public static String buildUrl(String base, String path) {
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    public static String getUserShareUrl(int userId) {
        return getShareHost() + "index/user?userid=" + userId;
    }

    // ---- logging ----

    public static void logDebug(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /** Appends a time-stamped line to error_log.txt in the app's files dir. */
    public static void saveErrorLog(Context context, String msg) {
        if (context == null) {
            context = LinglongApplication.getAppContext();
        }
        Log.e(TAG, String.valueOf(msg));
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(context.getFilesDir(), ERROR_LOG_FILE), true);
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "cannot write error log", e);
        } finally {
            closeQuietly(writer);
        }
    }

    // ---- sizes ----

    private static float density(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * density(context));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * density(context);
    }

    // ---- login ----

    /** True with a valid account; otherwise the login screen is opened and false returned. */
    public static boolean checkLogin(Context context) {
        if (Account.hasValidAccount()) {
            return true;
        }
        startLogin(context);
        return false;
    }

    /** Called when the server answers "login expired": drops the stale login and opens login. */
    public static void gotoLogin(Context context) {
        clearLoginState(context);
        startLogin(context);
    }

    /** Local sign-out: an empty account and no remembered account name; the screens that listen are told. */
    public static void clearLoginState(Context context) {
        Account.setAccount(new Account());
        PrefsUtils.putString(context, "pref_account_user_account", "");
        LocalBroadcastManager.getInstance(LinglongApplication.getAppContext()).sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
    }

    private static void startLogin(Context context) {
        if (context == null) {
            context = LinglongApplication.getAppContext();
        }
        Intent intent = new Intent(context, LoginOrRegistActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "login screen not found", e);
        }
    }

    /** Lists the report reasons in key order; the listener gets the picked index. */
    public static void showReportDialog(Activity activity, DialogInterface.OnClickListener listener) {
        String[] reasons = new String[ReportReasons.REPORT_REASONS.size()];
        for (int i = 0; i < reasons.length; i++) {
            reasons[i] = ReportReasons.REPORT_REASONS.valueAt(i);
        }
        new AlertDialog.Builder(activity).setTitle("举报").setItems(reasons, listener).show();
    }

    public static String encryptPassword(String password) {
        return md5(password);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- formatting ----

    /** 9999 → "9999", 12345 → "1.2万", 120000 → "12万". */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String s = String.format(Locale.CHINA, "%.1f", count / 10000.0);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    /** A time in ms (or seconds, if small) as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        if (time < 100000000000L) {
            time *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** A numeric time string is formatted like formatTime(long); any other text is kept. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return formatTime(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Tags separated by commas or spaces, joined again with sep. */
    public static String formatTags(String tags, String sep) {
        if (TextUtils.isEmpty(tags)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags.split("[,，\\s]+")) {
            if (tag.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(sep);
                }
                sb.append(tag);
            }
        }
        return sb.toString();
    }

    /** Content text as shown: common HTML entities decoded, line ends unified, ends trimmed. */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace("&nbsp;", " ").replace("&quot;", "\"")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    /** Sets the text in the style its content block asks for (bold, italic); normal leaves it. */
    public static void applyTextStyle(TextView textView, Content content) {
        if (content != null && content.getStyle() != Typeface.NORMAL) {
            textView.setTypeface(textView.getTypeface(), content.getStyle());
        }
    }

    // ---- intents, state ----

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Pages open in the app's own browser.
        Intent intent = new Intent(context, CommonWebActivity.class).setData(Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + url, e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** False for null, or an activity that is finishing or destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            return isAlive((Activity) context);
        }
        return context != null;
    }

    // ---- files ----

    /** The app's image dir on external storage (where the local image server looks), else files dir. */
    private static File getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(LinglongApplication.getAppContext().getFilesDir(), "images");
            dir.mkdirs();
        }
        return dir;
    }

    public static File createImageFile(String name) {
        return new File(getImageDir(), name);
    }

    /** Writes the bitmap as PNG when the name ends in .png, else as JPEG. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Copies a loaded image file into the image dir under the given name. */
    public static boolean saveImageFile(File file, String name) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(name)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(new File(getImageDir(), name));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + file, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
