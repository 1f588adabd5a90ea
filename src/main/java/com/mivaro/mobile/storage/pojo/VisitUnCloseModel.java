/*
 * Records, for one user, the last time unclosed documents were visited, together with mMob_num,
 * the mLfdatmin/mLfdatmax pair and mLfimg1/mLfimg2, all as strings. The fields are public and each
 * has a get/set pair. toString prints all seven.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * 获取单据未结单访问时间 pojo
 */
public final class VisitUnCloseModel {
	public String mUserId;
	public String mLastVisitUnCloseTime;
	
	/**
	 * These values are only stored and returned. No code here parses them or checks that mLfdatmin
	 * comes before mLfdatmax.
	 */
	public String mMob_num;
	public String mLfdatmin;
	public String mLfdatmax;
	public String mLfimg1;
	public String mLfimg2;
	
	public VisitUnCloseModel() {
		
	}
	
	/**
	 * The last-visit time is the final argument, although its field is declared second. All seven
	 * arguments are String, so putting it in the wrong place compiles and stores the time under
	 * another field.
	 */
	public VisitUnCloseModel(String pUserId,String pMob_num,String pLfdatmin,String pLfdatmax,String pLfimg1,String pLfimg2,
			String pLastUnCloseTime){
		mUserId = pUserId;
		mLastVisitUnCloseTime = pLastUnCloseTime;
		mMob_num = pMob_num;
		mLfdatmin = pLfdatmin;
		mLfdatmax = pLfdatmax;
		mLfimg1 = pLfimg1; 
		mLfimg2= pLfimg2;
		
	}

	/**
	 * Prints the fields in declaration order, which differs from the constructor's argument order.
	 */
	@Override
	public String toString() {
		return "VisitUnCloseModel [mUserId=" + mUserId
				+ ", mLastVisitUnCloseTime=" + mLastVisitUnCloseTime
				+ ", mMob_num=" + mMob_num + ", mLfdatmin=" + mLfdatmin
				+ ", mLfdatmax=" + mLfdatmax + ", mLfimg1=" + mLfimg1
				+ ", mLfimg2=" + mLfimg2 + "]";
	}

	public String getmMob_num() {
		return mMob_num;
	}

	public void setmMob_num(String mMob_num) {
		this.mMob_num = mMob_num;
	}

	public String getmLfdatmin() {
		return mLfdatmin;
	}

	public void setmLfdatmin(String mLfdatmin) {
		this.mLfdatmin = mLfdatmin;
	}

	public String getmLfdatmax() {
		return mLfdatmax;
	}

	public void setmLfdatmax(String mLfdatmax) {
		this.mLfdatmax = mLfdatmax;
	}

	public String getmLfimg1() {
		return mLfimg1;
	}

	public void setmLfimg1(String mLfimg1) {
		this.mLfimg1 = mLfimg1;
	}

	public String getmLfimg2() {
		return mLfimg2;
	}

	public void setmLfimg2(String mLfimg2) {
		this.mLfimg2 = mLfimg2;
	}

	public String getmLastVisitUnCloseTime() {
		return mLastVisitUnCloseTime;
	}

	public void setmLastVisitUnCloseTime(String mLastVisitUnCloseTime) {
		this.mLastVisitUnCloseTime = mLastVisitUnCloseTime;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	
}
