/*
 * A pager that, each time it is attached to a window, fetches the official activity list and shows
 * one centre-cropped image per activity. onAttachedToWindow installs pagerAdapter and starts the
 * request. activitiesCallback replaces the activities list, reports its size to an optional
 * OnActivitiesListener and refreshes the adapter. Tapping an image opens SalonDetailWebActivity
 * with the salon id of the activity on the current page.
 */
package com.ralmenia.linglong.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.api.ApiClient;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.model.Activity;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.web.SalonDetailWebActivity;

import java.util.ArrayList;
import java.util.List;

public class OfficialActivities extends ViewPager {
    /**
     * Optional; when it is unset, responses still update the pager but no count is reported.
     */
    private OnActivitiesListener listener;

    public OfficialActivities(Context context) {
        super(context);
    }

    public OfficialActivities(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setOnActivitiesListener(OnActivitiesListener listener) {
        this.listener = listener;
    }

    public static interface OnActivitiesListener {
        void onActivitiesCount(int count);
    }

    /**
     * Starts empty so the adapter shows no pages before the first response. A response may replace
     * it with null, which getCount allows for.
     */
    private List<Activity> activities = new ArrayList<>();

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so detaching and reattaching the view fetches the list again.
        setAdapter(pagerAdapter);
        getActivities();
    }

    private void getActivities() {
        ApiClient.getOfficialActivities(activitiesCallback);
    }

    private ResultCallback<Activity.Activities> activitiesCallback = new ResultCallback<Activity.Activities>() {
        @Override public void onSuccess(Activity.Activities activitiesData) {
            handleActivities(activitiesData);
        }

        public void handleActivities(Activity.Activities activitiesData) {
            activities = activitiesData.getActivities();

            // A null list and an empty list both report a count of 0.
            if(activities == null || activities.size() == 0){
                if(listener != null){
                    listener.onActivitiesCount(0);
                }
            }else{
                if(listener != null){
                    listener.onActivitiesCount(activities.size());
                }
            }
            // Makes the pager re-read getCount now that the list reference has been swapped.
            pagerAdapter.notifyDataSetChanged();
        }

        // Errors are ignored: the pager keeps its previous list and the listener is not called.
        @Override public void onError(String msg, int code) {

        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override public Object instantiateItem(ViewGroup container, int position) {
            String img = activities.get(position).getImg();
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // The activity opened is the one on the pager's current page, read when the
                    // tap happens.
                    int index = getCurrentItem();
                    Activity act = activities.get(index);
                    Intent intent = new Intent();
                    intent.putExtra("extra_salon_id", act.getSalonId());
                    intent.setClass(getContext(), SalonDetailWebActivity.class);
                    getContext().startActivity(intent);
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            try {

                // The image path is appended to the base URL along with a fixed resize query. An
                // exception while starting the load is only printed, and the page stays blank.
                Glide.with(getContext()).load(AppUtils.getImageBaseUrl() + img + "?imageView2/2/w/750").centerCrop()
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each page object is its own ImageView, so destroyItem removes it directly and
            // isViewFromObject is an identity check.
            return imageView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public int getCount() {
            // the server may send no activity list at all
            return activities == null ? 0 : activities.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
}
