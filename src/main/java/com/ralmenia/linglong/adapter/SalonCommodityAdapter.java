/*
 * Adapter that turns a flat list of CommodityNormal feed items into six kinds of rows: single
 * commodities, salon recommendations, previous salons, category grids, advance sales with a
 * countdown, and labelled horizontal strips. getItemType picks the kind from each item's type code
 * and from which nested object is non-null. createViewHolder builds the matching holder, and
 * bindViewHolder sends it to one bind method per kind. Taps on commodities, salons, categories and
 * labels build a fragment with a Bundle and post it as an OpenFragmentEvent on the default
 * EventBus rather than navigating directly. advancesMap is shared state: bindAdvances reads
 * countdown times from it, and setAdvanceNotice writes reminder flips back into it before calling
 * refresh.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.CommodityApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.CategoryFragment;
import com.ralmenia.linglong.fragment.PreviousListFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.fragment.WebViewFragment;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Advances;
import com.ralmenia.linglong.model.Commodity;
import com.ralmenia.linglong.model.CommodityAndSalon;
import com.ralmenia.linglong.model.CommodityLabel;
import com.ralmenia.linglong.model.CommodityNormal;
import com.ralmenia.linglong.model.CommodityTag;
import com.ralmenia.linglong.model.Salon;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.TimerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementing View.OnClickListener lets views bound with setOnClickListener(this), such as the
 * previous-list footer and the label name, share this one listener, which tells them apart by view
 * id.
 */
public class SalonCommodityAdapter extends BaseCommodityAdapter<CommodityNormal> implements View.OnClickListener {

    /**
     * single commodity layout
     */
    private static final int LAYOUT_NORMAL = 0;
    /**
     * salon info + commodities
     */
    private static final int LAYOUT_RECOMMEND = 1;
    /**
     * previous items
     */
    private static final int LAYOUT_PREVIOUS = 2;
    /**
     * the category item layout
     */
    private static final int LAYOUT_COMMODITY_CATEGORY = 3;
    /**
     * advances layout
     */
    private static final int LAYOUT_COMMODITY_ADVANCES = 4;

    /**
     * commodity label layout
     */
    private static final int LAYOUT_COMMODITY_LABEL = 5;

    /**
     * Host activity, used for inflating inner rows, loading images, converting dp to pixels and,
     * through AppUtils.isAlive, deciding whether a web or reminder action may still run.
     */
    private Activity activity;

    /**
     * loading and error image drawable
     */
    private int loadingDrawable = R.drawable.salon_loading_bg;
    private int errorDrawable = R.drawable.salon_error_bg;
    /**
     * Advances keyed by their id. bindAdvances reads countdown times from here instead of from the
     * bound item, so an entry must exist for every advance id shown. setAdvanceNotice updates the
     * notice flag of the entry after a successful request.
     */
    private HashMap<Integer,Advances> advancesMap = new HashMap<>();

    /**
     * Starts with an empty list and hands the base adapter six layouts, listed in the order of the
     * LAYOUT_ constants from LAYOUT_NORMAL (0) to LAYOUT_COMMODITY_LABEL (5).
     */
    public SalonCommodityAdapter(Activity activity) {
        super(activity, new ArrayList<CommodityNormal>(), R.layout.item_commodity_single,
            R.layout.item_commodity_recommend, R.layout.item_commodity_previous,
            R.layout.item_commodity_category, R.layout.item_commodity_advance, R.layout.item_commodity_tag);
        this.activity = activity;
    }

    /**
     * Replaces the whole content. A null list leaves the adapter empty and calls refresh. A
     * non-null list is copied in without a refresh call in this method.
     */
    public void setItems(List<CommodityNormal> commodityNormals) {
        getItems().clear();
        if (commodityNormals == null) {
            refresh();
        } else {
            getItems().addAll(commodityNormals);
        }
    }

