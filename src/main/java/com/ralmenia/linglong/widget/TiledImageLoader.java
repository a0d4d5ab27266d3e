package com.ralmenia.linglong.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * Glide download target for a TiledImageVIew: decodes the downloaded file, halved as often as
 * needed to be no wider than the screen and no taller than MAX_HEIGHT (the largest bitmap a view
 * can draw), shows it in the view and then hands the file to the listener.
 */
public class TiledImageLoader extends SimpleTarget<File> {
    private static final int MAX_HEIGHT = 4096;

    public interface Listener {
        void onImageLoaded(File file, TiledImageVIew view);
    }

    private final TiledImageVIew view;
    private final Listener listener;

    public TiledImageLoader(TiledImageVIew view, Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(File file, GlideAnimation<? super File> animation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int maxWidth = view.getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onImageLoaded(file, view);
        }
    }
}
