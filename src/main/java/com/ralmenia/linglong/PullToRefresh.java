package com.ralmenia.linglong;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a pull-to-refresh list of the times it was refreshed: a pull reloads it (the
 * newest time on top), reaching its end says so.
 */
public class PullToRefresh extends Activity {
    private final List<String> refreshTimes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PullToRefreshListView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshView = new PullToRefreshListView(this, null);
        setContentView(refreshView);
        refreshView.setOnRefreshListener(new PullToRefresh$1(this));
        refreshView.setOnLastItemVisibleListener(new PullToRefresh$2(this));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, refreshTimes);
        ((ListView) refreshView.findViewById(android.R.id.list)).setAdapter(adapter);
    }

    /** Reloads the list in the background; one instance per pull. */
    class RefreshTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }

        @Override
        protected void onPostExecute(String time) {
            refreshTimes.add(0, time);
            adapter.notifyDataSetChanged();
            refreshView.onRefreshComplete();
        }
    }
}
