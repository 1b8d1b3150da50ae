/*
 * Plain holder for one pv row. DatabaseHandler fills it via cursorToPv and keys insert-if-absent,
 * update and delete on UserId, not Id.
 */
package com.valretia.chatjim.classes;

public class Pv {
	private long Id;
	private String UserId;
	private String Name;
	private String PicLink;
	
	public long getId() {
		return Id;
	}
	
	/**
	 * Decimal text of Id, for example 42 gives "42".
	 */
	public String getIdInString() {
		return Long.toString(Id);
	}
	
	public String getUserId() {
		return UserId;
	}
	
	public String getName() {
		return Name;
	}
	
	public String getPicLink() {
		return PicLink;
	}
	
	public void setId(long _id) {
		Id = _id;
	}
	
	public void setUserId(String _userId) {
		UserId = _userId;
	}
	
	public void setName(String _name) {
		Name = _name;
	}
	
	public void setPicLink(String _picLink) {
		PicLink = _picLink;
	}
}
