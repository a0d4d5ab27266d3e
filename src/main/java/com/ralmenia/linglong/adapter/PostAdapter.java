/*
 * Shows a salon's posts as list rows built from each post's JSON content, and sends each row's
 * taps to the writer's profile, the comment list, the reply editor or a per-post menu. Menu
 * actions call PostApi or ReportService. A finished delete or fold removes the post from the
 * adapter's own copy of the list, shows a tip and tells the fold and refresh listeners; a delete
 * also sends a local broadcast. Opening the comments remembers the post id, so refreshComments can
 * later fetch that one post again and swap it into the list. Screens are started for a result only
 * when the context is an Activity.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.PostApi;
import com.ralmenia.linglong.api.ReportService;
import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.app.PostEditorActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.PostList;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ConfirmDialog;
import com.ralmenia.linglong.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the take-parts (posts) of a salon: each row shows the writer, the text and
 * pictures, and opens the comments (request 4) or an answer in the editor (request 2). Its menu
 * folds (or, in the folded list, unfolds) a take-part for the salon owner, deletes it for the owner
 * or its writer, and reports it for the others.
 */
public class PostAdapter extends BaseAdapter {
    /**
     * Request codes passed to startActivityForResult through start; the hosting screen's
     * onActivityResult can match them.
     */
    public static final int REQUEST_CODE_TAKE_PART = 2;
    public static final int REQUEST_CODE_COMMENT = 4;
    /**
     * Action of the local broadcast that DoneCallback sends after a successful delete.
     */
    public static final String ACTION_POST_DELETED = "ACTION_POST_DELETED";

    private final Context context;
    /**
     * Fixed at construction: true when this list shows folded posts. It picks the menu label
     * ("取消折叠" or "折叠") and the value sent to foldPost ("0" or "1").
     */
    private final boolean folded;
    /**
     * Written by both setOwner and setCreator; when true the menu gets the fold entry and the
     * delete entry for every post.
     */
    private boolean owner;
    /**
     * The adapter's own list: setPosts copies the caller's list, so later changes to that list are
     * not seen here.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Zero means no comment list has been opened yet, and refreshComments then does nothing.
     */
    private int commentsPostId;
    private ContentClickListener contentClickListener;
    private FoldListener foldListener;
    private OnImageClickListener onImageClickListener;
    private PostAdapterRefreshListener refreshListener;
    private PostAdapterTipListener tipListener;

    /** A tap on an image in a post's content. */
    public interface ContentClickListener {
        void onContentClick(String url);
    }

    /** A post folded (by the owner or not) or removed. */
    public interface FoldListener {
        void onPostFolded(boolean asOwner);

        void onPostRemoved();
    }

    /** A tap on a post's image. */
    public interface OnImageClickListener {
        void onImageClick(String url);
    }

    /** The list must be loaded again. */
    public interface PostAdapterRefreshListener {
        void onRefresh(boolean loadData);

        void onRefresh();
    }

    /** A short tip to show. */
    public interface PostAdapterTipListener {
        void showTip(String msg);
    }

