package com.ralmenia.linglong.adapter;

import android.content.Context;

/**
 * List adapter of the salons found by a search: SearchResultAdapter under the name the search
 * list uses.
 */
public class SalonAdapter extends SearchResultAdapter {

    public SalonAdapter(Context context) {
        super(context);
    }
}
