// SKELETON: filled by issue 13
package com.ralmenia.linglong;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Screen with a pull-to-refresh list: a pull reloads it, reaching its end says so.
 */
public class PullToRefresh extends Activity {

    /** Reloads the list in the background; one instance per pull. */
    class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
