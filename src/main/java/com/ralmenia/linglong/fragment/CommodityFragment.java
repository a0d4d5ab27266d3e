/*
 * Builds the home goods screen: a two-column grid of goods below a header holding a banner
 * carousel, a tag strip and a pager of daily specials with countdowns. A refresh runs a chain of
 * requests: header data, then tags and specials, then page one of goods. Each success callback
 * fills the shared commodities list before starting the next request. The loading flag is held
 * from the first request until the goods page or any error arrives. Scrolling near the end asks
 * for the next page through the same final callback, and a handler task ticks a shared clock each
 * second to drive the special and advance countdowns.
 */
package com.ralmenia.linglong.fragment;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.api.CommodityApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.api.SalonDraftApi;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.event.BottomBarEvent;
import com.ralmenia.linglong.component.CommodityLabelView;
import com.ralmenia.linglong.model.Advances;
import com.ralmenia.linglong.model.Banner;
import com.ralmenia.linglong.model.BaseCommodityInfo;
import com.ralmenia.linglong.model.CommodityAndSalon;
import com.ralmenia.linglong.model.CommodityHeaderInfo;
import com.ralmenia.linglong.model.CommodityLabel;
import com.ralmenia.linglong.model.CommodityNormal;
import com.ralmenia.linglong.model.CommoditySpecial;
import com.ralmenia.linglong.model.ServerDate;
import com.ralmenia.linglong.model.TagAndBuyResponse;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ImageCycleView;
import com.ralmenia.linglong.widget.SpaceItemDecoration;
import com.ralmenia.linglong.widget.TimerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for pull-to-refresh on both refresh layouts and for taps on the title bar's search box.
 */
