/*
 * Holds one queued notification record: an auto id, user id, type, content text, execution count,
 * next execution time as text and a putaway flag. The seven-argument constructor sets every field
 * in that order; the empty one leaves the ints at 0, the strings null and the flag false. toString
 * lists every field with its value.
 */
package com.mivaro.mobile.storage.pojo;

public class NotificationModel {
	private int mAutoID;

	private String mUserId;

	private String mNotificationType;

	private String mNotificationContent;

	private int mExecuteCount;

	/**
	 * The next execution time is a plain string; nothing in this class parses it or checks its
	 * format.
	 */
	private String mNextExecuteTime;

	private boolean mPutaway;

	public NotificationModel(int pAutoID, String pUserId,
			String pNotificationType, String pNotificationContent,
			int pExecuteCount, String pNextExecuteTime, boolean pPutaway) {

		mAutoID = pAutoID;
		mUserId = pUserId;
		mNotificationType = pNotificationType;
		mNotificationContent = pNotificationContent;
		mExecuteCount = pExecuteCount;
		mNextExecuteTime = pNextExecuteTime;
		mPutaway = pPutaway;
	}

	public NotificationModel() {
		super();
	}

	@Override
	public String toString() {
		// Null fields print as the word null, so an empty instance prints mAutoID=0, mUserId=null
		// and so on through mPutaway=false.
		return "NotificationModel [mAutoID=" + mAutoID + ", mUserId=" + mUserId
				+ ", mNotificationType=" + mNotificationType
				+ ", mNotificationContent=" + mNotificationContent
				+ ", mExecuteCount=" + mExecuteCount + ", mNextExecuteTime="
				+ mNextExecuteTime + ", mPutaway=" + mPutaway + "]";
	}

	public int getmAutoID() {
		return mAutoID;
	}

	public void setmAutoID(int mAutoID) {
		this.mAutoID = mAutoID;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmNotificationType() {
		return mNotificationType;
	}

	public void setmNotificationType(String mNotificationType) {
		this.mNotificationType = mNotificationType;
	}

	public String getmNotificationContent() {
		return mNotificationContent;
	}

	public void setmNotificationContent(String mNotificationContent) {
		this.mNotificationContent = mNotificationContent;
	}

	public int getmExecuteCount() {
		return mExecuteCount;
	}

	public void setmExecuteCount(int mExecuteCount) {
		this.mExecuteCount = mExecuteCount;
	}

	public String getmNextExecuteTime() {
		return mNextExecuteTime;
	}

	public void setmNextExecuteTime(String mNextExecuteTime) {
		this.mNextExecuteTime = mNextExecuteTime;
	}

	public boolean ismPutaway() {
		return mPutaway;
	}

	public void setmPutaway(boolean mPutaway) {
		this.mPutaway = mPutaway;
	}

}
