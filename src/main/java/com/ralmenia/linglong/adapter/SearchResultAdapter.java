/*
 * Shows search hits in a list, where each hit is either a salon or a participation inside a salon,
 * and opens the matching detail screen when a row is tapped. getView fills recycled rows from
 * searchInfos, turns the <tag> markers in the text into colored spans, and stores the row's
 * SearchInfo on the clickable wrapper. Because the listener reads that stored item, the one
 * listener made per inflated row always opens the item the row now shows. A tap goes through
 * openItem, which records analytics and posts an OpenFragmentEvent on the default EventBus.
 * Callers fill the list with setSearchInfos or addSearchInfos and must then call
 * notifyDataSetChanged themselves, since only clear does so.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.ParticipationFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.model.SearchInfo;
import com.ralmenia.linglong.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Values compared against SearchInfo.getResult_type(). Only IS_SALON is tested here; any other
     * type is shown and opened as a participation.
     */
    public static final int IS_SALON = 1;
    public static final int IS_TAKEPART = 2;
    /**
     * Closing and opening halves of the highlight markup. "<tag>" becomes html_first and "</tag>"
     * becomes html_end before Html.fromHtml parses the text, so "a<tag>b</tag>" renders with only
     * "b" colored.
     */
    private static final String html_end = "</font></span>";
    private static final String html_first = "<span ><font color=\"#F85208\">";
    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    private Context context;
    /**
     * Never null: it starts as an empty list, and setSearchInfos ignores null. After
     * setSearchInfos it is the caller's own list, not a copy, so addSearchInfos and clear change
     * that list too.
     */
    private List<SearchInfo> searchInfos;

    public SearchResultAdapter(Context context) {
        this.context = context;
        searchInfos = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return searchInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return searchInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            // The holder is stored as the view's tag, so later binds of a recycled view skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_salon_list_item, null);
            SearchViewHolder holder = new SearchViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.takePart = (TextView) convertView.findViewById(R.id.salon_take_part);
            holder.favCount = (TextView) convertView.findViewById(R.id.salon_fav);
            holder.tag = (TextView) convertView.findViewById(R.id.salon_tag);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.wrapper = convertView.findViewById(R.id.content_wrapper);
            // One listener per inflated row. It reads the SearchInfo from the wrapper's tag rather
            // than capturing position, because the row may since have been rebound to another
            // item.
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    SearchInfo tag = (SearchInfo) v.getTag();
                    openItem(tag);
                }
            });
            convertView.setTag(holder);
        }
        SearchViewHolder holder = (SearchViewHolder) convertView.getTag();
        SearchInfo info = searchInfos.get(position);
        // Set on every bind, recycled rows included, so the listener above opens the item now
        // shown.
        holder.wrapper.setTag(info);
        if (!TextUtils.isEmpty(info.getContent())) {
            holder.content.setVisibility(View.VISIBLE);
            String contentText = info.getContent()
                    .replace("<tag>", html_first).replace("</tag>", html_end);
            holder.content.setText(Html.fromHtml(contentText));
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // Cleared first because a recycled row would otherwise keep the previous item's title when
        // this item's title is empty.
        holder.title.setText("");
        // Salon rows show the title, participant and favorite counts, and the label. Every other
        // type shows the parent salon's title with comment and up counts, and hides the label
        // view.
        if (info.getResult_type() == IS_SALON) {
            if (!TextUtils.isEmpty(info.getTitle())) {
                String titleText = info.getTitle().replace("<tag>", html_first).replace("</tag>", html_end);
                holder.title.setText(Html.fromHtml(titleText));
            }
            holder.takePart.setText(context.getString(R.string.involve_count, info.getInvolve_count()));
            holder.favCount.setText(context.getString(R.string.fav_count, info.getFavCount()));
            holder.tag.setText(info.getLabel());
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(info.getSalon_title())) {
                String salon_title = "";
                if (!TextUtils.isEmpty(info.getSalon_title())) {
                    salon_title = info.getSalon_title().replace("<tag>", html_first).replace("</tag>", html_end);
                }
                holder.title.setText(Html.fromHtml(salon_title));
            }
            holder.tag.setVisibility(View.GONE);
            holder.takePart.setText(context.getString(R.string.comment_count, info.getCommentCount()));
            holder.favCount.setText(context.getString(R.string.good_count, info.getUp_count()));
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and does not notify the view; a null argument keeps the
     * current list.
     */
    public void setSearchInfos(List<SearchInfo> searchInfos) {
        if (null != searchInfos) {
            this.searchInfos = searchInfos;
        }
    }

    /**
     * Empties the list in place, or makes a new one if none exists, and is the only mutator here
     * that refreshes the view.
     */
    public void clear() {
        if (null == searchInfos) {
            searchInfos = new ArrayList<>();
        } else {
            searchInfos.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which is the caller's list if setSearchInfos was used. No
     * refresh is triggered, so callers must call notifyDataSetChanged.
     */
    public void addSearchInfos(List<SearchInfo> searches) {
        if (null != searches)
            searchInfos.addAll(searches);
    }

    /**
     * Salon hits open SalonDetailFragment with the hit's own id under "extra_salon_id". Before
     * that it records a Umeng event and a "salon_view" event tagged with the salon id and the
     * application's current page name.
     */
    private void openItem(SearchInfo info) {
        if (info.getResult_type() == IS_SALON) {
            int salonId = info.getId();
            com.umeng.analytics.MobclickAgent.onEvent(context, "GotoSalonEvent");

            HashMap<String, String> stringHashMap = new HashMap<>();
            stringHashMap.put("salon_id", String.valueOf(salonId));
            AnalyticsTracker.getInstance().trackEvent("salon_view", stringHashMap,
                    LinglongApplication.getInstance().getCurrentPageName());
            SalonDetailFragment fragment = new SalonDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_salon_id", salonId);
            fragment.setArguments(bundle);

            EventBus.getDefault().post(new OpenFragmentEvent(fragment));
        } else {
            openParticipation(info);
        }
    }

    /**
     * For a participation hit, getSalon_id() is the parent salon and getId() is the participation
     * itself, and both go into the ParticipationFragment arguments. The fragment event is posted
     * before the Umeng event is recorded.
     */
    private void openParticipation(SearchInfo info) {
        int salonId = info.getSalon_id();
        int takePartId = info.getId();
        ParticipationFragment fragment = new ParticipationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_SALON_ID", salonId);
        arguments.putInt("SALON_TAKEPART_ID", takePartId);
        fragment.setArguments(arguments);

        EventBus.getDefault().post(new OpenFragmentEvent(fragment));
        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoParticipationSecondaryPageEvent");
    }

    class SearchViewHolder {
        TextView title;
        TextView takePart;
        TextView favCount;
        TextView tag;
        TextView content;
        View wrapper;
    }
}
