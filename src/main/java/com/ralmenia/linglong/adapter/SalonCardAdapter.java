/*
 * Feeds a ListView of salon cards. It turns each SalonCard into one of several row layouts: a
 * salon, a special topic, an activity banner, a link banner or a commodity recommendation, chosen
 * by getItemViewType. Callers fill the list through setCards or addCards, which drop repeated
 * salon ids with the salonCardsById map, and must then call notifyDataSetChanged themselves; only
 * clearCards notifies. getView inflates a layout only when no recycled view is given, and caches
 * its child lookups in a holder kept in the root view's tag. Taps open screens by posting an
 * OpenFragmentEvent to the default EventBus, except link banners, which go through
 * AppUtils.openUrl.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.ActivityFragment;
import com.ralmenia.linglong.fragment.MeFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.fragment.SpecialTopicFragment;
import com.ralmenia.linglong.fragment.TopicFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.fragment.WebViewFragment;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Commodity;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SalonAnimController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the shared click listener for the tag label, avatar, offline activity banner and
 * special topic content views, which carry their card or position in view tags.
 */
public class SalonCardAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = SalonCardAdapter.class.getSimpleName();
    private Context context;
    /**
     * Salon ids already placed in cards, used by setCards and addCards to keep only the first card
     * for each id. clearCards leaves this map untouched.
     */
    private Map<Integer, SalonCard> salonCardsById = new HashMap<Integer, SalonCard>();
    /**
     * Backing list for every row. It is created in the constructor and afterwards only cleared or
     * refilled in place, so the reference returned by getCards stays the live list.
     */
    private List<SalonCard> cards;
    /**
     * One controller shared by all rows; openSalonDetail points it at the tapped icon and may hand
     * this same instance to the detail fragment.
     */
    private SalonAnimController animController;
    /**
     * View type ids returned by getItemViewType. Each must stay below the 9 reported by
     * getViewTypeCount, because ListView keeps one recycle pool per type index.
     */
    private static final int USER_SALON = 0;
    private static final int RECOMMEND_SALON = 1;
    private static final int RECOMMEND_USER = 2;
    private static final int AMA_TYPE_SPECIAL = 3;
    private static final int AMA_TYPE_HOT_LINK = 4;
    private static final int AMA_TYPE_NEW_ACTIVITY = 5;
    private static final int AMA_TYPE_YOUZAN_URL = 6;
    private static final int AMA_TYPE_XIANXIA_ACTIVITY = 7;  //线下新活动
    private static final int HAS_COMMODITY = 8; // 有商品



    /**
     * Default loading and error drawables for the images bound in bindRecommend.
     */
    private int loadingBg = R.drawable.salon_loading_bg;
    private int errorBg = R.drawable.salon_error_bg;

    /**
     * The context must be an Activity, because both the animation controller here and the inner
     * commodity inflater cast it to one.
     */
    public SalonCardAdapter(Context context) {
        this.context = context;
        animController = new SalonAnimController((Activity) this.context);
        cards = new ArrayList<>();
    }

    /**
     * Returns the live backing list, not a copy; adding to it directly bypasses the id
     * de-duplication.
     */
    public List<SalonCard> getCards() {
        return cards;
    }

    @Override
    public int getCount() {
        // Evaluates to cards.size(): the null check and the empty check both collapse to 0.
        return cards != null && cards.size() != 0 ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a card's id changes when rows before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The type is read first because ListView only hands back a convertView created for the
        // same type, which lets each branch below reuse it as it is.
        int type = getItemViewType(position);
        final SalonCard card = cards.get(position);
        // Only a fresh row needs inflating. Every type getItemViewType can return has a branch
        // here, so convertView is set for all of them.
        if (convertView == null) {

            if (type == USER_SALON) {
                convertView = View.inflate(context, R.layout.item_salon_card, null);
            } else if (type == AMA_TYPE_SPECIAL) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_salon_special, null);
            } else if (type == AMA_TYPE_NEW_ACTIVITY || type == AMA_TYPE_XIANXIA_ACTIVITY) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_salon_activity, null);
            } else if (type == AMA_TYPE_HOT_LINK || type == AMA_TYPE_YOUZAN_URL) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_link, null);
            } else if (type == HAS_COMMODITY){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_commodity_recommend, null);
            }
        }
        if (type == USER_SALON) {
            // The holder lookup runs on every bind, but the findViewById calls run only once per
            // row because of the root tag cache.
            final SalonHolder h = SalonHolder.from(convertView);
            h.salonTitle.setText(card.getSalon_title());
            // Adds 2dp of extra line spacing, converted to pixels for the screen density.
            h.salonTitle.setLineSpacing(AppUtils.dpToPxFloat(context, 2), 1);
            h.creatorName.setText(card.getSalon_creater_name());
            String tags = card.getSalon_label();
            h.tagLabel.setText(AppUtils.formatTags(tags, "  "));
            ImageLoader.loadImage(context, card.getSalon_creater_head_img(), h.avatar, R.drawable.me_head_big);
            // Kept on the icon under a keyed tag, separate from the plain tags that carry click
            // data.
            h.salonIcon.setTag(R.id.salon_adapter_item_icon_tag, card.getSalon_bg_img());
            // Without a background image the icon block is removed and a title divider shown
            // instead. With one, the opposite happens and the image loads with the error and
            // loading drawables.
            if (CommonUtils.isBlank(card.getSalon_bg_img())) {
                h.iconWrapper.setVisibility(View.GONE);
                h.titleLine.setVisibility(View.VISIBLE);
            } else {
                h.iconWrapper.setVisibility(View.VISIBLE);
                h.titleLine.setVisibility(View.GONE);

                ImageLoader.loadImage(context, card.getSalon_bg_img(), h.salonIcon,
                        R.drawable.salon_error_bg, R.drawable.salon_loading_bg);
            }

            h.browseCount.setText(AppUtils.formatCount(card.getPv_count()));
            h.collectionCount.setText(AppUtils.formatCount(card.getFav_count()));
            // A new listener is set on every bind so a recycled row opens the card it currently
            // shows. Passing the row root lets openSalonDetail find the icon for the transition
            // animation.
            h.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSalonDetail(v, card, position);
                }
            });
            // The label carries the card in its plain tag and the avatar carries the position
            // under a key; onClick tells them apart by view id.
            h.tagLabel.setOnClickListener(this);
            h.tagLabel.setTag(card);
            h.avatar.setOnClickListener(this);
            h.avatar.setTag(R.id.tag_salon_adapter_position, position);
            // The remind line is hidden when it is blank or equals the fixed string compared here;
            // any other text is shown.
            if (CommonUtils.isBlank(card.getRemind()) || "玲珑推荐".equals(card.getRemind())) {
                h.topContent.setVisibility(View.GONE);
            } else {
                h.topContent.setText(card.getRemind());
                h.topContent.setVisibility(View.VISIBLE);
            }
            // Badges resolve by priority: commodity over live, live over hot. For fireflag "1",
            // live "1" and commodity "0", hot is shown, then hidden again, and only the live badge
            // stays. A null flag leaves that badge as the recycled view had it.
            if (card.getFireflag() != null) {
                if (card.getFireflag().equals("1")) {
                    h.hotBadge.setVisibility(View.VISIBLE);
                } else {
                    h.hotBadge.setVisibility(View.GONE);
                }
            }
            if (card.getLive() != null) {
                if (card.getLive().equals("1")) {
                    h.liveBadge.setVisibility(View.VISIBLE);
                    h.hotBadge.setVisibility(View.GONE);
                } else {
                    h.liveBadge.setVisibility(View.GONE);
                }
            }
            if (card.getCommodity() != null){
                if (card.getCommodity().equals("1")){
                    h.commodityBadge.setVisibility(View.VISIBLE);
                    h.hotBadge.setVisibility(View.GONE);
                    h.liveBadge.setVisibility(View.GONE);
                } else {
                    h.commodityBadge.setVisibility(View.GONE);
                }
            }
        } else if (type == AMA_TYPE_SPECIAL) {
            SpecialHolder h = SpecialHolder.from(convertView);

            // The image URL is the shared base URL, then the card's img path, then a fixed query
            // suffix; Glide loads it center-cropped.
            com.bumptech.glide.Glide.with(context)
                    .load(AppUtils.getImageBaseUrl() + card.getImg() + "?imageView2/2/w/750")
                    .centerCrop()
                    .error(R.drawable.salon_error_bg)
                    .into(h.bgImage);
            h.title.setText(card.getTitle());
            // Counts above 99 collapse to "N": 150 shows "N", 42 shows "42".
            h.count.setText(card.getFav_count() > 99 ? "N" : String.valueOf(card.getFav_count()));
            // The content view carries the card so onClick can route special_content taps to
            // openSpecialTopic.
            h.content.setTag(card);
            h.content.setOnClickListener(this);
        } else if (type == AMA_TYPE_XIANXIA_ACTIVITY) {
            ActivityHolder h = ActivityHolder.from(convertView);
            com.bumptech.glide.Glide.with(context)
                    .load(AppUtils.getImageBaseUrl() + card.getImg() + "?imageView2/2/w/750")
                    .centerCrop()
                    .error(R.drawable.default_replace_banner_error)
                    .placeholder(R.drawable.default_replace_banner_error)
                    .into(h.activityImage);
            // Offline activity banners use the adapter's onClick. It matches ratio_banner_box and
            // opens the salon detail with a null view, so no icon animation runs.
            h.bannerBox.setOnClickListener(this);
            h.bannerBox.setTag(card);
            h.bannerBox.setTag(R.id.tag_salon_adapter_position, position);
        } else if (type == AMA_TYPE_HOT_LINK || type == AMA_TYPE_YOUZAN_URL) {
            HotLinkHolder h = HotLinkHolder.from(convertView);
            com.bumptech.glide.Glide.with(context)
                    .load(AppUtils.getImageBaseUrl() + card.getImg() + "?imageView2/2/w/750")
                    .centerCrop()
                    .error(R.drawable.default_replace_banner_error)
                    .placeholder(R.drawable.default_replace_banner_error)
                    .into(h.icon);
            // Hot links and web links share this layout and binding. Both open the card's url
            // through AppUtils.openUrl.
            h.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(context, card.getUrl());
                }
            });
        } else if (type == AMA_TYPE_NEW_ACTIVITY) {
            final ActivityHolder h = ActivityHolder.from(convertView);
            com.bumptech.glide.Glide.with(context)
                    .load(AppUtils.getImageBaseUrl() + card.getImg() + "?imageView2/2/w/750")
                    .centerCrop()
                    .error(R.drawable.default_replace_banner_error)
                    .placeholder(R.drawable.default_replace_banner_error)
                    .into(h.activityImage);
            // New activity banners share the activity layout but have their own listener, which
            // opens ActivityFragment with the card's salonId as the activity id.
            h.bannerBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(card.getSalonId());
                }
            });
        } else if (type == HAS_COMMODITY){
            // Commodity rows are bound in bindRecommend, which picks a sub-layout from the number
            // of goods.
            bindRecommend(CommodityRecommendHolder.from(convertView), card);
        }
        return convertView;
    }

    /**
     * Builds an ActivityFragment with the id under KEY_ACTIVITY_ID and asks the host, through
     * EventBus, to show it.
     */
    private void openActivity(int activityId) {
        ActivityFragment activityFragment = new ActivityFragment();
        Bundle b = new Bundle();
        b.putInt("KEY_ACTIVITY_ID", activityId);
        activityFragment.setArguments(b);
        EventBus.getDefault().post(new OpenFragmentEvent(activityFragment));
    }

    /**
     * Maps a card to one of the nine view types 0..8. A commodity flag of "1" wins over ama_type.
     * Ama_type 0 gives USER_SALON, 1 the offline activity banner, 2 a special, 3 a hot link, 7 a
     * web link and 8 a new activity. Types 4 and 5 (salon or user recommendations) have no layout
     * of their own, so they and any other value fall back to USER_SALON (0).
     */
    @Override
    public int getItemViewType(int position) {
        // Example: a card with ama_type 2 and commodity "1" yields 8, not 3, because the commodity
        // check runs first.
        SalonCard card = cards.get(position);
        if ("1".equals(card.getCommodity())) { // is commodity view
          return HAS_COMMODITY;
        } else if (card.getAma_type() == 0) {//沙龙
            return USER_SALON;
        } else if (card.getAma_type() == 1) { //xianxia
            return AMA_TYPE_XIANXIA_ACTIVITY;
        } else if (card.getAma_type() == 2) { //special
            return AMA_TYPE_SPECIAL;
        } else if (card.getAma_type() == 4 || card.getAma_type() == 5) { //recommend
            return USER_SALON;
        } else if (card.getAma_type() == 3) {
            return AMA_TYPE_HOT_LINK;
        } else if (card.getAma_type() == 7) {
            return AMA_TYPE_YOUZAN_URL;  //AMA打开网页
        } else if (card.getAma_type() == 8) {
            return AMA_TYPE_NEW_ACTIVITY; //AMA打开新活动页
        }
        return USER_SALON;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest id returned by getItemViewType, which is 8.
        return 9;
    }

    /**
     * Replaces the contents in place and returns the adapter's own list; null input returns null
     * and changes nothing. Every card with salon_id 0 is kept, while other ids keep only their
     * first card. Example: ids 5, 0, 5, 0, 7 become 5, 0, 0, 7. It does not notify, so the caller
     * must call notifyDataSetChanged.
     */
    public List<SalonCard> setCards(List<SalonCard> cards) {
        if (cards == null) {
            return null;
        }
        // The map is cleared together with the list so ids from the previous batch do not filter
        // the new one.
        salonCardsById.clear();
        this.cards.clear();
        for (int i = 0; i < cards.size(); i++) {
            SalonCard card = cards.get(i);
            if (card.getSalon_id() == 0) {
                this.cards.add(card);
            } else {
                if (!salonCardsById.containsKey(card.getSalon_id())) {
                    salonCardsById.put(card.getSalon_id(), card);
                    this.cards.add(card);
                }
            }
        }

        return this.cards;
    }

    /**
     * Empties the rows and refreshes the list at once, unlike setCards and addCards.
     */
    public void clearCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        } else {
            cards.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends cards whose salon_id is not yet recorded, in input order, without notifying. Here id
     * 0 is an ordinary key: setCards never records 0, so the first id-0 card added here is kept
     * and later id-0 cards are skipped. Example: with existing ids {5}, input 5, 0, 9, 0 appends 0
     * and 9.
     */
    public void addCards(List<SalonCard> cards) {
        if (cards == null) {
            return;
        }
        for (SalonCard card : cards) {
            if (!salonCardsById.containsKey(card.getSalon_id())) {
                salonCardsById.put(card.getSalon_id(), card);
                this.cards.add(card);
            }
        }
    }

    /**
     * Holder for the link banner row. from() builds it once per inflated row and stores it in the
     * row's plain tag.
     */
    static class HotLinkHolder {
        ImageView icon;

        HotLinkHolder(View rootView) {
            icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        }

        public static HotLinkHolder from(View root) {
            HotLinkHolder h = (HotLinkHolder) root.getTag();
            if (h == null) {
                h = new HotLinkHolder(root);
                root.setTag(h);
            }
            return h;
        }
    }

    /**
     * Used by both offline and new activity rows, which inflate the same layout.
     */
    static class ActivityHolder {
        View bannerBox;
        ImageView activityImage;

        ActivityHolder(View rootView) {
            bannerBox = rootView.findViewById(R.id.ratio_banner_box);
            activityImage = (ImageView) rootView.findViewById(R.id.activity_img);
        }

        public static ActivityHolder from(View root) {
            ActivityHolder h = (ActivityHolder) root.getTag();
            if (h == null) {
                h = new ActivityHolder(root);
                root.setTag(h);
            }
            return h;
        }
    }

    /**
     * Shared handler for the views that registered the adapter itself. Any exception is printed
     * and swallowed, so a failure here does not propagate out of the click.
     */
    @Override
    public void onClick(View v) {
        try {
            SalonCard card = null;
            // Views tagged only with a position, such as the avatar, leave card null.
            if (v.getTag() instanceof SalonCard) {
                card = (SalonCard) v.getTag();
            }
            int position = 0;
            if (v.getTag(R.id.tag_salon_adapter_position) != null) {
                position = (int) v.getTag(R.id.tag_salon_adapter_position);
            }
            // Dispatch is by view id, so a view given this listener must use one of these ids; any
            // other id does nothing.
            switch (v.getId()) {
                case R.id.tv_salon_tag:
                    openTopic(card);
                    break;
                case R.id.ratio_banner_box: {
                    openSalonDetail(null, card, position);
                }
                break;
                case R.id.hiv_avatar:
                    // The avatar carries no card, so the card is looked up from the current list
                    // by the stored position.
                    openCreatorProfile(cards.get(position));
                    break;
                case R.id.special_content:
                    openSpecialTopic(card);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a special topic page whose URL is SPECIAL_TOPIC_DETAIL followed by specialid and the
     * card's id, under a fixed title string.
     */
    private void openSpecialTopic(SalonCard card) {
        SpecialTopicFragment specialTopicFragment = new SpecialTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", "专题");
        String url = AppConstants.SPECIAL_TOPIC_DETAIL +
                "specialid=" + card.getId();
        bundle.putString("KEY_URL", url);
        specialTopicFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(specialTopicFragment));
    }

    /**
     * Opens the topic for the card's label, passing the label text and its id as a string. It then
     * logs a lable_click event with the card's id and the current page name.
     */
    private void openTopic(SalonCard card) {
        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TOPIC", card.getSalon_label());
        bundle.putString("EXTRA_TOPIC_ID", String.valueOf(card.getSalon_label_id()));
        topicFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(topicFragment));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("salon_id", String.valueOf(card.getId()));
        AnalyticsTracker.getInstance().trackEvent("lable_click", properties, LinglongApplication.getInstance().getCurrentPageName());
    }

    /**
     * Opens the salon detail page and records the tap. The animation runs only when a view is
     * given and the card has a background image. The same condition decides whether the controller
     * is passed to the fragment, so both sides agree on it.
     */
    private void openSalonDetail(View v, final SalonCard card, int position) {
        if (v != null && !CommonUtils.isBlank(card.getSalon_bg_img())) {
            // findViewById also matches the view itself, so this works for a row root and for the
            // commodity icon that bindRecommend passes, which has this id.
            ImageView icon = (ImageView) v.findViewById(R.id.iv_salon_icon);
            animController.setImageViewProvider(new SalonAnimController.ImageViewProvider() {
                @Override
                public ImageView getImageView() {
                    return icon;
                }
            });
            animController.startAnimation();
        }
        // Cards without salon_id fall back to salonId. Example: salon_id 0 and salonId 42 opens
        // salon 42, while the salon_view event below still records salon_id 0.
        int salonId = card.getSalon_id();
        if (salonId == 0) {
            salonId = card.getSalonId();
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("salon_id", String.valueOf(card.getSalon_id()));
        // Position is -1 when the call comes from a commodity row.
        properties.put("salon_list_position", String.valueOf(position));
        AnalyticsTracker.getInstance().trackEvent("salon_view", properties, LinglongApplication.getInstance().getCurrentPageName());
        // The tracking call sends the stored uuid for guests and the stored duiuuid for signed-in
        // users, both read from preferences.
        if (!Account.hasValidAccount()) {
            UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSAMAHotViewController", "GotoSalonEvent", String.valueOf(salonId), "0");
        } else {
            UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSAMAHotViewController", "GotoSalonEvent", String.valueOf(salonId), "0");
        }
        // Also counts a GotoSalonEvent in the Umeng analytics agent.
        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoSalonEvent");
        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_salon_id", salonId);
        if (v != null && !CommonUtils.isBlank(card.getSalon_bg_img())) {
            bundle.putSerializable("EXTRA_SALON_ANIM_CONTROL", animController);
        }
        salonDetailFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
    }

    /**
     * Shows MeFragment when the creator is the signed-in account; otherwise shows UserInfoFragment
     * for the creator id.
     */
    private void openCreatorProfile(SalonCard card) {
        int creatorId = card.getSalon_creater_id();
        if (Account.isSelf(creatorId)) {
             /* self */
            EventBus.getDefault().post(new OpenFragmentEvent(MeFragment.newInstance()));
        } else {
            UserInfoFragment fragment = new UserInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_user_id", creatorId);
            fragment.setArguments(bundle);
            EventBus.getDefault().post(new OpenFragmentEvent(fragment));
        }
    }

    /**
     * Caches the salon row's child views. from() creates it once per inflated row and keeps it in
     * the root's plain tag, which is why click data is stored on the child views.
     */
    static class SalonHolder {
        ImageView avatar, salonIcon;
        TextView creatorName, salonTitle, tagLabel,
                browseCount, collectionCount;
        TextView topContent;
        View itemRoot;
        View hotBadge;
        View liveBadge;
        View commodityBadge;
        View titleLine;
        View iconWrapper;

        SalonHolder(View rootView) {
            avatar = (ImageView) rootView.findViewById(R.id.hiv_avatar);
            salonIcon = (ImageView) rootView.findViewById(R.id.iv_salon_icon);
            creatorName = (TextView) rootView.findViewById(R.id.salon_creater_name);
            salonTitle = (TextView) rootView.findViewById(R.id.tv_salon_title);
            tagLabel = (TextView) rootView.findViewById(R.id.tv_salon_tag);
            browseCount = (TextView) rootView.findViewById(R.id.tv_brose_count);
            collectionCount = (TextView) rootView.findViewById(R.id.tv_collection_count);
            topContent = (TextView) rootView.findViewById(R.id.tv_top_content);
            itemRoot = rootView.findViewById(R.id.item_root);
            hotBadge = rootView.findViewById(R.id.iv_hot);
            liveBadge = rootView.findViewById(R.id.iv_live);
            commodityBadge = rootView.findViewById(R.id.iv_Commodity);
            titleLine = rootView.findViewById(R.id.v_title_line);
            iconWrapper = rootView.findViewById(R.id.rl_salon_icon);
        }

        public static SalonHolder from(View root) {
            SalonHolder h = (SalonHolder) root.getTag();
            if (h == null) {
                h = new SalonHolder(root);
                root.setTag(h);
            }
            return h;
        }
    }

    /**
     * Holder for the special topic row, cached the same way in the root's plain tag.
     */
    static class SpecialHolder {
        View content;
        ImageView bgImage;
        TextView title, count;

        SpecialHolder(View rootView) {
            content = rootView.findViewById(R.id.special_content);
            bgImage = (ImageView) rootView.findViewById(R.id.special_bg_img);
            title = (TextView) rootView.findViewById(R.id.special_title);
            count = (TextView) rootView.findViewById(R.id.special_count);
        }

        public static SpecialHolder from(View root) {
            SpecialHolder h = (SpecialHolder) root.getTag();
            if (h == null) {
                h = new SpecialHolder(root);
                root.setTag(h);
            }
            return h;
        }
    }


    /**
     * Holds the three alternative goods layouts of a commodity row: scrolling list, single item
     * and two items. bindRecommend shows one of them and hides the others.
     */
    static class CommodityRecommendHolder {
        public ImageView salonIcon;
        public View triangle, buyButton, recommendTop, singleCommodityView, recommendText;
        public RecyclerView recyclerView;
        public TextView previousSinglePrice, previousSingleTitle;
        public TextView recommendTitle;
        public ImageView singleCommodityIcon;
        public View twoDataView;
        public TextView commodityTitle1, commodityPrice1;
        public ImageView commodityIcon1;
        public TextView commodityTitle2, commodityPrice2;
        public ImageView commodityIcon2;

        public CommodityRecommendHolder(View v) {
            salonIcon = (ImageView) v.findViewById(R.id.iv_salon_icon);
            singleCommodityIcon = (ImageView) v.findViewById(R.id.iv_single_commodity_icon);
            recyclerView = (RecyclerView) v.findViewById(R.id.rv_layout);
            singleCommodityView = v.findViewById(R.id.rl_single_commodity_view);
            buyButton = v.findViewById(R.id.commodity_buy_btn);
            recommendTop = v.findViewById(R.id.fl_recommend_top);
            triangle = v.findViewById(R.id.iv_triangle);
            recommendText = v.findViewById(R.id.tv_recommend_text);
            previousSinglePrice = (TextView)v.findViewById(R.id.tv_previous_single_price);
            previousSingleTitle = (TextView)v.findViewById(R.id.tv_privious_single_title);
            recommendTitle = (TextView)v.findViewById(R.id.tv_recommend_title);

            twoDataView = v.findViewById(R.id.v_commodity_two_data);
            commodityTitle1 = (TextView)v.findViewById(R.id.tv_item_commodity_title1);
            commodityPrice1 = (TextView)v.findViewById(R.id.tv_item_commodity_price1);
            commodityIcon1 = (ImageView)v.findViewById(R.id.iv_commodity_icon1);
            commodityTitle2 = (TextView)v.findViewById(R.id.tv_item_commodity_title2);
            commodityPrice2 = (TextView)v.findViewById(R.id.tv_item_commodity_price2);
            commodityIcon2 = (ImageView)v.findViewById(R.id.iv_commodity_icon2);

        }
        /**
         * Reuses the holder from the row's plain tag, creating and storing it on first use.
         */
        public static CommodityRecommendHolder from(View v) {
            CommodityRecommendHolder hold = (CommodityRecommendHolder) v.getTag();
            if ( hold == null) {
                hold = new CommodityRecommendHolder(v);
                v.setTag(hold);
            }
            return hold;
        }
    }

    /**
     * Binds a commodity row. The salon icon opens the salon detail, and the card's title is shown
     * above. The goods count picks the layout: more than 2 uses a horizontal RecyclerView, 1 uses
     * the single view, and 2 uses the two-slot view. With no goods none of the branches runs, and
     * the visibilities stay as the recycled row left them.
     */
    private void bindRecommend(final CommodityRecommendHolder h, final SalonCard card) {
        // The top recommend strip is hidden for every commodity row.
        h.recommendTop.setVisibility(View.GONE);

        // Captured by the listeners and the inner adapter, which read it later, when tapped or
        // scrolled.
        final List<Commodity> goods = card.getGood();

        h.salonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSalonDetail(h.salonIcon, card, -1);
            }
        });
        h.recommendTitle.setText(card.getTitle());
        h.recommendTitle.setLineSpacing(AppUtils.dpToPxFloat(context, 4), 1);
        ImageLoader.loadImage(context, card.getSalon_bg_img(), h.salonIcon,
                loadingBg, errorBg);
        if (goods.size() > 2) {
            h.triangle.setVisibility(View.VISIBLE);
            h.recyclerView.setVisibility(View.VISIBLE);
            h.singleCommodityView.setVisibility(View.GONE);
            h.twoDataView.setVisibility(View.GONE);

            // A new layout manager and adapter are created on every bind, so a recycled row does
            // not keep showing the previous card's goods.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            h.recyclerView.setLayoutManager(manager);

            h.recyclerView.setAdapter(new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createInnerHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindInnerHolder((InnerCommodityHolder)holder, position);
                }

                @Override
                public int getItemCount() {
                    return goods.size();
                }

                // Inflated with a null parent; the wrapper's margins are set in code at bind time
                // instead.
                private InnerCommodityHolder createInnerHolder(ViewGroup parent, int viewType){
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    View view = inflater.inflate(R.layout.item_commodity_inner_label, null);
                    return new InnerCommodityHolder(view);
                }

                // The first item gets 16dp on the left and 8dp on the right; every other item gets
                // 8dp on both sides. With 3 goods, positions 0, 1 and 2 get 16/8, 8/8 and 8/8.
                // Margins are reset on every bind because holders move between positions. The cast
                // requires ll_wrapper's parent to be a FrameLayout.
                private void bindInnerHolder(final InnerCommodityHolder holder, int position){
                    if (position == 0){
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
                        layoutParams.setMargins(AppUtils.dpToPx(context, 16), layoutParams.topMargin, AppUtils.dpToPx(context, 8), layoutParams.bottomMargin);
                        holder.wrapper.setLayoutParams(layoutParams);
                    } else if (position == goods.size() - 1) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
                        layoutParams.setMargins(AppUtils.dpToPx(context, 8), layoutParams.topMargin, AppUtils.dpToPx(context, 8), layoutParams.bottomMargin);
                        holder.wrapper.setLayoutParams(layoutParams);
                    } else {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
                        layoutParams.setMargins(AppUtils.dpToPx(context, 8), layoutParams.topMargin, AppUtils.dpToPx(context, 8), layoutParams.bottomMargin);
                        holder.wrapper.setLayoutParams(layoutParams);
                    }

                    final Commodity commodity = goods.get(position);
                    ImageLoader.loadImage(context, commodity.getYzimg(), holder.icon);
                    holder.title.setText(commodity.getTitle());
                    // The price text is a yuan sign, the price and a trailing unit; a price of
                    // 19.9 shows as ¥19.9 元.
                    holder.price.setText("¥" + String.valueOf(commodity.getPrice()) + " 元");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSignUrl(commodity.getUrl());
                        }
                    });
                }
            });
        } else if (goods.size() == 1) {
            h.triangle.setVisibility(View.GONE);
            h.singleCommodityView.setVisibility(View.VISIBLE);
            h.recyclerView.setVisibility(View.GONE);
            h.twoDataView.setVisibility(View.GONE);

            // The whole single-item view is the tap target for the one commodity.
            final Commodity commodity = goods.get(0);
            h.singleCommodityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignUrl(commodity.getUrl());
                }
            });
            ImageLoader.loadImage(context, commodity.getYzimg(), h.singleCommodityIcon,
                    loadingBg, errorBg);
            h.previousSingleTitle.setText(commodity.getTitle());
            h.previousSingleTitle.setLineSpacing(AppUtils.dpToPxFloat(context, 2), 1);
            h.previousSinglePrice.setText("¥" + String.valueOf(commodity.getPrice()) + " 元");
        } else if (goods.size() == 2) {
            h.triangle.setVisibility(View.GONE);
            h.singleCommodityView.setVisibility(View.GONE);
            h.recyclerView.setVisibility(View.GONE);
            h.twoDataView.setVisibility(View.VISIBLE);
            final Commodity commodity = goods.get(0);
            // The unit is appended before String.valueOf here, which gives the same text as the
            // other price lines.
            h.commodityPrice1.setText("¥" + String.valueOf(commodity.getPrice() + " 元"));
            h.commodityTitle1.setText(commodity.getTitle());
            h.commodityTitle1.setLineSpacing(AppUtils.dpToPxFloat(context, 2), 1);
            ImageLoader.loadImage(context, commodity.getYzimg(), h.commodityIcon1,
                    loadingBg, errorBg);
            // In the two-item layout only each icon is clickable, not its title or price.
            h.commodityIcon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignUrl(commodity.getUrl());
                }
            });

            final Commodity commodity1 = goods.get(1);
            h.commodityPrice2.setText("¥" + String.valueOf(commodity1.getPrice() + " 元"));
            h.commodityTitle2.setText(commodity1.getTitle());
            h.commodityTitle2.setLineSpacing(AppUtils.dpToPxFloat(context, 2), 1);
            ImageLoader.loadImage(context, commodity1.getYzimg(), h.commodityIcon2,
                    loadingBg, errorBg);
            h.commodityIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignUrl(commodity1.getUrl());
                }
            });
        }
    }

    /**
     * Opens a commodity URL in WebViewFragment under the signurl key, but only while
     * AppUtils.isContextValid accepts the context; otherwise the tap does nothing.
     */
    private void openSignUrl(String url) {
        if (AppUtils.isContextValid(context)) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("signurl", url);
            webViewFragment.setArguments(bundle);
            EventBus.getDefault().post(new OpenFragmentEvent(webViewFragment));
        }
    }

    /**
     * Non-static, so each holder keeps a reference to the adapter; bindInnerHolder reads its
     * fields directly.
     */
    private class InnerCommodityHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title, price;
        private View wrapper;
        public InnerCommodityHolder(View v){
            super(v);
            icon = (ImageView)v.findViewById(R.id.iv_commodity_icon);
            title = (TextView)v.findViewById(R.id.tv_item_commodity_title);
            price = (TextView)v.findViewById(R.id.tv_item_commodity_price);
            wrapper = v.findViewById(R.id.ll_wrapper);
        }
    }
}
