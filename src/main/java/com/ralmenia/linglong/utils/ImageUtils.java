package com.ralmenia.linglong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picture jobs of the editors: the camera's target file, decoding a picked image at about the
 * editor's width, scaling, and names that carry an image's size ("img_<time>_<w>x<h>.jpg"), so a
 * reader can size an image's view from its name before the image arrives.
 */
public class ImageUtils {

    private static final Pattern SIZE_IN_NAME = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+");

    /** A new file in the app's image dir for the camera to write into. */
    public static Uri createCaptureUri() {
        return Uri.fromFile(AppUtils.createImageFile("capture_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Decodes the image, halving its size while it stays at least width wide; null if unreadable. */
    public static Bitmap decodeBitmap(Context context, Uri uri, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inSampleSize = 1;
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** The bitmap scaled to width, keeping its proportions; null stays null. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static String generateImageName(int width, int height) {
        return "img_" + System.currentTimeMillis() + "_" + width + "x" + height + ".jpg";
    }

    /**
     * Height of a picture shown imageWidth wide (no wider than containerWidth, when that is
     * known), from the size in its name; 0 when the name carries no size.
     */
    public static int calculateHeight(String pic, int containerWidth, int imageWidth) {
        if (TextUtils.isEmpty(pic)) {
            return 0;
        }
        Matcher m = SIZE_IN_NAME.matcher(pic);
        if (!m.find()) {
            return 0;
        }
        int width = Integer.parseInt(m.group(1));
        int height = Integer.parseInt(m.group(2));
        int shown = containerWidth > 0 ? Math.min(imageWidth, containerWidth) : imageWidth;
        if (width <= 0 || shown <= 0) {
            return 0;
        }
        return Math.round((float) height * shown / width);
    }
}
