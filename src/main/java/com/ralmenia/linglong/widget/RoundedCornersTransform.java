package com.ralmenia.linglong.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of an image: corners of the given radius (at most
 * half the shorter side, so 100 turns a 160px head image into a circle), the image inset by margin
 * on every side with the rest left transparent.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private final int radius;
    private final int margin;

    public RoundedCornersTransform(BitmapPool pool, int radius, int margin) {
        super(pool);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = Math.min(radius, Math.min(width, height) / 2f - margin);
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransform(radius=" + radius + ", margin=" + margin + ")";
    }
}
