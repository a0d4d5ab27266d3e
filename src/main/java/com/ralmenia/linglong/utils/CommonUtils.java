package com.ralmenia.linglong.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ralmenia.linglong.model.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and conversions used across the screens.
 */
public class CommonUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A Chinese mobile number: 11 digits starting with 13-19. */
    public static boolean isValidMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** Whether a chat user name ("linglong_" + user id) is the signed-in user. */
    public static boolean isCurrentUser(String chatName) {
        if (chatName == null || !Account.hasValidAccount()) {
            return false;
        }
        String id = String.valueOf(Account.getAccount().getUserid());
        return chatName.equals("linglong_" + id) || chatName.equals(id);
    }


    /** {width, height} of the screen in pixels. */
    public static float[] getScreenSize(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * "刚刚" under a minute, then "x分钟前", "x小时前", "x天前" up to 30 days, then the date. The
     * time is in ms, or in seconds when it is too small to be ms.
     */
    public static String formatTimeAgo(long time) {
        if (time <= 0) {
            return "";
        }
        if (time < 100000000000L) {
            time *= 1000;
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** Takes a number (ms or seconds) or "yyyy-MM-dd HH:mm:ss"; any other text is kept. */
    public static String formatTimeAgo(String time) {
        if (isBlank(time)) {
            return "";
        }
        time = time.trim();
        try {
            return formatTimeAgo(Long.parseLong(time));
        } catch (NumberFormatException e) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
                return formatTimeAgo(date.getTime());
            } catch (ParseException pe) {
                return time;
            }
        }
    }
}
