/*
 * Shows a pull-to-refresh list of the times the screen was refreshed. onCreate makes a
 * PullToRefreshListView the whole content view, wires its refresh and end-of-list listeners, and
 * binds an ArrayAdapter over refreshTimes to the inner ListView. A pull stamps the header's
 * last-updated label and starts a RefreshTask. That task's onPostExecute runs on the main thread,
 * puts the new time first, notifies the adapter and ends the refresh.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a pull-to-refresh list of the times it was refreshed: a pull reloads it (the
 * newest time on top), reaching its end says so.
 */
public class PullToRefresh extends Activity {
    /**
     * Backing list of the adapter, newest first; it changes only in onPostExecute, which must
     * notify the adapter after each change.
     */
    private final List<String> refreshTimes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PullToRefreshListView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshView = new PullToRefreshListView(this, null);
        setContentView(refreshView);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                RefreshTask refreshTask = new RefreshTask();
                if (refreshTask instanceof AsyncTask) {
                    NBSAsyncTaskInstrumentation.execute(refreshTask);
                } else {
                    refreshTask.execute();
                }
            }
        });
        refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(PullToRefresh.this, "End of List!", Toast.LENGTH_SHORT).show();
            }
        });
        // The adapter reads refreshTimes directly, so additions show only after
        // notifyDataSetChanged; the cast relies on android.R.id.list naming the ListView inside
        // the refresh view.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, refreshTimes);
        ((ListView) refreshView.findViewById(android.R.id.list)).setAdapter(adapter);
    }

    /** Reloads the list in the background; one instance per pull. */
    class RefreshTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Uses the same format flags as the label set in onRefresh, so each list entry matches
            // the header's last-updated text.
            return DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }

        @Override
        protected void onPostExecute(String time) {
            // Inserting at index 0 keeps the newest time on top.
            refreshTimes.add(0, time);
            adapter.notifyDataSetChanged();
            // Ends the refreshing state that the pull started.
            refreshView.onRefreshComplete();
        }
    }
}
