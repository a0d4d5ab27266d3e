package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Follow button for a user row. It shows the relation (friend type) to the user: 0 none, 2 they
 * follow me and 4 blocked show "+关注"; 1 following shows "已关注" and 3 both ways "互相关注".
 * A tap (when logged in) follows (action 1) or unfollows (action 2) through the server, then
 * shows the new type and tells the listener; 8 and 12 (the user allows no followers) only show a
 * notice.
 */
public class FriendButton extends TextView implements View.OnClickListener {

    public interface OnFriendChangeListener {
        void onFriendChanged(int userId, int friendType);
    }

    private OnFriendChangeListener listener;
    private int userId;
    private int friendType;

    public FriendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setListener(OnFriendChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentIdType(int userId, int friendType) {
        this.userId = userId;
        this.friendType = friendType;
        boolean following = friendType == 1 || friendType == 3;
        setText(friendType == 3 ? "互相关注" : following ? "已关注" : "+关注");
        setTextColor(getResources().getColor(following ? R.color.widget_text_weak : R.color.colorAccent));
    }

    @Override
    public void onClick(View v) {
        if (friendType == 8 || friendType == 12) {
            ToastUtils.show("由于该用户的设置你无法加其为好友");
            return;
        }
        if (!AppUtils.checkLogin(getContext())) {
            return;
        }
        final boolean follow = friendType != 1 && friendType != 3;
        final int newType = follow ? (friendType == 2 ? 3 : 1) : (friendType == 3 ? 2 : 0);
        final int id = userId;
        setEnabled(false);
        UserApi.setRelationship(String.valueOf(id), follow ? "1" : "2", new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                setEnabled(true);
                if (id == userId) {
                    setCurrentIdType(id, newType);
                }
                if (listener != null) {
                    listener.onFriendChanged(id, newType);
                }
            }

            @Override
            public void onError(String msg, int code) {
                setEnabled(true);
                ToastUtils.show(msg);
            }
        });
    }
}
