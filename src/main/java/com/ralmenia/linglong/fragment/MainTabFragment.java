/*
 * Provides a base main screen with a ViewPager of tab pages and a bottom RadioGroup. The pages
 * come from createTabFragment and getTabCount and the check changes go to onTabChecked; these
 * hooks return null or 0 or do nothing here. initView wires the views, registers with EventBus,
 * shows a cached advert after 500 ms and requests version info, overlaying an update prompt when
 * asked. Touches on the commodity tab clear its first-time icon in preferences and hide the bottom
 * bar, and a double tap on the home tab posts a DoubleTapEvent. Back closes a visible advert
 * first, and onDestroyView undoes the EventBus registration made in initView.
 */
package com.ralmenia.linglong.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UtilApi;
import com.ralmenia.linglong.event.BottomBarEvent;
import com.ralmenia.linglong.event.DoubleTapEvent;
import com.ralmenia.linglong.model.Advert;
import com.ralmenia.linglong.model.VersionUpInfo;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.UpdateManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main page with bottom line tab
 */
public class MainTabFragment extends BaseFragment implements OnTouchListener {

    /**
     * Protected so subclasses can reach the pager; setCurrentTab and getCurrentTab go through it.
     */
    protected ViewPager viewPager;
    /**
     * True from the moment showAdvert displays an advert until it is closed by its close button or
     * by back.
     */
    protected boolean advertVisible;
    private FrameLayout contentWrapper;
    private RadioGroup tabContainer;
    private TabPagerAdapter pagerAdapter;
    private View bottomBar;
    private TextView commodityTab;
    private TextView notificationTab;
    /**
     * Mirrors the preference flag in memory, so the icon is swapped and the flag written only on
     * the first commodity tap.
     */
    private boolean commodityDotSeen;
    private GestureDetector gestureDetector;
    private View homeTab;
    /**
     * Assigned only when showAdvert finds an advert, before advertVisible becomes true, so the
     * back handler never sees it null while that flag is set.
     */
    private View advertWrapper;
    /**
     * Forwards check changes to onTabChecked so subclasses can react by overriding one method.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            onTabChecked(radioGroup, checkedId);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.tab_activity_layout;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // Registration lets onBottomBarEvent receive BottomBarEvent posts while this view lives.
        EventBus.getDefault().register(this);
        contentWrapper = (FrameLayout) contentView.findViewById(R.id.content_wrapper);
        bottomBar = contentView.findViewById(R.id.ll_snap_up_bottom_bar);
        // The content view shares onTouch, which has branches only for the commodity and
        // notification ids and returns false for everything else.
        contentView.setOnTouchListener(this);
        tabContainer = (RadioGroup) contentView.findViewById(R.id.tab_container);
        tabContainer.setOnCheckedChangeListener(checkedChangeListener);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        // Asks the pager's ancestors not to intercept its touch events.
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive, so with five or fewer tabs every page stays
        // created once it has been made.
        viewPager.setOffscreenPageLimit(4);

        contentView.findViewById(R.id.tab_discover).setOnTouchListener(this);
        commodityTab = (TextView) contentView.findViewById(R.id.tab_commodity);
        commodityTab.setOnTouchListener(this);
        notificationTab = (TextView) contentView.findViewById(R.id.tab_notification);
        // Defaults to false, so a fresh install shows the commodity_first icon until the tab is
        // first tapped.
        commodityDotSeen = PrefsUtils.getBoolean("KEY_230_VERSION_HAOHUO_RED_DOT", false);
        if (!commodityDotSeen) {
            commodityTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.commodity_first), null, null);
        }
        homeTab = contentView.findViewById(R.id.tab_home);
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                EventBus.getDefault().post(new DoubleTapEvent());
                return super.onDoubleTap(e);
            }
        });
        // Feeds home-tab touches to the double-tap detector and returns false, so the radio button
        // still receives and handles the touch.
        homeTab.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Shows the advert half a second after initView, run through the content view's message
        // queue.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdvert(contentView);
            }
        }, 500L);
        checkVersionUpdate();
    }

    private void checkVersionUpdate() {
        // onError does nothing, so a failed version check shows nothing.
        UtilApi.getVersionUp(new IResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                showUpdatePrompt((VersionUpInfo) result);
            }

            public void showUpdatePrompt(final VersionUpInfo info) {
                // Status 0 shows no prompt. Status 1 adds a dismiss button that hides the overlay.
                // Status 2 shows only the download button, so neither button removes the overlay.
                if (info.getStatus() != 0) {
                    final FrameLayout container = new FrameLayout(activity);
                    // A clickable container consumes taps on its background, so views underneath
                    // receive none while the prompt shows.
                    container.setClickable(true);
                    container.setBackgroundColor(Color.parseColor("#66000000"));
                    View view = activity.getLayoutInflater().inflate(R.layout.version_update_latyou, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    TextView tvContent = (TextView) view.findViewById(R.id.tv_version_content);
                    TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
                    TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
                    tvContent.setText(info.getUpinfo());
                    if (info.getStatus() == 1) {
                        tvTitle.setText("升级提示");
                        tvLeftBtn.setText("再想想");
                        tvRightBtn.setText("快点更新吧");
                        tvLeftBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTrace.onClickEvent(v);
                                container.setVisibility(View.GONE);
                            }
                        });
                    } else if (info.getStatus() == 2) {
                        tvTitle.setText("升级提示");
                        tvRightBtn.setText("好的");
                        tvLeftBtn.setVisibility(View.GONE);
                    }
                    tvRightBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // In both statuses the download starts from appurl and the overlay
                            // stays on screen.
                            UpdateManager.getInstance(activity).startDownload(info.getAppurl());
                        }
                    });
                    container.addView(view);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    // Adds the overlay to contentWrapper, filling it, with the prompt centred.
                    contentWrapper.addView(container, params);
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        });
    }

    protected void onTabChecked(RadioGroup radioGroup, int checkedId) {
    }

    protected void setCurrentTab(int index) {
        viewPager.setCurrentItem(index, false);
    }

    protected int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns null here; TabPagerAdapter.getItem hands this result straight to the pager, so
     * subclasses supply the pages.
     */
    protected Fragment createTabFragment(int index) {
        return null;
    }

