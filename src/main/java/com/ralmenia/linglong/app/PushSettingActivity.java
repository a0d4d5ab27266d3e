/*
 * Keeps the eight push-notification switches in step with the server and local preferences.
 * initData shows each switch from its saved value and only then attaches listeners. A toggle sends
 * a SET_PUSH_CONFIG request with an index and a 1/0 value. onMessage saves the value once the
 * server accepts it. onMessageError puts the switch back to its saved value. The restoringSwitch
 * flag stops that reset from being sent to the server again.
 */
package com.ralmenia.linglong.app;

import android.widget.CompoundButton;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.request.ActivityEvent;
import com.ralmenia.linglong.api.request.MessageParams;
import com.ralmenia.linglong.api.request.MessageType;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.TextSwitchButtonLayout;

public class PushSettingActivity extends BaseActivity {

    /**
     * Each switch is tied to an index from 0 to 7, and that index is also the suffix of its
     * preference key. initData, setListeners, onMessage and onMessageError each repeat this
     * mapping, so all four must change together.
     */
    private TextSwitchButtonLayout chatSwitch;
    private TextSwitchButtonLayout attentionForMeSwitch;
    private TextSwitchButtonLayout defriendSwitch;
    private TextSwitchButtonLayout thumbsUpSwitch;
    private TextSwitchButtonLayout respondMineSwitch;
    private TextSwitchButtonLayout commentSwitch;
    private TextSwitchButtonLayout mineNewPartSwitch;
    private TextSwitchButtonLayout notDisturbSwitch;
    private boolean restoringSwitch; // a failed request's switch is being reset: nothing is sent

