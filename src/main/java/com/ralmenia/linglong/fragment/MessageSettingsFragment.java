/*
 * Shows eight push switches, one per push type, and changes a setting only after the server
 * accepts it. initView sets each switch from its stored "pushSetting<type>" preference and tags it
 * with its type. onClick sends the opposite of the switch's current state through SET_PUSH_CONFIG.
 * onApiSuccess reads type and value back from the request parameters, stores them and turns the
 * switch.
 */
package com.ralmenia.linglong.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.EM.widget.EaseSwitchButton;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Message settings (the Messages tab's title button): one switch per push type 0-7 (0
 * do-not-disturb, 1 chat, 2 new follower, 3 unfollow, 4 like, 5 reply, 6 comment, 7 take-part in
 * my salon). A tap sends the switched value to the backend; once it has taken it, the switch
 * turns and the "pushSetting<type>" preference keeps the value.
 */
public class MessageSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The index into this array is the push type sent to the server, so the order of ids must
     * match the types.
     */
    private static final int[] SWITCH_IDS = {R.id.esb_push_0, R.id.esb_push_1, R.id.esb_push_2, R.id.esb_push_3,
            R.id.esb_push_4, R.id.esb_push_5, R.id.esb_push_6, R.id.esb_push_7};
    private final EaseSwitchButton[] switches = new EaseSwitchButton[SWITCH_IDS.length];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_settings;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ((TextView) view.findViewById(R.id.tv_name)).setText(R.string.msg_settings_title);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        for (int type = 0; type < SWITCH_IDS.length; type++) {
            switches[type] = (EaseSwitchButton) view.findViewById(SWITCH_IDS[type]);
            // A missing preference reads as 0, so a switch starts closed until the server has once
            // accepted an open value.
            show(type, PrefsUtils.getInt(activity, "pushSetting" + type, 0));
            switches[type].setTag(type);
            switches[type].setOnClickListener(this);
        }
    }

    private void show(int type, int value) {
        if (value == 1) {
            switches[type].switchToOpen();
        } else {
            switches[type].switchToClosed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            pop();
            return;
        }
        int type = (Integer) v.getTag();
        RequestParams params = new RequestParams();
        params.put("type", type);
        // The value asks for the opposite state, e.g. an open switch sends 0; the switch itself
        // does not move here.
        params.put("value", switches[type].isSwitchOpen() ? 0 : 1);
        sendRequest(ApiType.SET_PUSH_CONFIG, params);
    }

    @Override
    public void onApiSuccess(Request request) {
        super.onApiSuccess(request);
        int type = Integer.parseInt(request.getParams().get("type"));
        int value = Integer.parseInt(request.getParams().get("value"));
        PrefsUtils.putInt(activity, "pushSetting" + type, value);
        // The preference is stored even if the page has gone, but the switch is only touched while
        // the fragment is attached.
        if (isAdded()) {
            show(type, value);
        }
    }

    @Override
    public void onApiError(Request request) {
        super.onApiError(request);
        ToastUtils.show(request.getData().getDescription());
    }
}