    public PostAdapter(Context context, boolean folded) {
        this.context = context;
        this.folded = folded;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setCreator(boolean creator) {
        this.owner = creator;
    }

    public void setPosts(List<Post> posts) {
        // A null list gives an empty one. Nothing is redrawn here; the caller must call
        // notifyDataSetChanged.
        this.posts = posts == null ? new ArrayList<Post>() : new ArrayList<Post>(posts);
    }

    public void addPosts(List<Post> posts) {
        if (posts != null) {
            // Appends to the adapter's copy and ignores null, also without redrawing.
            this.posts.addAll(posts);
        }
    }

    public void refresh() {
        refreshComments();
    }

    /** Reads again the take-part whose comments were last opened, for its comment count. */
    public void refreshComments() {
        if (commentsPostId == 0) {
            return;
        }
        // Fetches the one remembered post by id; an error answer leaves the list as it is.
        ReportService.getPostList(String.valueOf(commentsPostId), new IResponseCallback<PostList>() {
            @Override
            public void onSuccess(PostList result) {
                if (result.getPost() == null || result.getPost().isEmpty()) {
                    return;
                }
                // Only the first returned post is used, and every row with its id is replaced, so
                // if id 17 sits at positions 2 and 5, both get the fresh copy with the new comment
                // count.
                Post fresh = result.getPost().get(0);
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getId() == fresh.getId()) {
                        posts.set(i, fresh);
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int code) {
            }
        });
    }

    public void setContentClickListener(ContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setFoldListener(FoldListener listener) {
        this.foldListener = listener;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    public void setRefreshListener(PostAdapterRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setTipListener(PostAdapterTipListener listener) {
        this.tipListener = listener;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the post id rather than the position as the row id.
        return posts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full below, and bindContents clears the old content views
        // first, so no earlier post's data stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_post, parent, false);
        final Post post = posts.get(position);
        ImageLoader.loadImage(context, post.getCreaterHeadImg(), (ImageView) view.findViewById(R.id.iv_post_head),
                R.drawable.default_salon_card_head_img);
        ((TextView) view.findViewById(R.id.tv_post_name)).setText(post.getCreaterName());
        ((TextView) view.findViewById(R.id.tv_post_time)).setText(CommonUtils.formatTimeAgo(post.getCreateAt()));
        ((TextView) view.findViewById(R.id.tv_post_comment)).setText("评论 " + post.getComment_count());
        bindContents((LinearLayout) view.findViewById(R.id.ll_post_content), post.getContent());
        // One handler per bind holds this row's post; the five views share it and ClickHandler
        // tells them apart by view id.
        ClickHandler handler = new ClickHandler(post);
        view.findViewById(R.id.iv_post_head).setOnClickListener(handler);
        view.findViewById(R.id.tv_post_name).setOnClickListener(handler);
        view.findViewById(R.id.tv_post_comment).setOnClickListener(handler);
        view.findViewById(R.id.tv_post_reply).setOnClickListener(handler);
        view.findViewById(R.id.tv_post_more).setOnClickListener(handler);
        return view;
    }

    /**
     * Expects json to be a list of Content items. If Gson throws, the whole string is shown as one
     * text item; a null or empty string makes Gson return null, and the layout stays empty.
     */
    private void bindContents(LinearLayout layout, String json) {
        layout.removeAllViews();
        List<Content> contents = null;
        try {
            contents = new Gson().fromJson(json, new TypeToken<List<Content>>() {
            }.getType());
        } catch (RuntimeException e) {
            contents = new ArrayList<Content>();
            contents.add(new Content(json, null));
        }
        if (contents == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Content content : contents) {
            // Each item can give a text, an image or both, and the text is added first.
            if (!TextUtils.isEmpty(content.getText())) {
                TextView text = (TextView) inflater.inflate(R.layout.item_post_text, layout, false);
                text.setText(content.getText());
                AppUtils.applyTextStyle(text, content);
                layout.addView(text);
            }
            // An image key that is empty or "0" adds no image view.
            if (!TextUtils.isEmpty(content.getImage()) && !"0".equals(content.getImage())) {
                ImageView image = (ImageView) inflater.inflate(R.layout.item_post_image, layout, false);
                ImageLoader.loadImage(context, content.getImage(), image);
                // ImageClick builds the full image URL from the image base URL and this key.
                image.setOnClickListener(new ImageClick(content.getImage()));
                layout.addView(image);
            }
        }
    }

    private boolean isMine(Post post) {
        // True only when an account is logged in and its user id equals the post's creator id.
        return Account.hasValidAccount() && post.getCreater_id() == Account.getAccount().getUserid();
    }

    private void remove(Post post) {
        // List.remove(Object) removes the first entry that equals this post.
        posts.remove(post);
        notifyDataSetChanged();
    }

    /**
     * Falls back to a toast when no tip listener is set.
     */
    private void tip(String msg) {
        if (tipListener != null) {
            tipListener.showTip(msg);
        } else {
            ToastUtils.show(msg);
        }
    }

    /**
     * Builds the entries by role. The owner on someone else's post in the unfolded list gets "折叠",
     * "删除" and "举报". A non-owner gets only "删除" on their own post and only "举报" on someone else's.
     */
    private void showMenu(View anchor, final Post post) {
        final ArrayList<String> items = new ArrayList<String>();
        if (owner) {
            items.add(folded ? "取消折叠" : "折叠");
        }
        if (owner || isMine(post)) {
            items.add("删除");
        }
        if (!isMine(post)) {
            items.add("举报");
        }
        PopupMenu menu = new PopupMenu(context);
        menu.setItems(items);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final String key) {
                // A delete needs confirmation first. The clicked key goes to DoneCallback, which
                // picks the tip and the listener call from it.
                if ("删除".equals(key)) {
                    ConfirmDialog.show(context, "确定删除？", "取消", "删除", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void sureTodo() {
                            PostApi.deletePost(String.valueOf(post.getId()), new DoneCallback(post, key));
                        }
                    });
                } else if ("举报".equals(key)) {
                    report(post);
                } else {
                    // Reached by both fold labels: "1" folds a post in the normal list, and "0"
                    // unfolds one in the folded list.
                    PostApi.foldPost(String.valueOf(post.getId()), folded ? "0" : "1", new DoneCallback(post, key));
                }
            }
        });
        menu.show(anchor);
    }

