/*
 * Backs a list of salon drafts, each row showing the title (or a placeholder) and the formatted
 * update time. The adapter is also the click listener for each row's delete button and wrapper,
 * and each of those views carries its current draft as a tag set on every bind. Deleting asks for
 * confirmation, shows a non-cancelable progress dialog, calls SalonDraftApi.delete and remembers
 * the id in pendingDraftId. deleteCallback then removes that draft from the list and broadcasts a
 * draft-count update, or shows a toast on failure. Tapping the wrapper opens the editor with the
 * whole draft.
 */
package com.ralmenia.linglong.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonDraftApi;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.app.SalonEditorNewActivity;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿列表adapter
 */
public class SalonDraftAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = SalonDraftAdapter.class.getSimpleName();

    private Context context;
    private List<SalonDraft> drafts;
    /**
     * Id of the draft whose deletion was last confirmed; deleteCallback's success path uses it to
     * find the row to remove.
     */
    private int pendingDraftId;
    /**
     * The single progress dialog shown during a delete; showProgressDialog replaces it and the
     * callback cancels it.
     */
    private ProgressDialog progressDialog;

    public SalonDraftAdapter(Context context) {
        this.context = context;
        this.drafts = new ArrayList<SalonDraft>();
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int i) {
        return drafts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.salon_draft_list_item, null);
            SalonDraftViewHolder viewHolder = new SalonDraftViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.draft_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.draft_update_time);
            viewHolder.deleteButton = convertView.findViewById(R.id.btn_delete);
            // The adapter itself listens to both views, and onClick tells them apart by view id.
            viewHolder.deleteButton.setOnClickListener(this);
            viewHolder.wrapperView = convertView.findViewById(R.id.salon_draft_wrapper);
            viewHolder.wrapperView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }

        SalonDraftViewHolder viewHolder = (SalonDraftViewHolder) convertView.getTag();
        SalonDraft draft = drafts.get(position);
        String title = draft.getTitle();
        viewHolder.titleView.setText(TextUtils.isEmpty(title) ? "未命名话题" : title);
        // Tags are reset on every bind so a recycled row's buttons act on the draft now shown, not
        // the one from before.
        viewHolder.deleteButton.setTag(draft);
        viewHolder.timeView.setText(AppUtils.formatTime(draft.getUpdateAt()));
        viewHolder.wrapperView.setTag(draft);

        return convertView;
    }

    /**
     * Null keeps the current list; a non-null list is used by reference, so clearDrafts and
     * addDrafts change the caller's list.
     */
    public void setDrafts(List<SalonDraft> drafts) {
        if (null != drafts) {
            this.drafts = drafts;
        }
    }

    public void clearDrafts() {
        if (null == drafts) {
            this.drafts = new ArrayList<SalonDraft>();
        } else {
            this.drafts.clear();
        }
    }

    /**
     * Appends in place; none of these mutators call notifyDataSetChanged.
     */
    public void addDrafts(List<SalonDraft> drafts) {
        if (null != drafts) {
            this.drafts.addAll(drafts);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // A view without a draft tag is ignored.
        final SalonDraft draft = (SalonDraft) view.getTag();
        if (null == draft) {
            return;
        }
        switch (view.getId()) {
            // The API call and pendingDraftId are set only when "删除" is pressed; "取消" just closes
            // the dialog.
            case R.id.btn_delete:
                new AlertDialog.Builder(context).setMessage("删除草稿?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog();
                        SalonDraftApi.delete(String.valueOf(draft.getDraftId()), deleteCallback);
                        pendingDraftId = draft.getDraftId();
                    }
                }).setNegativeButton("取消", null).show();
                // This buried-point event is sent as soon as the dialog is shown, before and
                // whatever the user chooses.
                UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSDraftIdListVC", "CancelDeleteDraftEvent", String.valueOf(view.getId()), "0");
                break;
            // Logs two analytics events and then starts the editor activity.
            case R.id.salon_draft_wrapper:
                AnalyticsTracker.getInstance().trackEvent("draft_edit", null, "草稿列表页");
                UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSDraftIdListVC", "publishDraftEvent", String.valueOf(view.getId()), "0");
                Intent editIntent = new Intent(context, SalonEditorNewActivity.class);
                // The whole draft is handed to the editor as a serialized extra.
                editIntent.putExtra("extra_salon_draft", draft);
                context.startActivity(editIntent);
                break;
        }
    }


    /**
     * Dismisses any earlier dialog first so only one is showing. Exceptions from dismiss or show
     * are swallowed, so a failed show just leaves no dialog. It is not cancelable, so it stays up
     * until the callback cancels it.
     */
    private void showProgressDialog() {

        if (null != progressDialog) {

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // do nothing
            }
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("请稍候");
            progressDialog.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Safe to call when no dialog was ever created.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }

    /**
     * Shared by every delete; the success path broadcasts ACTION_UPDATE_DRAFT_COUNT through
     * LocalBroadcastManager before changing the list.
     */
    private IResponseCallback<Object> deleteCallback = new IResponseCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            dismissProgressDialog();
            Intent intent = new Intent("ACTION_UPDATE_DRAFT_COUNT");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            //删除草稿成功后，根据pendingDraftId从列表中移除对应的草稿
            for (int i = 0; i < drafts.size(); i++) {
                SalonDraft draft = drafts.get(i);
                // Removes only the first draft with a matching id and refreshes the view; if none
                // matches, the list is left as it is.
                if (draft.getDraftId() == pendingDraftId) {
                    drafts.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onError(String msg, int cause) {
            dismissProgressDialog();
            // Shows the server message, or a default text when msg is null.
            Toast.makeText(context, null == msg ? "未能删除此草稿" : msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Views cached at inflation; the two clickable ones hold the bound draft in their tags.
     */
    class SalonDraftViewHolder {
        TextView titleView;
        TextView timeView;
        View deleteButton;
        View wrapperView;
    }
}
