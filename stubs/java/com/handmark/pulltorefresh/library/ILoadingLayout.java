// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library); the library is not served.
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** The texts and icon of the pull-to-refresh header/footer. */
public interface ILoadingLayout {

    /** Second line under the main label, e.g. "last updated 10:32"; null hides it. */
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    /** Shown while pulling, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once the pull is far enough that releasing refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);
}
