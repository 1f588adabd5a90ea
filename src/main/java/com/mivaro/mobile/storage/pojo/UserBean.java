/*
 * Holds a user's account data and login state on top of Bean: IDs, two password strings, name,
 * sex, phone, personnel and other codes, lock flag, message type, a login flag and time, company
 * code and two description strings. The two-argument constructor fills only userId and password;
 * everything else comes from the setters or the public fields. Unlike the other models here, the
 * class is not final.
 */
package com.mivaro.mobile.storage.pojo;

public class UserBean extends Bean{
	public String userId;//用户ID
	public String password;//用户密码
	
	public String name;//用户名
	public String sex;//用户性别
	
	public String phoneNo;//电话号码
	/**
	 * Kept apart from password: the two are set and read independently, so updating one leaves the
	 * other as it was.
	 */
	public String logonPassword;
	
	public String pernr;//人事编号
	public String zexId;
	public String ztmdNo;
	
	public String lockFlag;//锁定状态
	
	public String messageType;
	
	/**
	 * Starts false with either constructor. setLogon and isLogon are its only accessors, and
	 * nothing here links it to logonTime.
	 */
	public boolean isLogon = false;//是否登录
	
	/**
	 * A long that stays 0 until setLogonTime is called; no unit is fixed in this class.
	 */
	public long logonTime;//登录时间
	
	public String companyCode;//公司代码
	
	/**
	 * rdcDesc and siteDesc have no getters or setters, so they are reached only through these
	 * public fields.
	 */
	public String rdcDesc;
	public String siteDesc;
	
	public UserBean() {
		
	}

	/**
	 * Leaves every other field at its default: null strings, isLogon false and logonTime 0.
	 */
	public UserBean(String pUserId, String pPassword) {
		userId= pUserId;
		password = pPassword;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getZexId() {
		return zexId;
	}

	public void setZexId(String zexId){
		this.zexId = zexId;
	}

	public String getZtmdNo() {
		return ztmdNo;
	}

	public void setZtmdNo(String ztmdNo) {
		this.ztmdNo = ztmdNo;
	}

	public String getPernr(){
		return pernr;
	}

	public void setPernr(String pernr) {
		this.pernr = pernr;
	}

	public String getLogonPassword(){
		return logonPassword;
	}

	public void setLogonPassword(String logonPassword) {
		this.logonPassword = logonPassword;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getName(){
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSex(){
		return sex;
	}

	public void setSex(String sex){
		this.sex = sex;
	}

	public String getPhoneNo(){
		return phoneNo;
	}		

	public void setPhoneNo(String phoneNo)
	{
		this.phoneNo = phoneNo;
	}

	public String getPassword(){
		return password;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getLockFlag(){
		return lockFlag;
	}		

	public void setLockFlag(String lockFlag)
	{
		this.lockFlag = lockFlag;
	}

	public long getLogonTime() {
		return logonTime;
	}

	public void setLogonTime(long logonTime) {
		this.logonTime = logonTime;
	}

	public boolean isLogon() {
		return isLogon;
	}

	public void setLogon(boolean isLogon) {
		this.isLogon = isLogon;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

}
