/*
 * Carries one live-room chat history record and turns it into a LiveMsgInfo for display. Plain
 * fields are set through setters. msgBody is kept raw and is decoded only when getMsgBody is read,
 * so each read parses it again with Gson. convertLiveMsgInfo takes the user id out of fromAccount
 * and copies the avatar, nickname and decoded text into a new object. The two inner classes mirror
 * the JSON shape of the stored body, and their capitalised field names match the JSON keys that
 * Gson reads by exact name.
 */
package com.ralmenia.linglong.model;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.List;

public class LiveHistoryMsg{
    private String userName;
    private String userHeadImg;
    private String groupId;
    private String fromAccount;
    private int id;
    private String msgBody;
    private String type;
    private long random;
    private long createAt;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns decoded text, not the stored field. A null msgBody or an empty list gives "未知消息".
     * Any exception while unwrapping the first element, such as a missing MsgContent or Text,
     * gives "错误消息". The outer fromJson call runs before the try, so malformed JSON in msgBody is
     * thrown to the caller instead of becoming a fallback string.
     */
    public String getMsgBody() {
        // The body is a JSON list of IM messages; the first one's text is an HTML-escaped JSON text model.
        Gson gson = new Gson();
        List<IMMSGWrapper> imMSGWrappers = gson.fromJson(msgBody, new TypeToken<List<IMMSGWrapper>>() {
        }.getType());
        String messageBody = "未知消息";
        if (imMSGWrappers != null && imMSGWrappers.size() > 0) {
            try {
                IMmsg msgContent = imMSGWrappers.get(0).getMsgContent();
                AppUtils.logError("fuck","msgContent == "+msgContent.getText());
                // Only &quot; is turned back into a quote before the second decode; other escaped
                // entities stay in the text.
                TextMSGModel text = gson.fromJson(msgContent.getText().replace("&quot;", "\""), TextMSGModel.class);
                messageBody = text.getText();
            } catch (Exception e) {
                messageBody = "错误消息";
                e.printStackTrace();
            }
        }

        return messageBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRandom() {
        return random;
    }

    public void setRandom(long random) {
        this.random = random;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public LiveMsgInfo convertLiveMsgInfo(){
        LiveMsgInfo liveMsgInfo = new LiveMsgInfo();
        liveMsgInfo.setAvatar(getUserHeadImg());
        liveMsgInfo.setNickname(getUserName());
        // fromAccount must hold at least three underscore-separated parts. For example, "a_b_42"
        // yields the id "linglong_liveuser_42". Fewer parts throw ArrayIndexOutOfBoundsException.
        liveMsgInfo.setId("linglong_liveuser_"+(fromAccount.split("_")[2]));
        // The third part must parse as an int, otherwise NumberFormatException is thrown. It is
        // compared with the logged-in user's id from Account.
        if(Integer.parseInt(fromAccount.split("_")[2])==Account.getAccount().getUserid()){
            liveMsgInfo.setType(1);
        }else {
            liveMsgInfo.setType(1);
        }

        // msgBody is decoded at this point, so either fallback string can become the converted
        // message content.
        liveMsgInfo.setMsgContent(getMsgBody());

        return liveMsgInfo;
    }

    public class IMMSGWrapper {
        private String MsgType;
        private IMmsg MsgContent;

        public IMmsg getMsgContent() {
            return MsgContent;
        }

        public void setMsgContent(IMmsg msgContent) {
            MsgContent = msgContent;
        }

        public String getMsgType() {
            return MsgType;
        }

        public void setMsgType(String msgType) {
            MsgType = msgType;
        }
    }

    public class IMmsg {
        private String Text;

        public String getText() {
            return Text;
        }

        public void setText(String text) {
            Text = text;
        }
    }
}
