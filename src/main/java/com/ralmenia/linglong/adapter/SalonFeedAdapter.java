/*
 * Renders a feed of SalonCard records into one shared Android list row layout, choosing a bind
 * method by each card's numeric type. getView inflates or reuses a row, fetches the ViewHolder
 * cached in the row's tag and hands it to one binder, which fills the text and images and rewires
 * the click listeners. Clicks build a fragment, put ids into its argument Bundle and post an
 * OpenFragmentEvent on the default EventBus, so the event's subscriber does the navigation. The
 * card list is swapped, emptied or extended through public methods, and of these only clear calls
 * notifyDataSetChanged.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.ActivityFragment;
import com.ralmenia.linglong.fragment.ActivityPostFragment;
import com.ralmenia.linglong.fragment.ParticipationFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.fragment.TopicFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SalonFeedAdapter extends BaseAdapter implements OnClickListener {
    private final Context context;
    /**
     * Never null in the shown code: the constructor creates it, replaceData rejects null and clear
     * recreates it. After replaceData it is the caller's own list object, so clear and appendData
     * change that list as well.
     */
    private List<SalonCard> salonCards;

    public SalonFeedAdapter(Context context) {
        super();
        this.context = context;
        salonCards = new ArrayList<SalonCard>();
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows; otherwise the count is the list size, so an empty list
        // also gives 0.
        return salonCards == null ? 0 : (salonCards.size() == 0 ? 0
                : salonCards.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows share one layout whatever the card type, so any recycled row can be handed to any
        // binder.
        View view = convertView;
        if (view == null) {
            // Inflated with no parent; the ListView attaches the returned view itself.
            view = View.inflate(context, R.layout.item_main_attention, null);
        }
        // Finds the row's child views once, on the row's first use, and reuses them on every later
        // bind.
        final ViewHolder holder = ViewHolder.getHolder(view);
        // Position is expected to be below getCount, which is the list size, so get does not go
        // out of range.
        final SalonCard card = salonCards.get(position);
        // Because rows are reused across card types, each binder has to set the visibility and
        // listeners it wants on every view it touches; a view it leaves alone keeps what the
        // previous card set. Any type not matched below, for example 3 or 0, falls through to
        // bindSalonCard.
        if (card.getType() == 102) {
            bindRemindCard(holder, card);
        } else if (card.getType() == 101) {
            // salon label card
            bindSalonLabelCard(holder, card);

        } else if (card.getType() == 1) {
            bindSalonContentCard(holder, card);
        } else if (card.getType() == 2) {
            bindSalonPostCard(holder, card);
        } else if (card.getType() == 6) {
            bindSalonCreatorCard(holder, card);
        } else if (card.getType() == 5) {
            bindPostTextCard(holder, card);
        } else if (card.getType() == 105|| card.getType() == 111) {
            bindPostCreaterCard(holder, card);
        } else if (card.getType() == 201) {
            bindRepostCard(holder, card);
        } else {
            bindSalonCard(holder, card);
        }

        return view;
    }

    /**
     * The card's user is the actor, shown with name and avatar, while the detail block shows the
     * target's image and name. The whole row opens the target's profile and the avatar opens the
     * user's profile.
     */
    private void bindRepostCard(ViewHolder holder, final SalonCard card) {

        holder.nameView.setText(card.getUser_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        // Only a null post content hides the description; an empty string still shows an empty but
        // visible view.
        boolean isDescriptionShowing = card.getPost_content() != null;
        holder.descriptionView.setVisibility(isDescriptionShowing ? View.VISIBLE
                : View.GONE);
        holder.descriptionView.setText(card.getPost_content());

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getTarget_head_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getUser_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getTarget_name());

        // Each bind creates a new listener over the final card, which replaces any listener left
        // by an earlier card on this reused view.
        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getUser_id());
            }
        });
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // for the description to end up not clickable.
        holder.descriptionView.setOnClickListener(null);
        holder.descriptionView.setClickable(false);

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getTarget_id());
            }
        });

    }

    /**
     * Serves types 105 and 111. The post creator fills the header, the description opens the post
     * screen for the salon and post id, and the row opens the salon's activity screen.
     */
    private void bindPostCreaterCard(ViewHolder holder, final SalonCard card) {

        holder.nameView.setText(card.getPost_creater_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        boolean isDescriptionShowing = card.getPost_content() != null;
        holder.descriptionView.setVisibility(isDescriptionShowing ? View.VISIBLE
                : View.GONE);
        holder.descriptionView.setText(card.getPost_content());

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getPost_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getPost_creater_id());

            }
        });
        holder.descriptionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openActivityPost(card.getSalon_id(), card.getPost_id());
            }
        });

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openActivity(card.getSalon_id());
            }
        });
    }

    /**
     * Uses the same KEY_ACTIVITY_ID key as openActivity, so both screens receive the salon id
     * under one name, with the post id added under its own key.
     */
    private void openActivityPost(int salon_id, int post_id) {
        ActivityPostFragment activityPostFragment = new ActivityPostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTIVITY_ID", salon_id);
        bundle.putInt("KEY_ACTIVITY_POST_ID", post_id);
        activityPostFragment.setArguments(bundle);
        // Posting the event leaves the adapter with no need for a fragment manager; whoever
        // subscribes to OpenFragmentEvent shows the fragment.
        EventBus.getDefault().post(new OpenFragmentEvent(activityPostFragment));
    }

    private void openActivity(int salon_id) {
        ActivityFragment activityFragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTIVITY_ID", salon_id);
        activityFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(activityFragment));
    }

    /**
     * Fallback for every type not matched in getView. It shows the post creator in the header, the
     * description only when there is post content, and the salon in the detail block; only the
     * avatar and the row react to taps.
     */
    private void bindSalonCard(ViewHolder holder, final SalonCard card) {

        holder.nameView.setText(card.getPost_creater_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        boolean isDescriptionShowing = card.getPost_content() != null;
        holder.descriptionView.setVisibility(isDescriptionShowing ? View.VISIBLE
                : View.GONE);
        holder.descriptionView.setText(card.getPost_content());

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getPost_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getPost_creater_id());
            }
        });
        holder.descriptionView.setOnClickListener(null);
        holder.descriptionView.setClickable(false);

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * Type 5 always shows the description, even when post content is null. A tap on it opens the
     * participation screen for the post, the detail block opens the salon, and the row itself is
     * cleared of its handler.
     */
    private void bindPostTextCard(ViewHolder holder, final SalonCard card) {

        holder.nameView.setText(card.getPost_creater_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.descriptionView.setText(card.getPost_content());

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getPost_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getPost_creater_id());
            }
        });
        holder.descriptionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalonTakePart(card.getSalon_id(), card.getPost_id());
            }
        });
        holder.getRootView().setClickable(false);
        holder.getRootView().setOnClickListener(null);
        holder.salonDetailView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * The Bundle keys are case-sensitive, so EXTRA_SALON_ID here and extra_salon_id in openSalon
     * are separate keys carrying the salon id to different fragments.
     */
    private void openSalonTakePart(int salon_id, int salontakepart_id) {
        ParticipationFragment participationFragment = new ParticipationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SALON_TAKEPART_ID",
                salontakepart_id);
        bundle.putInt("EXTRA_SALON_ID", salon_id);
        participationFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(participationFragment));
    }

    /**
     * Type 6 puts the salon creator's name and avatar in the header and hides the description. The
     * avatar opens the creator's profile and the row opens the salon.
     */
    private void bindSalonCreatorCard(ViewHolder holder, final SalonCard card) {
        holder.nameView.setText(card.getSalon_creater_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.GONE);

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getSalon_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getSalon_creater_id());
            }
        });

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * Type 2 hides the description. Both the detail block and the row open the same salon, so a
     * tap anywhere except the avatar leads to the salon screen.
     */
    private void bindSalonPostCard(ViewHolder holder, final SalonCard card) {
        holder.nameView.setText(card.getPost_creater_name());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(card.getRemind());

        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.GONE);

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getPost_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getPost_creater_id());
            }
        });
        holder.salonDetailView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * The salon creator supplies the name, avatar and profile link. The description opens the
     * participation screen and the detail block opens the salon; the row itself is inert.
     */
    private void bindSalonContentCard(ViewHolder holder, final SalonCard card) {
        holder.nameView.setText(card.getSalon_creater_name());
        holder.stateView.setText(card.getRemind());
        holder.stateView.setVisibility(View.VISIBLE);
        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.descriptionView.setText(card.getPost_content());

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getSalon_creater_head_img(),
                holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(card.getSalon_creater_id());
            }
        });
        holder.descriptionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalonTakePart(card.getSalon_id(), card.getPost_id());
            }
        });

        // As on the post text card, the bare row does nothing, whatever an earlier binding left.
        holder.getRootView().setClickable(false);
        holder.getRootView().setOnClickListener(null);
        holder.salonDetailView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * Type 101 shows the salon label as the name and the card's show image as the avatar. A tap on
     * the avatar opens the topic screen for that label, and the row opens the salon.
     */
    private void bindSalonLabelCard(ViewHolder holder, final SalonCard card) {
        holder.nameView.setText(card.getSalon_label());
        holder.stateView.setText(card.getRemind());
        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.GONE);

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getShow_img(), holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                TopicFragment topicFragment = new TopicFragment();
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_TOPIC", card.getSalon_label());
                // The topic id is turned into a String because it is sent with putString next to
                // the label text.
                bundle.putString("EXTRA_TOPIC_ID", String.valueOf(card.getSalon_label_id()));
                topicFragment.setArguments(bundle);
                EventBus.getDefault().post(new OpenFragmentEvent(topicFragment));
            }
        });

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * Type 102 shows the remind text in the name slot and a single space as the state text, and
     * the detail block shows the salon.
     */
    private void bindRemindCard(ViewHolder holder, final SalonCard card) {
        holder.nameView.setText(card.getRemind());
        holder.stateView.setText(" ");
        holder.timeView.setText(CommonUtils.formatTimeAgo(String.valueOf(card
                .getUsaStamp())));
        holder.descriptionView.setVisibility(View.GONE);

        holder.salonDetailView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, card.getSalon_bg_img(),
                holder.iconView);
        ImageLoader.loadImage(context, card.getShow_img(), holder.avatarView);
        holder.salonContentView.setText(card.getSalon_title());

        // Only this binder takes the handler off the avatar, so on a reused row a tap on the
        // avatar no longer opens the profile or topic of the card shown before.
        holder.avatarView.setOnClickListener(null);

        holder.salonDetailView.setClickable(false);
        holder.salonDetailView.setOnClickListener(null);
        holder.getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openSalon(card.getSalon_id());
            }
        });
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row rather than on
     * every getView call.
     */
    public static class ViewHolder {
        private View rootView;

        public ViewHolder(View convertView) {
            rootView = convertView;
            avatarView = (ImageView) convertView.findViewById(R.id.hiv_avatar);
            iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            stateView = (TextView) convertView.findViewById(R.id.tv_state);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            descriptionView = (TextView) convertView
                    .findViewById(R.id.tv_description);
            salonContentView = (TextView) convertView
                    .findViewById(R.id.tv_salon_content);
            // Kept as a plain View because the binders only change its visibility and click
            // handling.
            salonDetailView = convertView.findViewById(R.id.ll_salon_detail);

        }

        public ImageView avatarView;
        public ImageView iconView;
        public TextView nameView;
        public TextView stateView;
        public TextView timeView;
        public TextView descriptionView;
        public TextView salonContentView;
        public View salonDetailView;

        public View getRootView() {
            return rootView;
        }

        /**
         * On the first call for a row the tag is empty, so a holder is built and stored there;
         * later calls cast and return that same holder. Nothing else may put another object in the
         * row's tag, or the cast fails.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }


    /**
     * A null argument changes nothing and returns null; otherwise the list reference is stored and
     * returned. It does not notify, so the caller has to call notifyDataSetChanged before the new
     * cards appear.
     */
    public List<SalonCard> replaceData(List<SalonCard> data) {
        if (data == null) {
            return null;
        }
        salonCards = data;
        return salonCards;
    }

    /**
     * Empties the current list in place, which also empties a list that was passed to replaceData,
     * and then asks the list view to redraw with zero rows.
     */
    public void clear() {
        if (salonCards == null) {
            salonCards = new ArrayList<>();
        } else {
            salonCards.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Null is ignored. The cards are added to the end of the current list, and the caller has to
     * call notifyDataSetChanged for the new rows to be shown.
     */
    public void appendData(List<SalonCard> datas) {
        if (datas != null) {
            salonCards.addAll(datas);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            default:
                break;
        }

    }

    /**
     * Used by most card types; the salon id goes in under the lowercase extra_salon_id key.
     */
    private void openSalon(int salonId) {
        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_salon_id", salonId);
        salonDetailFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
    }

    /**
     * Opens a user profile for the given id; the binders pass the creator's, the user's or the
     * target's id depending on the card type.
     */
    private void openUserProfile(int userId) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle b = new Bundle();
        b.putInt("extra_user_id", userId);
        userInfoFragment.setArguments(b);
        EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
    }
}
