package com.ralmenia.linglong.fragment;

import android.os.Bundle;

/**
 * Page for a post of an official activity (arguments "KEY_ACTIVITY_ID", the activity's salon, and
 * "KEY_ACTIVITY_POST_ID"). A post is a take-part of that salon, so this is the take-part page: the
 * ids are handed on as its "EXTRA_SALON_ID" and "SALON_TAKEPART_ID".
 */
public class ActivityPostFragment extends ParticipationFragment {

    @Override
    public void setArguments(Bundle args) {
        if (args != null && args.containsKey("KEY_ACTIVITY_POST_ID")) {
            args.putInt("EXTRA_SALON_ID", args.getInt("KEY_ACTIVITY_ID"));
            args.putInt("SALON_TAKEPART_ID", args.getInt("KEY_ACTIVITY_POST_ID"));
        }
        super.setArguments(args);
    }
}
