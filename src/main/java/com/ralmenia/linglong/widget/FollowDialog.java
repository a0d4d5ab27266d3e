package com.ralmenia.linglong.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.utils.ImageLoader;

/**
 * Suggests following a user after the current user has liked them attCount times: their head
 * image and name, "取消" and "关注". The sure listener is called on "关注".
 */
public class FollowDialog extends ConfirmDialog {

    public interface SureListener {
        void sureToDo();
    }

    /**
     * @param type     the kind of suggestion; 0, after likes, is the only one
     * @param attCount how many times the user liked the post's creator
     * @param post     carries the creator's name and head image
     */
    public FollowDialog(Context context, int type, int attCount, Post post) {
        super(context, true, true, "你已经赞了" + post.getCreaterName() + " " + attCount + "次\n关注TA吧",
                "取消", "关注", null);
        if (!TextUtils.isEmpty(post.getCreaterHeadImg())) {
            headView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, post.getCreaterHeadImg(), headView);
        }
    }

    public void setSureListener(final SureListener listener) {
        confirmListener = new ConfirmListener() {
            @Override
            public void sureTodo() {
                listener.sureToDo();
            }
        };
    }
}
