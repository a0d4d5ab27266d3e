/*
 * Handles item clicks on SpecialListActivity's list by the clicked view's id rather than its
 * position: only a row whose view is footer_wrapper calls activity.loadMore(), and every other
 * item click is ignored.
 */
package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.AdapterView;

import com.ralmenia.linglong.R;

class SpecialListItemClickListener implements AdapterView.OnItemClickListener
{
    final SpecialListActivity activity;

    SpecialListItemClickListener(SpecialListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (view.getId())
        {
            case R.id.footer_wrapper:
            {
                activity.loadMore();
                break;
            }
        }// End switch
    }// End onItemClick()
}// End Class
