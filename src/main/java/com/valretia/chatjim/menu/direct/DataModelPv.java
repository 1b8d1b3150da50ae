package com.valretia.chatjim.menu.direct;

/**
 * One row of the chat list: the other user, the last message with its time and status, and the
 * count of unread messages, all as text. Each field stays null until its setter runs.
 */
public class DataModelPv {
    String UserId;
    String Name;
    String PicLink;
    String LastMessage;
    String Time1;
    String Status;
    String UnReadMessageCount;

    public String getUserId() {
        return UserId;
    }

    public String getName() {
        return Name;
    }

    public String getPicLink() {
        return PicLink;
    }

    public String getLastMessage() {
        return LastMessage;
    }

    public String getTime1() {
        return Time1;
    }

    public String getStatus() {
        return Status;
    }

    public String getUnReadMessageCount() {
        return UnReadMessageCount;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPicLink(String picLink) {
        this.PicLink = picLink;
    }

    public void setLastMessage(String lastMessage) {
        this.LastMessage = lastMessage;
    }

    public void setTime1(String time1) {
        this.Time1 = time1;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setUnReadMessageCount(String unReadMessageCount) {
        this.UnReadMessageCount = unReadMessageCount;
    }

}
