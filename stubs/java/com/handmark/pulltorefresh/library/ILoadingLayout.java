// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library); the library is not served.
package com.handmark.pulltorefresh.library;

/** The texts of the pull-to-refresh header. */
public interface ILoadingLayout {

    /** Second line under the main label, e.g. "last updated 10:32"; null or empty hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
