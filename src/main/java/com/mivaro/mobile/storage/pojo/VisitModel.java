/*
 * Stores a user ID with a last visit time and a message visit time, all as strings. The data comes
 * through the constructor, the public fields or the get/set pairs, and toString prints all three.
 */
package com.mivaro.mobile.storage.pojo;

public final class VisitModel {
	public String mLastVisitTime;
	public String mUserId;
	public String mVisitMessageDataTime;
	/**
	 * The arguments go in this order: last visit time, user ID, then message visit time (into
	 * mVisitMessageDataTime). All three are String, so swapped arguments still compile.
	 */
	public VisitModel(String pLastVisitTime,String pUserId,String pMessageVisitTime) {
		mLastVisitTime = pLastVisitTime;
		mUserId = pUserId;
		mVisitMessageDataTime = pMessageVisitTime;
	}
	public VisitModel(){
		
	}

	@Override
	public String toString() {
		return "VisitModel [mLastVisitTime=" + mLastVisitTime + ", mUserId="
				+ mUserId + ", mVisitMessageDataTime=" + mVisitMessageDataTime
				+ "]";
	}
	public String getmVisitMessageDataTime() {
		return mVisitMessageDataTime;
	}
	public void setmVisitMessageDataTime(String mVisitMessageDataTime) {
		this.mVisitMessageDataTime = mVisitMessageDataTime;
	}
	public String getmLastVisitTime() {
		return mLastVisitTime;
	}
	public void setmLastVisitTime(String mLastVisitTime) {
		this.mLastVisitTime = mLastVisitTime;
	}
	public String getmUserId() {
		return mUserId;
	}
	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	
}
