// Stand-in for the JPush alias/tag result callback; the real SDK is not used.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success; this stand-in only ever answers with a failure code. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
