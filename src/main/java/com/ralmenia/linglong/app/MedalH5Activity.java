package com.ralmenia.linglong.app;

/**
 * The medal and join web pages (extra EXTRA_URL, a full address with its query), shown like the
 * shop's pages.
 */
public class MedalH5Activity extends H5Activity {
    public static final String EXTRA_URL = "extra_url";

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
