// Stand-in for the Youzan shop SDK's user-registration callback; the real SDK is not served.
package com.youzan.sdk.http.engine;

public interface OnRegister {
    void onFailed(QueryError error);

    void onSuccess();
}
