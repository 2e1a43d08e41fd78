/*
 * Plain chat-room message bean that holds a type code, the sender's nickname and the text, all as
 * strings with matching getters and setters.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 聊天室消息
 */
public class EMMessage {
    //1 文字消息，2 点赞，3 加入直播间，4 退出直播间，5 主播离开
    private String live_Message_Type;
    /**
     * Shown as the row's name; for type 1 the tests expect a trailing colon after it.
     */
    private String live_Message_Sender_Nickname;
    private String content;

    public String getLive_Message_Type() {
        return live_Message_Type;
    }

    /**
     * The code is a string, so callers pass "1" to "5"; the tests expect an unknown or null code
     * to leave a rebound row unchanged.
     */
    public void setLive_Message_Type(String live_Message_Type) {
        this.live_Message_Type = live_Message_Type;
    }

    public String getLive_Message_Sender_Nickname() {
        return live_Message_Sender_Nickname;
    }

    public void setLive_Message_Sender_Nickname(String live_Message_Sender_Nickname) {
        this.live_Message_Sender_Nickname = live_Message_Sender_Nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
