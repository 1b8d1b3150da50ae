/*
 * Plain holder for a user's id, user name and picture link, filled through setters and read back
 * through getters, with no checks on any value.
 */
package com.valretia.chatjim.menu.onlineusers;

public class DataModelPremiumUser {
    String id;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPicLink() {
        return PicLink;
    }

    String UserName;
    String PicLink;


    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setPicLink(String picLink) {
        this.PicLink = picLink;
    }

}
