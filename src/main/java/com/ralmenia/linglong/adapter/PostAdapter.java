// SKELETON: filled by issue 7
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmenia.linglong.model.Post;

import java.util.List;

/**
 * List adapter of the take-parts (posts) of a salon.
 */
public class PostAdapter extends BaseAdapter {
    private final Context context;
    private final boolean folded;
    private boolean owner;
    private List<Post> posts;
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
        this.posts = posts;
    }

    public void addPosts(List<Post> posts) {
    }

    public void refresh() {
    }

    public void refreshComments() {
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
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
