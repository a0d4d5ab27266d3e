package com.ralmenia.linglong.fragment;

import android.os.Bundle;

/**
 * Page for an official activity (argument "KEY_ACTIVITY_ID"). An activity is a salon, so this is
 * the salon detail page of that salon: the id is handed on as its "extra_salon_id".
 */
public class ActivityFragment extends SalonDetailFragment {

    @Override
    public void setArguments(Bundle args) {
        if (args != null && args.containsKey("KEY_ACTIVITY_ID")) {
            args.putInt("extra_salon_id", args.getInt("KEY_ACTIVITY_ID"));
        }
        super.setArguments(args);
    }
}
