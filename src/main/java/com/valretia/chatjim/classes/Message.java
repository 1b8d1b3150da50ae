/*
 * Plain holder for one chat message row. DatabaseHandler.cursorToMessage fills it from columns 0
 * to 10 in the order the fields are declared, and insertRow(Message) writes back every field
 * except Id. Status, Sender, Like1 and Type1 are stored as strings. For example, the handler
 * treats type1 "9" as a public message and status "3" as unread.
 */
package com.valretia.chatjim.classes;

public class Message {
	/**
	 * Row id read from column 0. insertRow(Message) never writes it, so it is only meaningful on
	 * objects read back from the database.
	 */
	private long Id;
	private String MsgId;
	private String UserId;
	private String Sender;
	private String Message1;
	private String RefID;
	private String Status;
	private String Random;
	private String Like1;
	private String Time1;
	private String Type1;
	
	
	public long getId() {
		return Id;
	}
	
	public String getMsgId() {
		return MsgId;
	}
	
	public String getUserId() {
		return UserId;
	}
	
	public String getSender() {
		return Sender;
	}
	
	public String getMessage1() {
		return Message1;
	}
	
	public String getRefId() {
		return RefID;
	}
	
	public String getStatus() {
		return Status;
	}
	
	public String getRandom() {
		return Random;
	}
	
	public String getLike1() {
		return Like1;
	}
	
	public String getTime1() {
		return Time1;
	}
	
	public String getType1() {
		return Type1;
	}
	
	public void setId(long _id) {
		Id = _id;
	}
	
	public void setMsgId(String _msgId) {
		MsgId = _msgId;
	}
	
	public void setUserId(String _userId) {
		UserId = _userId;
	}
	
	public void setSender(String _sender) {
		Sender = _sender;
	}
	
	/**
	 * Sets the field read by getMessage1; the setter name has no "1" suffix.
	 */
	public void setMessage(String _message) {
		Message1 = _message;
	}
	
	/**
	 * Spelled RefID here but getRefId on the getter; both use the same field.
	 */
	public void setRefID(String _refID) {
		RefID = _refID;
	}
	
	public void setStatus(String _status) {
		Status = _status;
	}
	
	public void setRandom(String _random) {
		Random = _random;
	}
	
	public void setLike1(String _like1) {
		Like1 = _like1;
	}
	
	public void setTime1(String _time1) {
		Time1 = _time1;
	}
	
	public void setType1(String _type1) {
		Type1 = _type1;
	}
}
