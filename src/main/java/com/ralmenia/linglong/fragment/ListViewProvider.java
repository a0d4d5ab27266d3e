/*
 * Exposes a ListView through a single getter for callers that need the list.
 */
package com.ralmenia.linglong.fragment;

import android.widget.ListView;

public interface ListViewProvider {
	ListView getListView();
}