    /**
     * Adds to the end of the current items, and a null list is ignored. This method does not call
     * refresh itself.
     */
    public void appendItems(List<CommodityNormal> items) {
        if (items != null) {
            getItems().addAll(items);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View layout) {
        BaseViewHolder holder;
        switch (viewType) {
            case LAYOUT_NORMAL:
                holder = new SingleHolder(layout, this);
                break;
            case LAYOUT_RECOMMEND:
                holder = new RecommendHolder(layout, this);
                break;
            case LAYOUT_PREVIOUS:
                holder = new PreviousHolder(layout, this);
                break;
            case LAYOUT_COMMODITY_CATEGORY:
                holder = new CategoryHolder(layout, this);
                break;
            case LAYOUT_COMMODITY_ADVANCES:
                holder = new AdvancesHolder(layout, this);
                break;
            case LAYOUT_COMMODITY_LABEL:
                holder = new LabelHolder(layout, this);
                break;
            default:
                holder = new SingleHolder(layout, this);
                break;
        }
        return holder;
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseHolder, final CommodityNormal normal,
                               final int position, int type) {
        // Dispatches on getItemType(position) rather than on the type argument. Each cast holds
        // only because createViewHolder built the holder for that same type.
        switch (getItemType(position)) {
            case LAYOUT_NORMAL:
                bindSingle((SingleHolder) baseHolder, normal);
                break;
            case LAYOUT_RECOMMEND:
                bindRecommend((RecommendHolder) baseHolder, normal);
                break;
            case LAYOUT_PREVIOUS:
                bindPrevious((PreviousHolder) baseHolder, normal);
                break;
            case LAYOUT_COMMODITY_CATEGORY:
                bindCategories((CategoryHolder) baseHolder, normal);
                break;
            case LAYOUT_COMMODITY_ADVANCES:
                bindAdvances((AdvancesHolder) baseHolder, normal, position);
                break;
            case LAYOUT_COMMODITY_LABEL:
                bindLabel((LabelHolder)baseHolder, normal);
            default:
                break;
        }
    }

    /**
     * Fills a label row: the label name opens the label url, and a horizontal RecyclerView lists
     * the label's goods, each opening its own page. A new layout manager and adapter are set on
     * every bind, so a recycled holder never keeps the previous label's goods.
     */
    private void bindLabel(LabelHolder holder, CommodityNormal normal) {
        CommodityLabel label = normal.getCommodityLabel();
        final List<Commodity> goods = label.getGoods();
        holder.tagName.setText(label.getName());
        // The url travels as the view tag. onClick reads it back under the tv_tag_name case and
        // passes it to openSignUrl.
        holder.tagName.setTag(label.getUrl());
        holder.tagName.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(new RecyclerView.Adapter<InnerLabelHolder>() {

            @Override
            public InnerLabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createInnerHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(InnerLabelHolder holder, int position) {
                bindInnerHolder(holder, position);
            }
            public InnerLabelHolder createInnerHolder(ViewGroup parent, int viewType) {
                final View view = activity.getLayoutInflater().inflate(R.layout.item_commodity_inner_label,
                    null);
                return new InnerLabelHolder(view);
            }


            public void bindInnerHolder(InnerLabelHolder holder, int position) {
                // Each branch sets both side margins, so a recycled inner holder does not keep
                // spacing from its earlier position. The first card gets 16dp on the left and 8dp
                // on the right, while the last and middle cards both get 8dp on each side. With
                // three goods, position 0 gets 16/8 and positions 1 and 2 get 8/8. With a single
                // good, position 0 is also the last, and the first branch wins.
                if (position == 0) {
                    FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                        .getLayoutParams();
                    paras.setMargins(AppUtils.dpToPx(activity, 16), paras.topMargin,
                        AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                    holder.wrapper.setLayoutParams(paras);
                } else if (position == goods.size() - 1) {
                    FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                        .getLayoutParams();
                    paras.setMargins(AppUtils.dpToPx(activity, 8), paras.topMargin,
                        AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                    holder.wrapper.setLayoutParams(paras);
                } else {
                    FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                        .getLayoutParams();
                    paras.setMargins(AppUtils.dpToPx(activity, 8), paras.topMargin,
                        AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                    holder.wrapper.setLayoutParams(paras);
                }
                // The yzimg image is preferred. When CommonUtils.isBlank reports it blank, the
                // plain img is loaded instead.
                final Commodity good = goods.get(position);
                ImageLoader.loadImage(activity, (CommonUtils.isBlank(good
                    .getYzimg()) ? good.getImg() : good.getYzimg()), holder.icon);
                holder.title.setText(good.getTitle());
                // Price text is the escaped prefix, then the price, then the escaped suffix. The
                // concatenation inside String.valueOf already yields a String, so valueOf passes
                // it through unchanged.
                holder.price.setText("\u00A5" + String.valueOf(good.getPrice() + " \u5143"));
                // The listener captures this position's Commodity, so a tap opens the url of the
                // good that was bound last to this holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        openWebPage(good.getUrl());
                    }
                });
            }

            /**
             * get items count
             */
            @Override
            public int getItemCount() {
                return goods.size();
            }
        });
    }

    /**
     * Fills an advance-sale row: the image, the title, an optional remark, a tap area that opens
     * the salon, a reminder toggle, and a countdown timer whose time comes from advancesMap.
     */
    private void bindAdvances(AdvancesHolder baseHolder, CommodityNormal normal, int position) {
        final Advances advances = normal.getAdvances();
        ImageLoader.loadPlainImage(activity, advances.getImg(), baseHolder.advancesIcon);
        baseHolder.title.setText(advances.getTitle());
        // Adds 4dp of extra line spacing with a multiplier of 1.0. Other salon titles in this
        // adapter use the same 4dp, while commodity titles in two-card views use 2dp.
        baseHolder.title.setLineSpacing(AppUtils.dpToPx(activity, 4), 1.0f);
        // A blank remark hides the description entirely. A non-blank one sets it back to VISIBLE,
        // which a recycled holder may have lost.
        if (CommonUtils.isBlank(advances.getRemark())) {
            baseHolder.description.setVisibility(View.GONE);
        } else {
            baseHolder.description.setVisibility(View.VISIBLE);
            baseHolder.description.setText(advances.getRemark());
        }
        baseHolder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                onSalonIconClick(baseHolder.advancesIcon, advances.getSalon_id());
            }
        });

        // A notice of 0 shows the remind_me image, and any other value shows reminded.
        baseHolder.remindIcon.setImageResource(advances.getNotice() == 0 ? R.drawable.remind_me : R.drawable.reminded);
        baseHolder.remindIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Passes the current state, 0 or 1, not the desired one. setAdvanceNotice flips
                // the stored flag only after the server call succeeds. For example, a notice of 0
                // sends 0, and on success the map entry becomes 1.
                setAdvanceNotice(advances.getNotice() == 0 ? 0 : 1, advances.getId());
            }
        });
        // The timer reads its time from advancesMap by the advance id, not from
        // normal.getAdvances() directly. If the id is missing from the map, get returns null and
        // this call throws a NullPointerException.
        baseHolder.timer.setTime(advancesMap.get(normal.getAdvances().getId()).getAdvance_time());
        baseHolder.timer.setOnRemoveTaskListener(new TimerView.OnRemoveTaskListener() {
            @Override
            public void onTaskRemoved() {

            }

            /**
             * the task time
             */
            @Override
            public int getTaskTime() {
                // Looks the map up again on each call, so the timer receives whatever time the map
                // entry holds at that moment.
                return advancesMap.get(normal.getAdvances().getId()).getAdvance_time();
            }
        });

    }

    /**
     * Fills a category row with a GridView of tag names. Tapping one opens a CategoryFragment with
     * the tag's name under EXTRA_TITLE and its id under EXTRA_TAG_ID.
     */
    private void bindCategories(CategoryHolder holder, final CommodityNormal normal) {
        holder.categoryGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return normal.getTagInfos().size();
            }

            @Override
            public Object getItem(int position) {
                // The grid never needs items or ids from this adapter, because each cell carries
                // its TagInfo as the view tag instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh view is inflated for every cell, and convertView is not reused. The
                // layout params are replaced with AbsListView params that match the parent in both
                // directions.
                final View view = activity.getLayoutInflater().inflate(R.layout.item_commodity_category_textview, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                final TextView textView = (TextView) view.findViewById(R.id.tv_category_name);
                textView.setText(normal.getTagInfos().get(position).getTagname());
                view.setTag(normal.getTagInfos().get(position));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Reads the TagInfo from the tapped view's tag, so the listener needs no
                        // captured position.
                        CommodityTag.TagInfo info = (CommodityTag.TagInfo) v.getTag();
                        CategoryFragment categoryFragment = new CategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_TITLE", info.getTagname());
                        bundle.putInt("EXTRA_TAG_ID", info.getTagid());
                        categoryFragment.setArguments(bundle);
                        EventBus.getDefault().post(new OpenFragmentEvent(categoryFragment));
                    }
                });
                return view;
            }
        });
    }

    /**
     * bind a previous salon item
     */
    private void bindPrevious(final PreviousHolder holder, final CommodityNormal normal) {
        // Only the item flagged isFirstData shows the description header. Every other item shows
        // tempView in its place, so exactly one of the two is visible.
        holder.previousDescribe.setVisibility(normal.isFirstData() ? View.VISIBLE : View.GONE);
        holder.tempView.setVisibility(normal.isFirstData() ? View.GONE : View.VISIBLE);
        final CommodityAndSalon commodityAndSalon = normal.getCommodityAndSalon();
        holder.previousTitle.setText(commodityAndSalon.getEcommerce().getTitle());
        // The salon title gets 4dp of extra line spacing. The card titles below get 2dp, except
        // the single card, which also uses 4dp.
        holder.previousTitle.setLineSpacing(AppUtils.dpToPx(activity, 4), 1.0f);
        holder.salonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                onSalonIconClick(holder.salonIcon, commodityAndSalon.getEcommerce().getSalon_id());
            }
        });
        ImageLoader.loadImage(activity, commodityAndSalon.getEcommerce().getImg(),
            holder.salonIcon, loadingDrawable, errorDrawable);
        // The footer is shown only when isShowAll is true. Its click goes to this adapter's
        // onClick, which recognises previous_bottom_view and opens the previous list.
        holder.bottomView.setVisibility(normal.isShowAll() ? View.VISIBLE : View.GONE);
        holder.bottomView.setOnClickListener(this);
        // With two or more commodities, only the first two are shown as two cards, and the
        // triangle marker appears. With exactly one, the single card is shown and the triangle is
        // hidden. With none, neither branch runs, and the views keep the visibility they had
        // before.
        if (commodityAndSalon.getCommodity().size() > 1) {
            holder.triangle.setVisibility(View.VISIBLE);
            holder.singleView.setVisibility(View.GONE);
            final Commodity firstCommodity = commodityAndSalon.getCommodity().get(0);
            holder.twoDataView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(activity, firstCommodity.getYzimg(),
                holder.icon1, loadingDrawable, errorDrawable);
            holder.title1.setText(firstCommodity.getTitle());
            holder.title1.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
            // These two card prices carry only the suffix, while the single card below also
            // carries the prefix.
            holder.price1.setText(String.valueOf(firstCommodity.getPrice() + " \u5143"));
            // The card url is stored as the view tag and read back in the click handler, so the
            // listener itself captures no commodity.
            holder.firstCard.setTag(firstCommodity.getUrl());
            holder.firstCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage((String) v.getTag());
                }
            });
            final Commodity secondCommodity = commodityAndSalon.getCommodity().get(1);
            ImageLoader.loadImage(activity, secondCommodity.getYzimg(),
                holder.icon2, loadingDrawable, errorDrawable);
            holder.title2.setText(secondCommodity.getTitle());
            holder.title2.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
            holder.price2.setText(String.valueOf(secondCommodity.getPrice() + " \u5143"));
            holder.secondCard.setTag(secondCommodity.getUrl());
            holder.secondCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage((String) v.getTag());
                }
            });
        } else if (commodityAndSalon.getCommodity().size() == 1) {
            holder.triangle.setVisibility(View.GONE);
            holder.singleView.setVisibility(View.VISIBLE);
            holder.twoDataView.setVisibility(View.GONE);
            final Commodity commodity = commodityAndSalon.getCommodity().get(0);
            ImageLoader.loadImage(activity, commodity.getYzimg(),
                holder.singleIcon, loadingDrawable, errorDrawable);
            holder.singleTitle.setText(commodity.getTitle());
            holder.singleTitle.setLineSpacing(AppUtils.dpToPx(activity, 4), 1.0f);
            holder.singlePrice.setText("\u00A5" + String.valueOf(commodity.getPrice() + " \u5143"));
            holder.singleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage(commodity.getUrl());
                }
            });
        }
    }

    @Override
    protected int getSpanSize(GridLayoutManager gridLayoutManager, final int position) {
        // A LAYOUT_NORMAL item takes one span, so several single commodities share a row. Every
        // other kind takes the full span count. With a span count of 2, two single items sit side
        // by side, while a recommend or category row fills the width alone.
        if (getItemType(position) == LAYOUT_NORMAL) {
            return 1;
        }
        return gridLayoutManager.getSpanCount();
    }

    private void bindRecommend(final RecommendHolder holder, final CommodityNormal normal) {
        final CommodityAndSalon commodityAndSalon = normal.getCommodityAndSalon();
        // The first item shows a header that opens the previous list, and the last shows
        // recommendText. Each hides the other's view, and an item that is neither hides both, as a
        // recycled holder may have shown either.
        if (commodityAndSalon.isFirst()) {
            holder.recommendTop.setVisibility(View.VISIBLE);
            holder.recommendText.setVisibility(View.GONE);
            holder.recommendTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openPreviousList();
                }
            });
        } else if (commodityAndSalon.isLast()) {
            holder.recommendTop.setVisibility(View.GONE);
            holder.recommendText.setVisibility(View.VISIBLE);
        } else {
            holder.recommendTop.setVisibility(View.GONE);
            holder.recommendText.setVisibility(View.GONE);
        }
        final List<Commodity> commodities = commodityAndSalon.getCommodity();
        // The salon supplies the row header: its id for the icon tap, its title, and its image.
        final Salon salon = commodityAndSalon.getEcommerce();
        holder.salonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                onSalonIconClick(holder.salonIcon, salon.getSalon_id());
            }
        });
        holder.recommendTitle.setText(salon.getTitle());
        holder.recommendTitle.setLineSpacing(AppUtils.dpToPx(activity, 4), 1.0f);
        ImageLoader.loadImage(activity, salon.getImg(),
            holder.salonIcon, loadingDrawable, errorDrawable);
        // More than two commodities go into a horizontal RecyclerView, exactly one uses the single
        // card, and exactly two use the two-card view. Each branch sets the triangle and all three
        // containers, so a recycled holder shows only one container. An empty list matches no
        // branch.
        if (commodities.size() > 2) {
            holder.triangle.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.singleView.setVisibility(View.GONE);
            holder.twoDataView.setVisibility(View.GONE);
            // A new layout manager and adapter are created on every bind, so the strip lists only
            // the commodities of the salon being bound.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(layoutManager);
            holder.recyclerView.setAdapter(new RecyclerView.Adapter<InnerLabelHolder>() {

                @Override
                public InnerLabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createInnerHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(InnerLabelHolder holder, int position) {
                    bindInnerHolder(holder, position);
                }


                /**
                 * get commodity count
                 */
                @Override
                public int getItemCount() {
                    return commodities.size();
                }

                public InnerLabelHolder createInnerHolder(ViewGroup parent, int viewType) {
                    final View view = activity.getLayoutInflater().inflate(R.layout.item_commodity_inner_label,
                        null);
                    return new InnerLabelHolder(view);
                }


                public void bindInnerHolder(InnerLabelHolder holder, int position) {
                    // Same margin rule as the label strip: 16dp on the left of the first card and
                    // 8dp elsewhere, with every branch resetting both sides. With four commodities
                    // the margins are 16/8, 8/8, 8/8 and 8/8.
                    if (position == 0) {
                        FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                            .getLayoutParams();
                        paras.setMargins(AppUtils.dpToPx(activity, 16), paras.topMargin,
                            AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                        holder.wrapper.setLayoutParams(paras);
                    } else if (position == commodities.size() - 1) {
                        FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                            .getLayoutParams();
                        paras.setMargins(AppUtils.dpToPx(activity, 8), paras.topMargin,
                            AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                        holder.wrapper.setLayoutParams(paras);
                    } else {
                        FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) holder.wrapper
                            .getLayoutParams();
                        paras.setMargins(AppUtils.dpToPx(activity, 8), paras.topMargin,
                            AppUtils.dpToPx(activity, 8), paras.bottomMargin);
                        holder.wrapper.setLayoutParams(paras);
                    }
                    final Commodity innerCommodity = commodities.get(position);
                    // Unlike the label strip, only yzimg is used here, with no fallback to img.
                    ImageLoader.loadImage(activity, innerCommodity.getYzimg(), holder.icon);
                    holder.title.setText(innerCommodity.getTitle());
                    // Here String.valueOf wraps only the price, and the suffix is appended after
                    // it. The resulting text is the same as in the other price lines.
                    holder.price.setText("\u00A5" + String.valueOf(innerCommodity.getPrice()) + " \u5143");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            openWebPage(innerCommodity.getUrl());
                        }
                    });
                }
            });
        } else if (commodities.size() == 1) {
            holder.triangle.setVisibility(View.GONE);
            holder.singleView.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.twoDataView.setVisibility(View.GONE);
            final Commodity singleCommodity = commodityAndSalon.getCommodity().get(0);
            // The whole single card is the tap target. It opens the url of the only commodity.
            holder.singleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage(singleCommodity.getUrl());
                }
            });
            ImageLoader.loadImage(activity, singleCommodity.getYzimg(),
                holder.singleIcon, loadingDrawable, errorDrawable);
            holder.singleTitle.setText(singleCommodity.getTitle());
            holder.singleTitle.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
            holder.singlePrice.setText("\u00A5" + String.valueOf(singleCommodity.getPrice()) + " \u5143");
        } else if (commodities.size() == 2) {
            holder.triangle.setVisibility(View.GONE);
            holder.singleView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.twoDataView.setVisibility(View.VISIBLE);
            final Commodity commodity = commodities.get(0);
            holder.price1.setText("\u00A5" + String.valueOf(commodity.getPrice() + " \u5143"));
            holder.title1.setText(commodity.getTitle());
            holder.title1.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
            ImageLoader.loadImage(activity, commodity.getYzimg(),
                holder.icon1, loadingDrawable, errorDrawable);
            // In the two-card recommend layout, the click listeners sit on the two images. The
            // previous layout puts them on whole cards instead.
            holder.icon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage(commodity.getUrl());
                }
            });
            final Commodity commodity1 = commodities.get(1);
            holder.price2.setText("\u00A5" + String.valueOf(commodity1.getPrice() + " \u5143"));
            holder.title2.setText(commodity1.getTitle());
            holder.title2.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
            ImageLoader.loadImage(activity, commodity1.getYzimg(),
                holder.icon2, loadingDrawable, errorDrawable);
            holder.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openWebPage(commodity1.getUrl());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Shared handler for the views given this adapter as their listener. Each case is chosen
        // by view id and reads its argument from the view tag.
        switch (v.getId()) {
            case R.id.iv_salon_icon:
                // This case expects an Integer tag holding the salon id. The salon icons bound in
                // this adapter set their own listeners, which pass the id from the model instead.
                onSalonIconClick((ImageView) v, (Integer) v.getTag());
                break;
            case R.id.previous_bottom_view:
                openPreviousList();
                break;
            case R.id.tv_tag_name:
                // tv_tag_name is set up in bindLabel, where its tag holds the label url.
                openSignUrl((String) v.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the label url in a WebViewFragment under the "signurl" key, but only while the
     * activity is alive. A tap after the activity has gone posts nothing.
     */
    private void openSignUrl(String url) {
        if(AppUtils.isAlive(activity)) {
            final WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("signurl", url);
            webViewFragment.setArguments(bundle);
            EventBus.getDefault().post(new OpenFragmentEvent(webViewFragment));
        }
    }

    /**
     * Posts a PreviousListFragment with no arguments. It is reached from the recommend header tap
     * and from the previous-list footer.
     */
    private void openPreviousList() {
        final PreviousListFragment listFragment = new PreviousListFragment();
        EventBus.getDefault().post(new OpenFragmentEvent(listFragment));
    }

    /**
     * Fills one single-commodity cell. A tap anywhere on the item opens the commodity url.
     */
    private void bindSingle(SingleHolder baseHolder, final CommodityNormal normal) {
        ImageLoader.loadImage(activity, normal.getImg(),
            baseHolder.icon, loadingDrawable, errorDrawable);
        baseHolder.title.setText(normal.getTitle());
        baseHolder.title.setLineSpacing(AppUtils.dpToPx(activity, 2), 1.0f);
        baseHolder.price.setText("\u00A5" + String.valueOf(normal.getPrice() + " \u5143"));
        baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openWebPage(normal.getUrl());
            }
        });
    }

    /**
     * Wraps a commodity url in a WebViewFragment under "signurl" and posts it, but only when
     * AppUtils.isAlive(activity) holds. Otherwise the tap does nothing.
     */
    private void openWebPage(String url) {
        if(AppUtils.isAlive(activity)) {
            final WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("signurl", url);
            webViewFragment.setArguments(bundle);
            EventBus.getDefault().post(new OpenFragmentEvent(webViewFragment));
        }
    }

    /**
     * get item layout type count
     */
    @Override
    public int getItemTypeCount() {
        return 5;
    }

    /**
     * get the item type
     */
    @Override
    public int getItemType(int position) {
        // The order of checks matters. Type 1 and type 2 are tested first, then tagInfos, advances
        // and commodityLabel by being non-null, and anything else is LAYOUT_NORMAL. So an item
        // with type 1 and non-null tagInfos is a recommend row, and an item with both tagInfos and
        // advances is a category row.
        return getItems().get(position).getType() == 1 ? LAYOUT_RECOMMEND :
            getItems().get(position).getType() == 2 ? LAYOUT_PREVIOUS :
                getItems().get(position).getTagInfos() != null ? LAYOUT_COMMODITY_CATEGORY :
                    getItems().get(position).getAdvances() != null ? LAYOUT_COMMODITY_ADVANCES :
                        getItems().get(position).getCommodityLabel()!=null?LAYOUT_COMMODITY_LABEL:LAYOUT_NORMAL;
    }

    /**
     * track the salon view and open the salon detail page
     */
    private void onSalonIconClick(ImageView salonIcon, int id) {
        // Records the salon view with the salon id and sends a tracking call whose uuid depends on
        // account state. It then fires an analytics event and posts a SalonDetailFragment carrying
        // the id under "extra_salon_id". Unlike openWebPage, this path does not check whether the
        // activity is alive.
        HashMap<String,String> map =new HashMap<String,String>();
        map.put("salon_id",String.valueOf(id));
        AnalyticsTracker.getInstance().trackEvent("salon_view",map,LinglongApplication.getInstance().getCurrentPageName());
        // Without a valid account, the value stored under the "uuid" preference is sent. With a
        // valid account, the value under "duiuuid" is sent instead.
        if(!Account.hasValidAccount()) {
            String uuid = PrefsUtils.getString(LinglongApplication.getInstance(),"uuid","");
            UmenApi.getUmenBuriedPointInfo(uuid,"LSAMAHotViewController",
                "GotoSalonEvent",String.valueOf(id),"0");
        } else{
            String sharePrefUuid=PrefsUtils.getString(LinglongApplication.getInstance(),"duiuuid","");
            UmenApi.getUmenBuriedPointInfo(sharePrefUuid,"LSAMAHotViewController",
                "GotoSalonEvent",String.valueOf(id),"0");
        }
        // Fires a second analytics event with the same event name, keyed only by the activity and
        // carrying no salon id.
        com.umeng.analytics.MobclickAgent.onEvent(activity, "GotoSalonEvent");
        SalonDetailFragment salonDetailFragment=new SalonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_salon_id", id);
        salonDetailFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
    }

    /**
     * set advances reminder
     *
     * @param notice    current notice state of the advance
     * @param advanceId 预发售id
     */
    private void setAdvanceNotice(final int notice, final int advanceId) {
        if(AppUtils.isAlive(activity)) {
            // Runs only while the activity is alive; otherwise no request is sent and the icon
            // stays unchanged. On success, the stored flag in the map entry flips: 0 becomes 1,
            // and any other value becomes 0.
            CommodityApi.setAdvancesNotification(advanceId, notice, new IResponseCallback <Object>() {
                @Override
                public void onSuccess(Object data) {
                    //notice is changed
                    advancesMap.get(advanceId).setNotice(notice == 0 ? 1 : 0);
                    // refresh redraws the rows so the reminder icon can follow the new flag.
                    refresh();
                }

                @Override
                public void onError(String errors, int errorCode) {
                    // On failure, only the server's message is shown as a toast. The stored flag
                    // is not changed.
                    ToastUtils.show(errors);
                }
            });
        }
    }

    /**
     * Returns the map itself, not a copy. Entries put through it are the ones bindAdvances and
     * setAdvanceNotice read and update.
     */
    public HashMap<Integer, Advances> getAdvancesMap() {
        return advancesMap;
    }

    /**
     * recommend item holder
     */
    private class RecommendHolder extends BaseViewHolder {
        public View triangle;
        public View recommendTop;
        public View recommendText;
        public ImageView salonIcon;
        public TextView singlePrice;
        public TextView recommendTitle;
        public TextView singleTitle;
        public ImageView singleIcon;
        public View singleView;
        public View buyButton;

        //two part
        public View twoDataView;
        public TextView title1;
        public TextView price1;
        public ImageView icon1;
        public TextView title2;
        public TextView price2;
        public ImageView icon2;
        public RecyclerView recyclerView;

        /**
         * Looks up every view the recommend layout may show: the header and footer text, the salon
         * icon and title, the single card, the two-card view and the horizontal strip. Several ids
         * match those looked up by PreviousHolder, so the same names are used in both holders.
         */
        public RecommendHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            salonIcon = (ImageView) itemView.findViewById(R.id.iv_salon_icon);
            singleIcon = (ImageView) itemView.findViewById(R.id.iv_single_commodity_icon);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_layout);
            singleView = itemView.findViewById(R.id.rl_single_commodity_view);
            buyButton = itemView.findViewById(R.id.commodity_buy_btn);
            recommendTop = itemView.findViewById(R.id.fl_recommend_top);
            triangle = itemView.findViewById(R.id.iv_triangle);
            recommendText = itemView.findViewById(R.id.tv_recommend_text);
            singlePrice = (TextView) itemView.findViewById(R.id.tv_previous_single_price);
            singleTitle = (TextView) itemView.findViewById(R.id.tv_privious_single_title);
            recommendTitle = (TextView) itemView.findViewById(R.id.tv_recommend_title);
            twoDataView = itemView.findViewById(R.id.v_commodity_two_data);
            title1 = (TextView) itemView.findViewById(R.id.tv_item_commodity_title1);
            price1 = (TextView) itemView.findViewById(R.id.tv_item_commodity_price1);
            icon1 = (ImageView) itemView.findViewById(R.id.iv_commodity_icon1);
            title2 = (TextView) itemView.findViewById(R.id.tv_item_commodity_title2);
            price2 = (TextView) itemView.findViewById(R.id.tv_item_commodity_price2);
            icon2 = (ImageView) itemView.findViewById(R.id.iv_commodity_icon2);
        }
    }

    /**
     * previous item holder
     */
    private class PreviousHolder extends BaseViewHolder {
        public View triangle;
        public TextView title1;

        public TextView price1;
        public ImageView icon1;
        public View firstCard;

        public TextView title2;
        public TextView price2;
        public ImageView icon2;
        public View secondCard;

        //one part
        public View singleView;
        public TextView singlePrice;
        public ImageView singleIcon;
        public TextView singleTitle;

        public TextView previousTitle;
        public ImageView salonIcon;
        public View showMore;
        public View bottomView;
        public View previousDescribe;
        public View tempView;

        public View twoDataView;
        public View buyButton;

        /**
         * Looks up the views of the previous layout: the salon header, the description header and
         * its spacer, the footer, the single card, and the two cards, which serve as their own
         * click targets.
         */
        public PreviousHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            salonIcon = (ImageView) itemView.findViewById(R.id.iv_salon_icon);
            singleIcon = (ImageView) itemView.findViewById(R.id.iv_single_commodity_icon);
            showMore = itemView.findViewById(R.id.tv_show_more);
            twoDataView = itemView.findViewById(R.id.v_commodity_two_data);
            singleView = itemView.findViewById(R.id.rl_single_commodity_view);
            previousDescribe = itemView.findViewById(R.id.rl_previous_describe);
            buyButton = itemView.findViewById(R.id.commodity_buy_btn);
            bottomView = itemView.findViewById(R.id.previous_bottom_view);
            tempView = itemView.findViewById(R.id.v_temp);
            firstCard = itemView.findViewById(R.id.ll_first_card);
            secondCard = itemView.findViewById(R.id.ll_second_card);
            triangle = itemView.findViewById(R.id.iv_triangle);
            title1 = (TextView) itemView.findViewById(R.id.tv_item_commodity_title1);
            singlePrice = (TextView) itemView.findViewById(R.id.tv_previous_single_price);
            singleTitle = (TextView) itemView.findViewById(R.id.tv_privious_single_title);
            price1 = (TextView) itemView.findViewById(R.id.tv_item_commodity_price1);
            icon1 = (ImageView) itemView.findViewById(R.id.iv_commodity_icon1);
            title2 = (TextView) itemView.findViewById(R.id.tv_item_commodity_title2);
            price2 = (TextView) itemView.findViewById(R.id.tv_item_commodity_price2);
            previousTitle = (TextView) itemView.findViewById(R.id.tv_previous_title);
            icon2 = (ImageView) itemView.findViewById(R.id.iv_commodity_icon2);
        }
    }

    /**
     * single commodity holder
     */
    private class SingleHolder extends BaseViewHolder {
        public TextView title;
        public TextView price;
        public ImageView icon;

        /**
         * Holds the image, title and price of one commodity cell, which getSpanSize lays out one
         * span wide.
         */
        public SingleHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            title = (TextView) itemView.findViewById(R.id.tv_item_commodity_title);
            price = (TextView) itemView.findViewById(R.id.tv_item_commodity_price);
            icon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
        }
    }

    /**
     * the category holder
     */
    private class CategoryHolder extends BaseViewHolder {

        public GridView categoryGrid;

        /**
         * The whole row is one GridView, which bindCategories fills with tag names.
         */
        public CategoryHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            categoryGrid = (GridView) itemView.findViewById(R.id.gv_commodity_category);
        }
    }

    /**
     * the advances holder
     */
    private class AdvancesHolder extends BaseViewHolder {
        public ImageView advancesIcon;
        public TextView title;
        public TextView description;
        public TimerView timer;
        public View topLayout;
        public ImageView remindIcon;

        /**
         * Looks up the advance image, the title, the remark, the countdown, the tap area that
         * opens the salon, and the reminder toggle.
         */
        public AdvancesHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            advancesIcon = (ImageView) itemView.findViewById(R.id.iv_advances_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            description = (TextView) itemView.findViewById(R.id.tv_salon_description);
            timer = (TimerView) itemView.findViewById(R.id.timerView);
            topLayout = itemView.findViewById(R.id.ll_advances_top);
            remindIcon = (ImageView) itemView.findViewById(R.id.tv_remind_me);
        }
    }

    /**
     * Holder for a label row: the label name, which opens the label url, and a horizontal
     * RecyclerView of the label's goods.
     */
    private class LabelHolder extends BaseViewHolder {
        public TextView tagName;
        public RecyclerView recyclerView;

        public LabelHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView, adapter);
            tagName = (TextView) itemView.findViewById(R.id.tv_tag_name);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_layout);
        }
    }

    /**
     * Plain RecyclerView holder for one card in a horizontal strip. It is used by label rows and
     * by recommend rows with more than two commodities, and wrapper is the view whose margins the
     * bind methods adjust by position.
     */
    private class InnerLabelHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView price;
        private View wrapper;

        public InnerLabelHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            title = (TextView) itemView.findViewById(R.id.tv_item_commodity_title);
            price = (TextView) itemView.findViewById(R.id.tv_item_commodity_price);
            wrapper = itemView.findViewById(R.id.ll_wrapper);
        }
    }
}
