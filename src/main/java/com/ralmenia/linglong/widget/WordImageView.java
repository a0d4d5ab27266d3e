package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Image button whose art is a placeholder: it writes its word (the content description that the
 * layout gives it) over the image, white outlined in dark so that it reads on any art, so the user
 * can tell what it does. It stays the ImageView that the code casts, fills, clicks and hides.
 */
public class WordImageView extends ImageView {
    private static final int OUTLINE = Color.parseColor("#333333");
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        String text = word.toString();
        // 12sp, smaller where the word would not fit the button's width
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        float width = wordPaint.measureText(text);
        if (width > getWidth()) {
            wordPaint.setTextSize(wordPaint.getTextSize() * getWidth() / width);
        }
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (wordPaint.descent() + wordPaint.ascent()) / 2f;
        wordPaint.setStyle(Paint.Style.STROKE);
        wordPaint.setColor(OUTLINE);
        canvas.drawText(text, x, y, wordPaint);
        wordPaint.setStyle(Paint.Style.FILL);
        wordPaint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, wordPaint);
    }
}