    protected int getTabCount() {
        // With 0, the pager has no pages unless a subclass overrides this.
        return 0;
    }

    protected RadioGroup getTabContainer() {
        return tabContainer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        // Only the finger lifting is handled. The method always returns false, so the touch is
        // never consumed and the tabs still switch normally.
        if (MotionEvent.ACTION_UP != event.getAction()) {
            return false;
        }
        if (v.getId() == R.id.tab_commodity) {
            if (!commodityDotSeen) {
                // Writes the seen flag once, so later launches show the normal commodity icon.
                PrefsUtils.putBoolean("KEY_230_VERSION_HAOHUO_RED_DOT", true);
                commodityTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_commodity), null, null);
            }
            commodityDotSeen = true;
            // Tapping the commodity tab hides the bottom bar; BottomBarEvent can show it again.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.tab_notification) {
            // Resets the notification icon on every tap; this file never sets it to anything else.
            notificationTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_notification), null, null);
        }
        return false;
    }

    /**
     * Delegates page creation and count to the fragment's overridable hooks.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return createTabFragment(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each page's fragment tag from this id. Using the
            // position means an existing fragment at that position is reused instead of getItem
            // being called again.
            return position;
        }

        @Override
        public int getCount() {
            return getTabCount();
        }
    }

    private void showAdvert(View contentView) {
        try {
            // An empty default makes the blank check below skip the advert when nothing is cached.
            String advertJson = PrefsUtils.getString("KEY_ADVERT_POP", "");
            if (!CommonUtils.isBlank(advertJson)) {
                // The anonymous TypeToken subclass keeps the List<Advert> element type so Gson can
                // build Advert objects.
                List<Advert> adverts = new com.google.gson.Gson().fromJson(advertJson, new com.google.gson.reflect.TypeToken<List<Advert>>() {
                }.getType());
                if (adverts != null && adverts.size() > 0) {
                    // Removes adverts that fail checkValid, in place.
                    for (int i = 0; i < adverts.size(); i++) {
                        if (!adverts.get(i).checkValid()) {
                            adverts.remove(adverts.get(i));
                            // the next element has moved to index i
                            i--;
                        }
                    }
                    final ImageView advertImage = (ImageView) contentView.findViewById(R.id.iv_advert);
                    // Shows the first advert that is still valid.
                    final Advert advert = adverts.get(0);
                    Glide.with(activity).load(advert.nativePath).into(advertImage);
                    advertWrapper = contentView.findViewById(R.id.wrapper_advance);
                    advertWrapper.setVisibility(View.VISIBLE);
                    // The listener only traces, but a click listener makes the wrapper clickable,
                    // so taps on it do not reach the views beneath.
                    advertWrapper.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                        }
                    });
                    contentView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            advertWrapper.setVisibility(View.GONE);
                            advertVisible = false;
                        }
                    });
                    final View advertLayout = contentView.findViewById(R.id.ll_advert);
                    float[] screen = CommonUtils.getScreenSize(activity);
                    int length = (int) (screen[0] - AppUtils.dpToPx(activity, 52) * 2);
                    // The panel slides down into place over one second from far enough above to
                    // start off screen. With screen values 1080 and 1920 and 52 dp at 156 px,
                    // length = 1080 - 312 = 768. The start offset is then -(960 - 384 + 768) =
                    // -1344 px.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -(screen[1] / 2 - length / 2 + length), 0.0f);
                    translateAnimation.setDuration(1000);
                    advertLayout.setAnimation(translateAnimation);
                    translateAnimation.start();
                    // Set only after advertWrapper is assigned, which the back handler relies on.
                    advertVisible = true;
                    advertLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // A blank URL makes the tap do nothing.
                            if (!CommonUtils.isBlank(advert.url)) {
                                AppUtils.openUrl(activity, advert.url);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any exception, such as malformed JSON or an empty list left after filtering, is
            // printed and no advert is shown.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back closes a visible advert and consumes the press; otherwise the base class handles
        // it.
        if (advertVisible) {
            advertVisible = false;
            advertWrapper.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Subscribe
    public void onBottomBarEvent(BottomBarEvent event) {
        // The event's visibility goes straight to setVisibility, so it must be one of View's
        // visibility constants.
        bottomBar.setVisibility(event.visibility);
    }

    /** initView registers again with the next view, so the registration ends with this one. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
