/*
 * When run, turns on the refresh indicator of the activity's refreshLayout but starts no loading
 * itself.
 */
package com.ralmenia.linglong.app;

class SpecialListRefreshRunnable implements Runnable
{
    final SpecialListActivity activity;

    SpecialListRefreshRunnable(SpecialListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshLayout.setRefreshing(true);
    }
}// End Class
