package com.ralmenia.linglong.adapter;

import android.content.Context;

import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the users who favourited a salon; items are UserInfoDetail, shown in the rows
 * of {@link RelationListAdapter} (head, name, the line they wrote about themselves).
 */
public class UserListAdapter extends RelationListAdapter {

    public UserListAdapter(Context context) {
        super(context);
    }

    public void setData(List<UserInfoDetail> users) {
        setUsers(users == null ? new ArrayList<UserInfoDetail>() : new ArrayList<UserInfoDetail>(users));
    }

    /** Adds a further page of users. */
    public void addData(List<UserInfoDetail> more) {
        addUsers(more);
    }
}