    private void report(final Post post) {
        // Returns without reporting when the context is not an Activity, since the dialog needs
        // one, or when checkLogin returns false.
        if (!(context instanceof Activity) || !AppUtils.checkLogin(context)) {
            return;
        }
        AppUtils.showReportDialog((Activity) context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index chosen in the dialog; REPORT_REASONS.keyAt(which) turns it
                // into the reason key sent with the post id.
                ReportService.report("1", String.valueOf(post.getId()),
                        String.valueOf(ReportReasons.REPORT_REASONS.keyAt(which)), new IResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                tip("举报成功");
                            }

                            @Override
                            public void onError(String msg, int code) {
                                tip("举报失败");
                            }
                        });
            }
        });
    }

    /** A menu action done on the server: the post leaves this list and the screen is told. */
    private class DoneCallback implements IResponseCallback<Object> {
        private final Post post;
        private final String action;

        DoneCallback(Post post, String action) {
            this.post = post;
            this.action = action;
        }

        @Override
        public void onSuccess(Object result) {
            // The post is removed on every success, unfold included, because it no longer belongs
            // in this list either way.
            remove(post);
            if ("删除".equals(action)) {
                tip("已删除");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_POST_DELETED));
                if (foldListener != null) {
                    foldListener.onPostRemoved();
                }
            } else if ("折叠".equals(action)) {
                tip("已折叠");
                if (foldListener != null) {
                    // Passes the current owner flag.
                    foldListener.onPostFolded(owner);
                }
            } else {
                // Reached only by "取消折叠", the one other key this callback is given.
                tip("已取消折叠");
            }
            // The refresh listener's no-argument onRefresh runs after every successful action.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

        @Override
        public void onError(String msg, int code) {
            // Shows the server's description, or a generic failure text when it is empty.
            tip(TextUtils.isEmpty(msg) ? "操作失败" : msg);
        }
    }

    private class ImageClick implements View.OnClickListener {
        private final String url;

        ImageClick(String key) {
            // The full URL is built once, when the row is bound.
            url = AppUtils.buildUrl(AppUtils.getImageBaseUrl(), key);
        }

        @Override
        public void onClick(View v) {
            // Both listeners are called when both are set.
            if (contentClickListener != null) {
                contentClickListener.onContentClick(url);
            }
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(url);
            }
        }
    }

    private class ClickHandler implements View.OnClickListener {
        private final Post post;

        ClickHandler(Post post) {
            this.post = post;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_post_more) {
                showMenu(v, post);
            } else if (id == R.id.tv_post_comment) {
                // The id is stored before the comment list opens, so that refreshComments later
                // reloads this post.
                commentsPostId = post.getId();
                start(new Intent(context, CommentListActivity.class).putExtra("extra_post_id", post.getId()),
                        REQUEST_CODE_COMMENT);
            } else if (id == R.id.tv_post_reply) {
                // The editor opens only when checkLogin returns true.
                if (AppUtils.checkLogin(context)) {
                    reply(post);
                }
            } else {
                // The remaining views that share this handler, the head image and the name, open
                // the writer's profile.
                context.startActivity(new Intent(context, UserDetailActivity.class)
                        .putExtra("extra_user_id", post.getCreater_id()));
            }
        }

    }

    /** Answers a take-part (an answer answers its take-part) in the editor. */
    protected void reply(Post post) {
        // Opens the editor with post type 2. A post of type 2 is answered through its reply_id, so
        // an answer with id 30 and reply_id 12 sends extra_reply_id 12, and other posts send their
        // own id.
        start(new Intent(context, PostEditorActivity.class)
                .putExtra("extra_salon_id", post.getSalon_id())
                .putExtra("extra_post_type", 2)
                .putExtra("extra_reply_id", post.getType() == 2 ? post.getReply_id() : post.getId()),
                REQUEST_CODE_TAKE_PART);
    }

    private void start(Intent intent, int requestCode) {
        // A non-Activity context cannot receive a result, so the screen is started in a new task
        // and the request code is not used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
