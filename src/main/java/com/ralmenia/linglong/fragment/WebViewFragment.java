package com.ralmenia.linglong.fragment;

/**
 * A shop web page inside the main screen (argument "signurl": a good's or label's page), with
 * the page's own title.
 */
public class WebViewFragment extends WebFragment {

    @Override
    protected String getUrl() {
        return getArguments().getString("signurl");
    }
}
