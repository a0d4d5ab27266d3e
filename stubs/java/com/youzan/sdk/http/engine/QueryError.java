// Stand-in for the Youzan shop SDK's request error; the real SDK is not served.
package com.youzan.sdk.http.engine;

public class QueryError {

    private final String msg;

    public QueryError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
