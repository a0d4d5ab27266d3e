package com.ralmenia.linglong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.EM.ChatClient;
import com.ralmenia.linglong.EM.conversation.ConversationListFragment;
import com.ralmenia.linglong.EM.ui.ChatFragment;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ChatApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.DutyResponse;
import com.ralmenia.linglong.model.EMUserInfo;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

/**
 * @Description 消息中心
 */
public class MessageCategoryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MessageCategoryFragment.class.getSimpleName();
    public static final SparseArray<String> typeNames = new SparseArray<>();
    private static final String CONVERSATION_TAG = "conversation";
    private View attentionFlag;
    private View interactFlag;
    private View collectionFlag;
    private View gfNotifyFlag;
    private TextView officialCount;
    private TextView officialName;
    private FragmentManager childFragmentManager;
    private BroadcastReceiver conversationReceiver;

    private int retryCount;
    public static final String MESSAGE_COUNT_CLEAN_TYPE = "MESSAGE_COUNT_CLEAN_TYPE";
    public static final String MESSAGE_COUNT_CLEAN = "MESSAGE_COUNT_CLEAN";

    static {
        typeNames.put(2, "关注");
        typeNames.put(7, "互动");
        typeNames.put(6, "收藏");
        typeNames.put(5, "官方通知");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_category_layout;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        initTitleBar();
        rootView.findViewById(R.id.relationship_wrapper).setOnClickListener(this);
        rootView.findViewById(R.id.interact_wrapper).setOnClickListener(this);
        rootView.findViewById(R.id.ll_collection).setOnClickListener(this);
        rootView.findViewById(R.id.linglongnotify_wrapper).setOnClickListener(this);
        rootView.findViewById(R.id.official_wrapper).setOnClickListener(this);
        attentionFlag = rootView.findViewById(R.id.iv_attention_flag);
        interactFlag = rootView.findViewById(R.id.iv_interact_flag);
        collectionFlag = rootView.findViewById(R.id.iv_collection_flag);
        gfNotifyFlag = rootView.findViewById(R.id.iv_gfnotifycation_flag);
        officialCount = (TextView) rootView.findViewById(R.id.msg_official_count);
        officialName = (TextView) rootView.findViewById(R.id.tv_official);

        refreshFlags();
        loadDutyInfo();
        registerReceiver();
        loadConversation();
    }

    private void loadConversation() {
        if (Account.hasValidAccount()) {
            if (!ChatClient.getInstance().isLoggedIn() && _mActivity instanceof MainLLActivity) {
                _mActivity.startActivity(new Intent(_mActivity, MainLLActivity.class));
                _mActivity.finish();
            } else {
                LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(conversationReceiver);
                LocalBroadcastManager.getInstance(_mActivity).registerReceiver(conversationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            EMMessage msg = (EMMessage) extras.getSerializable("msg");
                            if (CommonUtils.isCurrentUser(msg.getTo())) {
                                DutyResponse dutyResponse = LinglongApplication.getInstance().getDutyResponse();
                                EMConversation conversation = dutyResponse == null ? null : EMChatManager.getInstance().getConversation("linglong_" + dutyResponse.getUserInfo().getId());
                                if (conversation != null) {
                                    officialCount.setText(String.valueOf(conversation.getUnreadMsgCount()));
                                    officialCount.setVisibility(conversation.getUnreadMsgCount() != 0 ? View.VISIBLE : View.GONE);
                                    officialName.setText(dutyResponse.getUserInfo().getName());
                                }
                            }
                        }
                    }
                }, new IntentFilter("easemob.has.new.msg"));
                DutyResponse dutyResponse = LinglongApplication.getInstance().getDutyResponse();
                EMConversation conversation = dutyResponse == null ? null : EMChatManager.getInstance().getConversation("linglong_" + dutyResponse.getUserInfo().getId());
                if (conversation != null) {
                    officialCount.setText(String.valueOf(conversation.getUnreadMsgCount()));
                    officialCount.setVisibility(conversation.getUnreadMsgCount() != 0 ? View.VISIBLE : View.GONE);
                    officialName.setText(dutyResponse.getUserInfo().getName());
                }
            }

        }

    }

    private void refreshFlags() {
        if (Account.hasValidAccount()) {
            attentionFlag.setVisibility(PrefsUtils.getBoolean("MSG_ATTENTION_FLAG", false) ? View.VISIBLE : View.GONE);
            interactFlag.setVisibility(PrefsUtils.getBoolean("MSG_INTERACT_FLAG", false) ? View.VISIBLE : View.GONE);
            collectionFlag.setVisibility(PrefsUtils.getBoolean("MSG_COLLECTION_FLAG", false) ? View.VISIBLE : View.GONE);
            gfNotifyFlag.setVisibility(PrefsUtils.getBoolean("MSG_GFNOTIFYCATION_FLAG", false) ? View.VISIBLE : View.GONE);
        }

    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int messageType = extras.getInt("extra_type");
                showFlag(messageType);
            }
        }
    };

    private void showFlag(int messageType) {
        switch (messageType) {
            case 1:
            case 3:
            case 4:
            case 7:
                interactFlag.setVisibility(View.VISIBLE);
                PrefsUtils.putBoolean("MSG_INTERACT_FLAG", true);
                break;
            case 2:
                attentionFlag.setVisibility(View.VISIBLE);
                PrefsUtils.putBoolean("MSG_ATTENTION_FLAG", true);
                break;
            case 5:
                gfNotifyFlag.setVisibility(View.VISIBLE);
                PrefsUtils.putBoolean("MSG_GFNOTIFYCATION_FLAG", true);
                break;
            case 6:
                collectionFlag.setVisibility(View.VISIBLE);
                PrefsUtils.putBoolean("MSG_COLLECTION_FLAG", true);
                break;
        }
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(messageReceiver, new
                IntentFilter("ACTION_NEW_MESSAGE"));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(conversationReceiver);
        super.onDestroyView();
    }

    private void loadDutyInfo() {
        if (Account.hasValidAccount()) {
            if (!ChatClient.getInstance().isLoggedIn() && Account.hasValidAccount()) {
                ChatClient.getInstance().login("linglong_" + Account.getAccount().getUserid(), "<easemob-password>");
            }
            ChatApi.getDutyInfo(new IResponseCallback<DutyResponse>() {
                @Override
                public void onSuccess(DutyResponse dutyResponse) {
                    handleDutyResponse(dutyResponse);
                }

                public void handleDutyResponse(DutyResponse dutyResponse) {
                    LinglongApplication.getInstance().setDutyResponse(dutyResponse);
                    childFragmentManager = getChildFragmentManager();
                    childFragmentManager
                            .beginTransaction().add(R.id.fl_conversation, new ConversationListFragment(), CONVERSATION_TAG).commit();
                    loadConversation();
                }

                @Override
                public void onError(String errorMsg, int code) {
                    if (retryCount <= 3) {
                        loadDutyInfo();
                    } else {
                        childFragmentManager = getChildFragmentManager();
                        childFragmentManager
                                .beginTransaction().add(R.id.fl_conversation, new ConversationListFragment(), CONVERSATION_TAG).commit();
                        loadConversation();
                    }
                    retryCount++;
                }
            });
        }

    }

    private void initTitleBar() {
        TextView titleText = (TextView) getView().findViewById(R.id.titlebar_title);
        titleText.setText("消息");
        titleText.setVisibility(View.VISIBLE);
        ImageView rightBtnImg = (ImageView) getView().findViewById(R.id.titlebar_right_img_btn);
        rightBtnImg.setImageResource(R.drawable.titlebar_me_settings);
        rightBtnImg.setVisibility(View.VISIBLE);
        rightBtnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                start(new MessageSettingsFragment());
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.relationship_wrapper:
                openAttention();
                break;
            case R.id.interact_wrapper:
                openInteract();
                break;
            case R.id.ll_collection:
                openCollection();
                break;
            case R.id.linglongnotify_wrapper:
                openNotify();
                break;
            case R.id.official_wrapper:
                openOfficialChat();
                break;
        }
    }

    private void openOfficialChat() {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        DutyResponse dutyResponse = LinglongApplication.getInstance().getDutyResponse();
        String hxid = dutyResponse == null ? "linglong_47897" : "linglong_" + dutyResponse.getUserInfo().getId();
        bundle.putString("userId", hxid);
        EMUserInfo emUserInfo = new EMUserInfo();
        emUserInfo.nickname = "玲珑值日生";
        emUserInfo.avatar = "";
        emUserInfo.hxid = hxid;
        bundle.putSerializable("easeuser_model", emUserInfo);
        chatFragment.setArguments(bundle);
        start(chatFragment);
    }

    private void openCollection() {
        start(new FavoriteMessageFragment());
        PrefsUtils.putBoolean("MSG_COLLECTION_FLAG", false);
        collectionFlag.setVisibility(View.GONE);
    }

    private void openNotify() {
        start(new GfNotifyMessageFragment());
        PrefsUtils.putBoolean("MSG_GFNOTIFYCATION_FLAG", false);
        gfNotifyFlag.setVisibility(View.GONE);
    }

    private void openInteract() {
        start(new InteractMessageFragment());
        PrefsUtils.putBoolean("MSG_INTERACT_FLAG", false);
        interactFlag.setVisibility(View.GONE);
    }

    private void openAttention() {
        start(new AttentionMessageFragment());
        PrefsUtils.putBoolean("MSG_ATTENTION_FLAG", false);
        attentionFlag.setVisibility(View.GONE);
    }
}
