/*
 * Lists special topics with a cover image, a title and a salon count, and opens a topic page when
 * a row is tapped. getView reuses rows through SpecialViewHolder, loads the cover with Glide from
 * the app's image base URL, and stores the row's Special on the wrapper. The one listener made per
 * inflated row therefore opens the item the row now shows. That tap builds a SpecialTopicFragment
 * whose "KEY_URL" argument is the topic detail address plus the topic id, and posts it in an
 * OpenFragmentEvent on the default EventBus. setSpecials and addSpecials change the data without
 * notifying the adapter.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.SpecialTopicFragment;
import com.ralmenia.linglong.model.Comment;
import com.ralmenia.linglong.model.Special;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpecialAdapter extends BaseAdapter {
    private Comment comment;
    private int lastPosition = -1;
    private Context context;
    private List<Special> specials;

    public SpecialAdapter(Context context) {
        this.context = context;
        specials = new ArrayList<Special>();
    }

    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public Object getItem(int position) {
        return specials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated against the parent without attaching, so the layout root keeps its layout
            // params. The holder goes into the view's tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_layout, parent, false);
            SpecialViewHolder holder = new SpecialViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.special_bg_img);
            holder.title = (TextView) convertView.findViewById(R.id.special_title);
            holder.count = (TextView) convertView.findViewById(R.id.special_count);
            holder.wrapper = convertView.findViewById(R.id.wrapper);
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // Read from the tag rather than a captured position, since a recycled row may
                    // now show another topic.
                    Special tag = (Special) v.getTag();
                    SpecialTopicFragment fragment = new SpecialTopicFragment();
                    Bundle arguments = new Bundle();
                    // For a topic whose id is 42, the URL is SPECIAL_TOPIC_DETAIL followed by
                    // "specialid=42". The constant must therefore already end where a query
                    // parameter can follow.
                    arguments.putString("KEY_URL", AppConstants.SPECIAL_TOPIC_DETAIL + "specialid=" + tag.getId());
                    arguments.putString("extra_title", "专题");
                    fragment.setArguments(arguments);

                    EventBus.getDefault().post(new OpenFragmentEvent(fragment));
                }
            });
            convertView.setTag(holder);
        }
        SpecialViewHolder holder = (SpecialViewHolder) convertView.getTag();
        Special special = specials.get(position);
        holder.title.setText(special.getTitle());
        String img = special.getImg();
        // No image request is made for an empty or null path; the row's earlier picture is
        // cleared instead.
        if (!TextUtils.isEmpty(img)) {
            // The fixed suffix is appended to every path, so img is expected to be a bare path
            // with no query string of its own.
            Glide.with(context)
                    .load(AppUtils.getImageBaseUrl() + img + "?imageView2/2/w/750")
                    .centerCrop().into(holder.image);
        } else {
            Glide.clear(holder.image);
        }
        // Counts above 99 show "N": 99 shows "99", and 100 shows "N".
        holder.count.setText(special.getSaloncount() > 99 ? "N" : String.valueOf(special.getSaloncount()));
        holder.wrapper.setTag(special);
        return convertView;
    }

    /**
     * Keeps the caller's list by reference and ignores null. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setSpecials(List<Special> specials) {
        if (null != specials) {
            this.specials = specials;
        }
    }

    /**
     * Appends to whatever list setSpecials last stored, without a refresh.
     */
    public void addSpecials(List<Special> specials) {

        if (null != specials) {
            this.specials.addAll(specials);
        }
    }

    class SpecialViewHolder {
        ImageView image;
        TextView title;
        TextView count;
        View wrapper;
    }
}
