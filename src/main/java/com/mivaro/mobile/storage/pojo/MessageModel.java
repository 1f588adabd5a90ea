/*
 * Holds one stored message: id, description, timestamp text, content and owner user id, plus two
 * independent flags, checkbox selection and read state. The full constructor sets every field
 * except selected, which starts false on every instance; the empty constructor leaves the strings
 * null, the id 0 and both flags false.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * 
 * 消息实体类
 *
 */
public class MessageModel {
	private int message_id; // 消息ID
	private String message_description; // 消息描述
	private String message_datetime; // 消息时间
	private String message_content; // 消息内容
	private String message_userid; // 消息对应的用户信息，用来判断是否需要列出
	// 是否选中(checkbox)
	private boolean selected = false;
	// 是否已经读过
	private boolean mReadbool=false;
	public MessageModel() {

	}

	/**
	 * Arguments run id, datetime, description, content, user id, read flag; datetime comes before
	 * description, and since both are strings, passing them the other way round still compiles.
	 */
	public MessageModel(int message_id, String message_datetime,
			String message_description, String message_content,
			String message_userid,boolean pReadbool) {
		this.message_id = message_id;
		this.message_description = message_description;
		this.message_datetime = message_datetime;
		this.message_content = message_content;
		this.message_userid = message_userid;
		mReadbool=pReadbool;
	}
	

	/**
	 * Tracks whether the message has been read; it is separate from selected, which is only the
	 * checkbox selection.
	 */
	public boolean ismReadbool() {
		return mReadbool;
	}

	public void setmReadbool(boolean mReadbool) {
		this.mReadbool = mReadbool;
	}

	/**
	 * Selection is UI state only; neither constructor sets it.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getMessage_userid() {
		return message_userid;
	}

	public void setMessage_userid(String message_userid) {
		this.message_userid = message_userid;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getMessage_description() {
		return message_description;
	}

	public void setMessage_description(String message_description) {
		this.message_description = message_description;
	}

	public String getMessage_datetime() {
		return message_datetime;
	}

	public void setMessage_datetime(String message_datetime) {
		this.message_datetime = message_datetime;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}


}
