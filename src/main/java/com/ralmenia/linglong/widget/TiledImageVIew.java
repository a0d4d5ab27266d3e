package com.ralmenia.linglong.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view of one content image of a salon, which may be a long picture; TiledImageLoader fills
 * it with the downloaded file, scaled down to fit the screen.
 */
public class TiledImageVIew extends ImageView {

    public TiledImageVIew(Context context) {
        super(context);
    }
}
