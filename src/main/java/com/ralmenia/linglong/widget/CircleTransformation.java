/*
 * Glide calls transform with the decoded source and ignores outWidth and outHeight. It reuses a
 * pooled bitmap of side 2 * radius when one exists, paints the source through a BitmapShader whose
 * matrix crops and scales it into a circle, then strokes the optional border on top. getId
 * includes radius and borderWidth, so cached results of different shapes are kept apart.
 */
package com.ralmenia.linglong.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for round head images: the centre square of the image scaled into a circle
 * of the given radius (a bitmap 2 * radius wide), ringed by a white border of borderWidth.
 */
public class CircleTransformation extends BitmapTransformation {
    private final int radius;
    private final int borderWidth;

    public CircleTransformation(BitmapPool pool, int radius, int borderWidth) {
        super(pool);
        this.radius = radius;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = 2 * radius;
        // pool.get returns null when no bitmap of this size and config is pooled, hence the
        // fallback to a new bitmap.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        // The translate moves the centred square's corner to the origin, and the scale then fits
        // it to size. For a 300x200 source with radius 50: side is 200, x shifts by -50, y by 0,
        // and the scale is 100/200 = 0.5.
        matrix.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        matrix.postScale(size / (float) side, size / (float) side);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so drawing at radius minus half the width keeps the
            // whole border inside the bitmap. With radius 50 and border 4, the circle is drawn at
            // 48 and the stroke covers 46 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public String getId() {
        return "CircleTransformation(radius=" + radius + ", border=" + borderWidth + ")";
    }
}
