package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * The animation of a salon card's icon as its salon opens: the icon swells and settles. The
 * controller rides along to the detail page in its arguments; its views do not.
 */
public class SalonAnimController implements Serializable {
    private static final long DURATION_MILLIS = 300;

    private transient Activity activity;
    private transient ImageViewProvider imageViewProvider;

    public interface ImageViewProvider {
        ImageView getImageView();
    }

    public SalonAnimController(Activity activity) {
        this.activity = activity;
    }

    public void setImageViewProvider(ImageViewProvider provider) {
        this.imageViewProvider = provider;
    }

    public void startAnimation() {
        ImageView view = imageViewProvider == null ? null : imageViewProvider.getImageView();
        if (view == null || !AppUtils.isAlive(activity)) {
            return;
        }
        ScaleAnimation swell = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        swell.setDuration(DURATION_MILLIS);
        swell.setRepeatCount(1);
        swell.setRepeatMode(Animation.REVERSE);
        view.startAnimation(swell);
    }
}
