/*
 * An ImageView that, while selected, paints a fixed checker bitmap over its image, centred
 * horizontally against the top edge; each constructor loads that bitmap first so onDraw can draw
 * it.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.ralmenia.linglong.R;

public class CheckerImageView extends ImageView {
    public CheckerImageView(Context context) {
        super(context);
        initBitmap();
    }

    public CheckerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public CheckerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap();
    }

    private Bitmap checkerBitmap;

    private void initBitmap(){
        Paint paint = new Paint();
        paint.setDither(true);
        // Decoded once per view, from the tag_checker drawable.
        checkerBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.tag_checker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()){
            // Drawn after super.onDraw so it sits on top of the image; a 100 px wide view and a 40
            // px bitmap give x = (100 - 40) / 2 = 30.
            canvas.drawBitmap(checkerBitmap,(getWidth()-checkerBitmap.getWidth())/2,0,null);
        }
    }
}
