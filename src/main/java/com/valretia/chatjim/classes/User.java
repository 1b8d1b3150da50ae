/*
 * Plain holder for one users row. DatabaseHandler.cursorToUser reads columns 0 to 8 in the order
 * the fields are declared. insertRow and updateUser write every field except Id. Lookups, updates
 * and deletes by id all match on ServerId rather than Id. Age and Premium stay strings exactly as
 * stored.
 */
package com.valretia.chatjim.classes;

public class User {
    /**
     * Local row id from column 0; never written by insertRow or updateUser.
     */
    private long Id;
    private String UserName;
    private String Gender;
    private String Age;
    private String City;
    /**
     * Key that DatabaseHandler uses to find, count, update and delete user rows.
     */
    private String ServerId;
    private String NodeId;
    private String Piclink;
    private String Premium;

    public long getId() {
        return Id;
    }

    /**
     * Decimal text of Id, for example 7 gives "7".
     */
    public String getIdInString() {
        return Long.toString(Id);
    }

    public String getUserName() {
        return UserName;
    }

    public String getGender() {
        return Gender;
    }

    public String getAge() {
        return Age;
    }

    public String getCity() {
        return City;
    }

    public String getServerId() {
        return ServerId;
    }

    public String getNodeId() {
        return NodeId;
    }

    public String getPiclink() {
        return Piclink;
    }

    public String getPremium() {
        return Premium;
    }

    public void setId(long _id) {
        Id = _id;
    }

    public void setUserName(String _username) {
        UserName = _username;
    }

    public void setGender(String _gender) {
        Gender = _gender;
    }

    public void setAge(String _age) {
        Age = _age;
    }

    public void setCity(String _city) {
        City = _city;
    }

    public void setServerId(String _serverid) {
        ServerId = _serverid;
    }

    public void setNodeId(String _nodeid) {
        NodeId = _nodeid;
    }

    public void setPiclink(String _piclink) {
        Piclink = _piclink;
    }

    public void setPremium(String _premium) {
        Premium = _premium;
    }


}