    @Override
    public int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    public void initViews() {
        setTitleText("推送设置");
        chatSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_chat);
        attentionForMeSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_attention_for_me);
        defriendSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_defriend);
        thumbsUpSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_thumbs_up);
        respondMineSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_respond_mine);
        commentSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_comment);
        mineNewPartSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_mine_new_part);
        notDisturbSwitch = (TextSwitchButtonLayout) findViewById(R.id.tsbl_not_disturb);
    }

    @Override
    public void initData() {
        super.initData();
        // Each setting is stored under "pushSetting" plus its index. A missing key reads as 0, so
        // with nothing saved every switch starts off.
        int pushSetting0 = PrefsUtils.getInt(this, "pushSetting0", 0);
        int pushSetting1 = PrefsUtils.getInt(this, "pushSetting1", 0);
        int pushSetting2 = PrefsUtils.getInt(this, "pushSetting2", 0);
        int pushSetting3 = PrefsUtils.getInt(this, "pushSetting3", 0);
        int pushSetting4 = PrefsUtils.getInt(this, "pushSetting4", 0);
        int pushSetting5 = PrefsUtils.getInt(this, "pushSetting5", 0);
        int pushSetting6 = PrefsUtils.getInt(this, "pushSetting6", 0);
        int pushSetting7 = PrefsUtils.getInt(this, "pushSetting7", 0);
        
        // Only a stored 1 checks a switch; any other stored value shows it off. Index 0 belongs to
        // notDisturbSwitch, which is why it is set last even though it is read first.
        chatSwitch.setChecked(pushSetting1 == 1);
        attentionForMeSwitch.setChecked(pushSetting2 == 1);
        defriendSwitch.setChecked(pushSetting3 == 1);
        thumbsUpSwitch.setChecked(pushSetting4 == 1);
        respondMineSwitch.setChecked(pushSetting5 == 1);
        commentSwitch.setChecked(pushSetting6 == 1);
        mineNewPartSwitch.setChecked(pushSetting7 == 1);
        notDisturbSwitch.setChecked(pushSetting0 == 1);
        // The listeners are attached only after every switch holds its saved state. If they were
        // attached earlier, any listener that fired on the setChecked calls above would send a
        // request for a value the user never changed.
        setListeners();
    }

    private void setListeners() {
    		
    		// The mapping is 0 not-disturb, 1 chat, 2 attention, 3 defriend, 4 thumbs-up, 5
    		// respond-mine, 6 comment, 7 mine-new-part. The same number is sent as "type" and
    		// picks the preference key.
    		notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(0, isChecked);
            }
        });
    	
        chatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(1, isChecked);
            }
        });
        attentionForMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(2, isChecked);
            }
        });
        defriendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(3, isChecked);
            }
        });
        thumbsUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(4, isChecked);
            }
        });
        respondMineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(5, isChecked);
            }
        });
        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(6, isChecked);
            }
        });
        mineNewPartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendPushSetting(7, isChecked);
            }
        });
        
    }

    /**
     * Builds a request from the index and the checked state. For example, turning the thumbs-up
     * switch on sends type=4, value=1. Preferences are not written here: the switch shows the new
     * state at once, but the stored value changes only when onMessage handles the reply.
     */
    private void sendPushSetting(int type, boolean isChecked) {
        // True only while onMessageError resets a switch, so the change that reset causes is not
        // sent as a new request.
        if (restoringSwitch) {
            return;
        }
        MessageParams params = new MessageParams();
        params.putInt("type", type);
        params.putInt("value", isChecked ? 1 : 0);
        sendRequest(MessageType.SET_PUSH_CONFIG, params);
    }

    /**
     * Handles a successful reply. It reads "type" and "value" back from the event parameters as
     * strings, parses both, and stores the value under the matching key. For example, type "4"
     * with value "1" sets pushSetting4 to 1. A type outside 0–7 writes nothing.
     */
    @Override
    public void onMessage(ActivityEvent event) {

        if (event.getType() == MessageType.SET_PUSH_CONFIG) {
            MessageParams params = event.getParams();
            String type = params.get("type");
            String value = params.get("value");
            if (Integer.parseInt(type) == 0) {
                PrefsUtils.putInt(this,"pushSetting0",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 1) {
                PrefsUtils.putInt(this,"pushSetting1",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 2) {
                PrefsUtils.putInt(this,"pushSetting2",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 3) {
                PrefsUtils.putInt(this,"pushSetting3",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 4) {
                PrefsUtils.putInt(this,"pushSetting4",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 5) {
                PrefsUtils.putInt(this,"pushSetting5",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 6) {
                PrefsUtils.putInt(this,"pushSetting6",Integer.parseInt(value));
            }else if (Integer.parseInt(type) == 7) {
                PrefsUtils.putInt(this,"pushSetting7",Integer.parseInt(value));
            }
        }
    }

    /**
     * Handles a failed reply. It shows a toast, reads the last saved value for the failed index
     * and sets the matching switch back to it, so the switch again agrees with preferences.
     * Because onMessage never ran, the saved value is still the one from before the toggle.
     */
    @Override
    public void onMessageError(ActivityEvent event) {
        super.onMessageError(event);
        if (event.getType() == MessageType.SET_PUSH_CONFIG) {
            ToastUtils.show("推送设置未成功，请检查网络");
            // restore the switch that failed to its saved state
            String type = event.getParams().get("type");
            // The flag is raised before setChecked and lowered right after. Any listener call the
            // reset triggers in between hits the early return in sendPushSetting, so the failed
            // change is not sent again.
            restoringSwitch = true;
            if (Integer.parseInt(type) == 1) {
                int pushSetting1 = PrefsUtils.getInt(this, "pushSetting1", 0);
                chatSwitch.setChecked(pushSetting1 == 1);
            } else if (Integer.parseInt(type) == 2) {
                int pushSetting2 = PrefsUtils.getInt(this, "pushSetting2", 0);
                attentionForMeSwitch.setChecked(pushSetting2 == 1);
            }else if (Integer.parseInt(type) == 3) {
                int pushSetting3 = PrefsUtils.getInt(this, "pushSetting3", 0);
                defriendSwitch.setChecked(pushSetting3 == 1);
            }else if (Integer.parseInt(type) == 4) {
                int pushSetting4 = PrefsUtils.getInt(this, "pushSetting4", 0);
                thumbsUpSwitch.setChecked(pushSetting4 == 1);
            }else if (Integer.parseInt(type) == 5) {
                int pushSetting5 = PrefsUtils.getInt(this, "pushSetting5", 0);
                respondMineSwitch.setChecked(pushSetting5 == 1);
            }else if (Integer.parseInt(type) == 6) {
                int pushSetting6 = PrefsUtils.getInt(this, "pushSetting6", 0);
                commentSwitch.setChecked(pushSetting6 == 1);
            }else if (Integer.parseInt(type) == 7) {
                int pushSetting7 = PrefsUtils.getInt(this, "pushSetting7", 0);
                mineNewPartSwitch.setChecked(pushSetting7 == 1);
            }else if (Integer.parseInt(type) == 0) {
                int pushSetting0 = PrefsUtils.getInt(this, "pushSetting0", 0);
                notDisturbSwitch.setChecked(pushSetting0 == 1);
            }
            restoringSwitch = false;
        }
    }
}