public class CommodityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    //首次进来的时候recyclerview没数据 要显示空网络提示
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shows a spinning indicator until the first goods page arrives; handleCommodityInfo then
     * hides it and shows the list's layout instead.
     */
    private SwipeRefreshLayout emptyRefreshLayout;
    /**
     * Kept so each goods page can pass it the current item count before the adapter gets the new
     * list.
     */
    private SpaceItemDecoration itemDecoration;
    private BaseCommodityInfo commodityInfo;
    /**
     * The one list handed to the adapter: labels first, then recommended salons, then advances,
     * then each goods page appended in order. It is cleared at the start of every header response.
     */
    private List<CommodityNormal> commodities = new ArrayList<>();
    private List<Banner> banners = new ArrayList<>();
    /**
     * True from the moment fetchHeader or loadMore starts a request until the goods page or any
     * error callback clears it, so a refresh and a page load never run at once.
     */
    private boolean loading;
    /**
     * Count of the label, recommended and advance rows in front of the goods, counted afresh by
     * each header response.
     */
    private int headerCount;
    private ImageCycleView bannerView;
    /**
     * Parallel to banners: index i of the URL and title lists comes from banners.get(i), which the
     * click listener relies on.
     */
    private ArrayList<String> bannerUrls;
    private ArrayList<String> bannerTitles;
    private SalonCommodityAdapter adapter;
    /**
     * Ensures the adapter is set on the list only once, by the first goods page; later pages just
     * notify it.
     */
    private boolean adapterAttached = false;

    private LinearLayout dotsLayout;//小圆点布局
    /**
     * Screen density, used to turn dp sizes into pixels for the page dots.
     */
    private float density;
    //天天特价
    private View snapUpLayout;
    private ViewPager snapUpPager;
    /**
     * One dot per special, rebuilt by setupSnapUp; the page-change listener reads its length.
     */
    private ImageView[] dots;//小圆点集合
    private SnapUpAdapter snapUpAdapter;
    /**
     * Specials from the latest tags-and-specials response; the pager reads it for its page count
     * and page contents.
     */
    private List<CommoditySpecial> snapUpList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_commodity_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        density = activity.getResources().getDisplayMetrics().density;
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_wrapper);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.linglong_vi_color);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_emptyView);
        emptyRefreshLayout.setOnRefreshListener(this);
        // Posted, not called directly, so the spinner starts once the view has been laid out.
        emptyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                //网络没数据的时候显且刷新就显示刷新进度条
                emptyRefreshLayout.setRefreshing(true);
            }
        });
        emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        // Two columns, vertical. GridLayoutManager extends LinearLayoutManager, which the scroll
        // listener's cast depends on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
        itemDecoration = new SpaceItemDecoration(activity, 0);
        itemDecoration.setSpace(AppUtils.dpToPx(activity, 8));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The custom title bar replaces every toolbar child, and the toolbar becomes the action
        // bar; the cast below requires the host activity to be an AppCompatActivity.
        View titleBar = activity.getLayoutInflater().inflate(R.layout.titlebar_commodity, null);
        titleBar.findViewById(R.id.ll_search).setOnClickListener(this);
        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);

        // The inflated header is wrapped in a FrameLayout, and that wrapper becomes the adapter's
        // header view.
        FrameLayout headerFrameLayout = new FrameLayout(activity);
        View headerView = activity.getLayoutInflater().inflate(R.layout.header_commodity, null);
        bannerView = (ImageCycleView) headerView.findViewById(R.id.image_cycle_view);
        snapUpLayout = headerView.findViewById(R.id.rl_snap_up);
        snapUpPager = (ViewPager) headerView.findViewById(R.id.vp_snap_up);
        dotsLayout = (LinearLayout) headerView.findViewById(R.id.ll_dots_layout);
        tagView = (CommodityLabelView) headerView.findViewById(R.id.cl_tag);

        bannerUrls = new ArrayList<>();
        bannerTitles = new ArrayList<>();

        // First banner request; the fetchHeader call at the end of initView requests banners
        // again.
        fetchBanner();
        headerFrameLayout.addView(headerView);
        // While the banner is dragged sideways, pull-to-refresh is turned off so the move isn't
        // read as a pull. Lifting or cancelling the touch turns it back on, and returning false
        // leaves the event to the pager.
        bannerView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        // Same guard for the specials pager, so swiping between specials can't start a refresh.
        snapUpPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        // Created here but attached to the list only when the first goods page arrives.
        adapter = new SalonCommodityAdapter(activity);
        adapter.addHeaderView(headerFrameLayout);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition();
                int totalItemCount = ((BaseCommodityAdapter) recyclerView.getAdapter()).getItemCount();
                int pastVisibleItem = lm.findFirstVisibleItemPosition();
                // first + (last − first) reduces to the last visible position, so the next page is
                // asked for once that position is within two of the item count. With 42 items and
                // position 40 the last visible, 40 + 2 >= 42 triggers loadMore.
                if (pastVisibleItem + visibleItemCount + 2 >= totalItemCount) {
                    if (!loading) {
                        //达到底部自动加载下一页
                        loadMore();
                    }
                }
                // Image loading is paused while the list moves and resumed when it settles. From
                // API 17, where Activity.isDestroyed exists, a destroyed activity is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!activity.isDestroyed()) {
                            com.bumptech.glide.Glide.with(activity).resumeRequests();
                        }
                    } else {
                        com.bumptech.glide.Glide.with(activity).resumeRequests();
                    }
                } else {
                    com.bumptech.glide.Glide.with(activity).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Starts the first load chain. Its loading flag also keeps the scroll listener from paging
        // before any data exists.
        fetchHeader();
    }


    /**
     * A failed request, a null response or an empty list hides the carousel. Otherwise the URL and
     * title lists are rebuilt from scratch and the carousel restarts with them.
     */
    private void fetchBanner()
    {
        SalonApi.getBanner(new IResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleBanners((Banner.Banners) response);
            }

            @Override
            public void onError(String error, int errNo) {
                bannerView.setVisibility(View.GONE);
            }

            public void handleBanners(Banner.Banners response) {
                if (response != null) {
                    if (response.getBanners().size() == 0) {
                        bannerView.setVisibility(View.GONE);
                    } else {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerUrls.clear();
                        bannerTitles.clear();
                        banners = response.getBanners();
                        for (int i = 0; i < banners.size(); i++) {
                            // Each URL joins the image base URL, the banner's image path and a
                            // fixed query suffix.
                            bannerUrls.add(AppUtils.getImageBaseUrl() + banners.get(i).getImg() + "?imageView2/2/w/750");
                            bannerTitles.add(banners.get(i).getTitle());
                        }
                        //设置轮播
                        bannerView.startPlay();
                        bannerView.setImageResources(bannerUrls, bannerTitles, bannerListener);
                        // Redraws the list so the header picks up the carousel's new visibility.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the page after commodityInfo's current page, 20 per page, through the same callback
     * that appends goods. commodityInfo is set by the first goods response, so this relies on that
     * response having arrived.
     */
    @Override
    protected void loadMore() {
        if (!loading) {
            loading = true;
            //加载下一页
            CommodityApi.getCommodityTagInfoById(commodityInfo.getCurrent_page() + 1, 20, 0, commodityInfoCallback);

        }

    }

    //获取第一页数据
    private void fetchHeader() {
        // Does nothing while a load runs, so a pull made during a load keeps spinning until that
        // chain ends. Otherwise it starts the header request and refetches banners and tags
        // alongside it.
        if (!loading) {
            loading = true;
            CommodityApi.getCommodityHeader(headerCallback);

            //再拉取一次滚动栏
            fetchBanner();

            //再拉取一次标签滚动条
            tagView.loadTags();

        }
    }

    @Override
    public void onRefresh() {
            fetchHeader();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        // Opens the search screen through BaseFragment's start.
        start(new SearchFragment());
    }

    /**
     * First step of the chain: it rebuilds the head of the list, then requests tags and specials.
     * On error the chain stops, loading is cleared and both spinners stop.
     */
    private IResponseCallback headerCallback = new IResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            handleHeader((CommodityHeaderInfo) response);
        }

        @Override
        public void onError(String error, int errNo) {
            loading = false;
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            ToastUtils.show(error);
        }

        //塞数据到头部
        public void handleHeader(CommodityHeaderInfo response) {

            //刷新的时候一直加数据，要先清空
            if (commodities.size() != 0) {
                commodities.clear();
            }
            // Reset together with the list, so counts from the previous refresh don't pile up.
            headerCount = 0;

            if (response.getRecommend() != null) {
                for (int i = 0; i < response.getRecommend().size(); i++) {
                    headerCount++;
                    CommodityNormal recommendTemp = new CommodityNormal();
                    // Recommended rows get type 1. The first entry is flagged first and the last
                    // is flagged last, so a single entry is flagged only as first.
                    recommendTemp.setType(1);
                    CommodityAndSalon salon = response.getRecommend().get(i);
                    if (i == 0) {
                        salon.setIsFirst(true);
                    } else if (i == response.getRecommend().size() - 1) {
                        salon.setIsLast(true);
                    }
                    recommendTemp.setCommodityAndSalon(salon);
                    commodities.add(recommendTemp);
                }
            }

            //停止倒计时
            cancelRefresh();

            //刷新的时候先清空广告
            adapter.getAdvancesMap().clear();
            // Each advance becomes both a list row and an entry in the adapter's map, keyed by id,
            // which the countdown tick walks. The tick was cancelled and the map emptied just
            // above, and the next step starts the tick again.
            if (response.getAdvances() != null) {
                for (int i = 0; i < response.getAdvances().size(); i++) {
                    headerCount++;
                    Advances advances = response.getAdvances().get(i);
                    CommodityNormal advancesTemp = new CommodityNormal();
                    advancesTemp.setAdvances(advances);
                    adapter.getAdvancesMap().put(advances.getId(), advances);
                    commodities.add(advancesTemp);
                }
            }
            // The chain goes on only from a successful header response.
            CommodityApi.getTagAndBuy(tagAndBuyCallback);
        }
    };
    //tag_buy list
    IResponseCallback<TagAndBuyResponse> tagAndBuyCallback = new IResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            handleTagAndBuy((TagAndBuyResponse) response);
        }

        @Override
        public void onError(String error, int errno) {
            loading = false;
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            ToastUtils.show(error);
        }

        public void handleTagAndBuy(TagAndBuyResponse response) {
            if (response.getLabel() != null && response.getLabel().size() > 0) {
                // Walking backwards while inserting at index 0 keeps the response order: labels A,
                // B insert B, then A, ending as A, B ahead of the recommended rows.
                for (int i = response.getLabel().size() - 1; i >= 0; i--) {
                    headerCount++;
                    CommodityLabel commodityLabel = response.getLabel().get(i);
                    CommodityNormal labelTemp = new CommodityNormal();
                    labelTemp.setCommodityLabel(commodityLabel);
                    commodities.add(0, labelTemp);
                }
            }

            if (response.getSpecial() != null && response.getSpecial().size() > 0)//天天特价
            {

                // Posts BottomBarEvent(0) on the EventBus once, the first time a response carries
                // specials.
                if (firstLoad)
                {
                    EventBus.getDefault().post(new BottomBarEvent(0));
                    firstLoad = false;
                }

                // The specials list is replaced, then the server time is fetched so countdowns
                // start from the server clock. setupSnapUp runs once that time arrives or fails.
                snapUpList.clear();
                for (int i = 0; i < response.getSpecial().size(); i++) {
                    CommoditySpecial commoditySpecial = response.getSpecial().get(i);

                    snapUpList.add(commoditySpecial);
                }
                fetchServerDate();
            } else {
                // With no specials, stale page timers are dropped and the section is hidden. The
                // tick that handleHeader cancelled starts again for the advances' countdowns.
                timerViews.clear();
                snapUpLayout.setVisibility(View.GONE);
                scheduleRefresh();
            }

            // Sent at once, without waiting for the server time, and always for page 1, since the
            // list was emptied by the header step.
            CommodityApi.getCommodityTagInfoById(1, 20, 0, commodityInfoCallback);
        }
    };


    //塞数据到中部
    private IResponseCallback commodityInfoCallback = new IResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            handleCommodityInfo((BaseCommodityInfo) response);
        }

        @Override
        public void onError(String error, int errNo) {
            loading = false;
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            ToastUtils.show(error);
        }

        public void handleCommodityInfo(BaseCommodityInfo response) {
            loading = false;
            commodityInfo = response;
            // The spacing decoration gets the header rows plus the goods count the adapter reports
            // now, before setItems hands it the new list.
            itemDecoration.setItemCount(headerCount + adapter.getCommodityCount());
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.VISIBLE);
            emptyRefreshLayout.setRefreshing(false);
            // Once any data arrives the empty-state layout is hidden; the shown code never shows
            // it again, so later errors only stop spinners.
            emptyRefreshLayout.setVisibility(View.GONE);
            List<CommodityNormal> newCommodities = response.getGood().getList();
            // Pages append, so page 2 lands after page 1; a refresh starts again from the list
            // emptied by the header step.
            commodities.addAll(newCommodities);
            adapter.setItems(commodities);
            if (!adapterAttached) {
                recyclerView.setAdapter(adapter);
                adapterAttached = true;
            } else {
                adapter.notifyDataSetChanged();
            }
        }


    };

    //图片轮播的监听
    private ImageCycleView.ImageCycleListener bannerListener = new ImageCycleView.ImageCycleListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // position indexes banners, which lines up with the URL list passed to the carousel.
            Banner info = banners.get(position);
            if (info != null) {
                String url = info.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    //统计相关
                    HashMap<String, String> bannermap = new HashMap<String, String>();
                    // The analytics index is 1-based, so the first banner reports 1.
                    bannermap.put("banner_index", String.valueOf(position + 1));
                    bannermap.put("banner_id", String.valueOf(info.getId()));
                    AnalyticsTracker.getInstance().trackEvent("banner_click", bannermap);


                    AppUtils.openUrl(activity, url);

                    // Reports the click with the stored duiuuid preference, or an empty string
                    // when it is unset, and the tapped image view's id.
                    UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSAMAHotViewController", "BannerShowInfoEvent", String.valueOf(imageView.getId()), "0");
                }
            }
        }

        @Override
        public void loadImage(String url, ImageView imageView) {
            // One drawable serves as placeholder and error image. The listener returns false in
            // both cases, so Glide still sets the image or the error drawable itself.
            com.bumptech.glide.Glide.with(activity).load(url).centerCrop().error(R.drawable.default_replace_banner_error)
                    .placeholder(R.drawable.default_replace_banner_error).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageView);
        }
    };


    //天天特价
    private CommodityLabelView tagView;
    /**
     * Countdown clock in milliseconds: set from the server or, failing that, the device, then
     * advanced by 1000 on each tick of refreshTask.
     */
    private long serverTime;

    /**
     * Tick period of the countdown task, in milliseconds.
     */
    private static final int delayed = 1000;
    /**
     * Special id to the timer of its pager page. instantiateItem fills it; it is cleared whenever
     * pages are rebuilt or the specials vanish.
     */
    private Map<Integer, SnapUpTimer> timerViews = new HashMap<>();
    /**
     * Special id to special, rebuilt by setupSnapUp, for the countdown tick to check.
     */
    private Map<Integer, CommoditySpecial> snapUpMap = new HashMap<>();


    /**
     * If the request fails, the device clock stands in for the server time, so the specials still
     * appear.
     */
    private IResponseCallback serverDateCallback = new IResponseCallback<ServerDate>() {
        @Override
        public void onSuccess(ServerDate response) {
            handleServerDate(response);
        }


        @Override
        public void onError(String error, int errNo) {
            serverTime = System.currentTimeMillis();
            setupSnapUp();
        }

        public void handleServerDate(ServerDate response) {
            try {
                // Any failure reading systime, such as a null response, falls back to the device
                // clock.
                serverTime = response.systime;
            } catch (Exception e) {
                serverTime = System.currentTimeMillis();
            }
            setupSnapUp();
        }
    };
    /**
     * Makes sure the bottom bar event is posted only for the first response that has specials.
     */
    private boolean firstLoad = true;

    /**
     * Shows the specials pager and its dots when there are specials, otherwise hides it. Either
     * way it ends by restarting the countdown tick.
     */
    private void setupSnapUp() {
        if (snapUpList.size() > 0) {
            snapUpLayout.setVisibility(View.VISIBLE);
            // Keeps up to ten pages on each side alive, so their timers stay registered in
            // timerViews.
            snapUpPager.setOffscreenPageLimit(10);
            snapUpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The modulo keeps the index inside the dot array; with 3 dots, page 4 would
                    // light dot 1.
                    position = position % dots.length;
                    dots[position].setBackgroundResource(R.drawable.home_invite_red_dot);
                    for (int i = 0; i < dots.length; i++) {
                        if (position != i) {
                            dots[i].setBackgroundResource(R.drawable.gray_dot);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }


            });
            // Cleared before the pages are rebuilt, since each rebuilt page registers a fresh
            // timer when it is instantiated.
            timerViews.clear();
            // The first call creates and sets the adapter. Later calls notify it, which forces
            // every existing page to be rebuilt.
            if (snapUpAdapter == null) {
                snapUpAdapter = new SnapUpAdapter();
                snapUpPager.setAdapter(snapUpAdapter);
            } else {
                snapUpAdapter.notifyDataSetChanged();
            }

            //先清除所有的东西 再加进去 不然会越加越多
            dotsLayout.removeAllViews();
            int size = snapUpList.size();
            int dotSize = AppUtils.dpToPx(activity, 5.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // The left margin is 15 raw pixels, not dp.
            params.setMargins(15, 0, 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            // A new array sized to the current specials, so its length matches the pager's page
            // count.
            dots = new ImageView[size];
            snapUpMap.clear();
            for (int i = 0; i < size; i++) {
                ImageView dot = new ImageView(activity);
                int width = (int) (20 * this.density + 0.5f);//dp转px
                int padding = (int) (5 * this.density + 0.5f);//dp转px
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
                dot.setLayoutParams(imageParams);//设置宽高
                dot.setPadding(padding, padding, padding, padding);//设置小圆点的内四边距
                dots[i] = dot;//把此小圆点加入集合内
                if (i == 0) {//默认选中第一个小圆点
                    dots[i].setBackgroundResource(R.drawable.home_invite_red_dot);
                } else {
                    dots[i].setBackgroundResource(R.drawable.gray_dot);
                }
                // One LayoutParams object is shared by every dot: 5dp square with the 15px left
                // margin. It replaces the size set a few lines above.
                dots[i].setLayoutParams(params);
                dotsLayout.addView(dots[i]);
                CommoditySpecial timeData = snapUpList.get(i);
                // Registered by id for the countdown tick.
                snapUpMap.put(timeData.getId(), timeData);
            }
        } else {
            snapUpLayout.setVisibility(View.GONE);
        }
        // Runs on both branches. handleHeader cancelled any earlier tick, so only this one is
        // pending.
        scheduleRefresh();
    }

    private void fetchServerDate() {
        SalonDraftApi.getServerDate(serverDateCallback);
    }

    /**
     * One page per special, each built fresh in instantiateItem from snapUpList.
     */
    private class SnapUpAdapter extends PagerAdapter {
        /**
         * Counts how many of the next getItemPosition calls must still answer POSITION_NONE.
         */
        private int pageCount;

        @Override
        public int getCount() {
            return snapUpList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_commodity_snap_up, null);
            final CommoditySpecial timeData = snapUpList.get(position);
            TextView title = (TextView) view.findViewById(R.id.tv_snap_up_title);
            TextView priceTv = (TextView) view.findViewById(R.id.tv_price);
            TextView priceDescriptionTv = (TextView) view.findViewById(R.id.tv_price_description);
            TimerView timerView = (TimerView) view.findViewById(R.id.timerview_snap_up);
            // When there is no positive reduction, the description keeps the layout's own text.
            if (timeData.getMinusPrice() > 0.0) {
                priceDescriptionTv.setText("最高可减" + timeData.getMinusPrice() + "元");
            }
            // Registers this page's countdown by special id; specials sharing an id would share
            // one entry.
            SnapUpTimer timer = new SnapUpTimer();
            timer.position = position;
            timer.id = timeData.getId();
            timer.timerView = timerView;
            timer.stopTime = timeData.getStopTime();
            timerViews.put(timeData.getId(), timer);
            ImageView image = (ImageView) view.findViewById(R.id.iv_snap_up);
            title.setText(timeData.getTitle());
            priceTv.setText("¥" + timeData.getOldPrice());
            ImageLoader.loadImage(activity, timeData.getImg(), image);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(activity, timeData.getUrl());
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Arms getItemPosition with one forced rebuild for each page in the new data.
         */
        @Override
        public void notifyDataSetChanged() {
            pageCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Each call uses up one unit, so after a notify the pager drops and re-instantiates its
         * current pages with the new data. For example, 3 specials give 3 forced rebuilds, and
         * later calls fall back to the default.
         */
        @Override
        public int getItemPosition(Object object) {
            // 数据刷新后强制重建已有页面
            if (pageCount > 0) {
                pageCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Each tick moves the shared clock on one second, redraws every registered page timer, then
     * asks every advance and every special whether it still needs ticking. It posts itself again
     * only if at least one says yes, so the tick ends once none do.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            serverTime += 1000;
            updateTimers();
            boolean needUpdate = false;
            AppUtils.logDebug("fuck", "mServertime==" + serverTime);
            //优惠券的time
            for (int id : adapter.getAdvancesMap().keySet()) {
                if (adapter.getAdvancesMap().get(id).reckon()) {
                    needUpdate = true;
                }
            }
            //天天特价的time
            for (int id : snapUpMap.keySet()) {
                if (snapUpMap.get(id).reckon(serverTime)) {
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                handler.postDelayed(refreshTask, delayed);
            }
        }
    };

    private void scheduleRefresh() {
        // Callers cancel first when a second pending tick must be avoided, as handleHeader does
        // before the new tick is scheduled.
        handler.postDelayed(refreshTask, delayed);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick, so it can't run after the fragment is destroyed.
        cancelRefresh();
    }

    /**
     * update all timers
     */
    public void updateTimers() {
        // Seconds left are (stopTime − serverTime) / 1000, truncated toward zero. 90,500 ms before
        // the stop time shows 90; once the stop time has passed the value is negative.
        for (int id : timerViews.keySet()) {
            SnapUpTimer timer = timerViews.get(id);
            timer.timerView.setTimes((timer.stopTime - serverTime) / 1000l);
        }
    }

    /**
     * Ties a page's TimerView to its special's stop time, kept in the same milliseconds as
     * serverTime.
     */
    public class SnapUpTimer {
        public int position;
        public int id;
        public TimerView timerView;
        public long stopTime;
    }


}
