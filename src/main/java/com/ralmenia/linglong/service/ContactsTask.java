// SKELETON: filled by issue 12
package com.ralmenia.linglong.service;

import android.os.AsyncTask;

/**
 * Reads the phone's contacts in the background for finding friends.
 */
public class ContactsTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
