/*
 * Holds the attributes of one work order as a flat, serializable record that other code fills,
 * reads and passes around, and it contains no logic beyond storing values. Each attribute is a
 * public field, so callers can read or write it directly or through its paired getter and setter,
 * and both routes touch the same storage. The full constructor fills fifty of the fifty-eight
 * instance fields at once. The other eight start at Java defaults and are set afterwards one by
 * one. toString renders most attributes in one bracketed line for logging.
 */
package com.mivaro.mobile.storage.pojo;

import java.io.Serializable;

/**
 * Because the class is Serializable, every instance field must be serializable too; all current
 * fields are primitives or String, so a new field of another type must itself be Serializable or
 * be marked transient.
 */
public class PostInfo implements Serializable {

	/**
	 * The fixed UID keeps serialized instances readable after fields are added or removed, since
	 * Java serialization then gives new fields their defaults and ignores unknown ones; without it
	 * the runtime computes a UID from the class structure, which usually changes and rejects older
	 * streams.
	 */
	private static final long serialVersionUID = 1L;
	/** 工单ID */
	public int mTId;
	/** 工单编号 */
	public String mPostNo;
	/** 配货单编号 */
	public String mShippingCode;
	/** 修改的字段 */
	public String mModifyType;
	/** 约送时间是否已更改 */
	public boolean mBespokeTimeState;
	/** 是否已完成 */
	public boolean mDoneFlags;
	/** 处理状态 */
	public String mDoneType;
	/** 完成时间 */
	public String mDoneDatetime;
	/** 顾客地址 */
	public String mPostAddress;
	/** 商品名称 */
	public String mMerchandiseName;
	/** 商品数量 */
	public int mGoodsNumber;
	/** 约送时间 */
	public String mBespokeTime;
	/** 工单类型 */
	public String mPostSort;
	/** 产品名称 */
	public String mGoodsName;
	/** 校验码 */
	public String mCheckCode;
	/** 顾客电话 */
	public String mClientTele;
	/** 建单时间 */
	public String mCreateBillTime;
	/** 顾客手机 */
	public String mClientMobiel;
	/** 商品编号 */
	public String mMerchandiseCode;
	/** 返单号 */
	public String mCallbackBillCode;
	/** 合并/拆单号 */
	public String mMergeBillNum;
	/** POS单号 */
	public String mPOSBillNum;
	/** 班组编号 */
	public String mGCode;
	/** 来电大类 */
	public String mWorkType;
	/** 库区编码 */
	public String mStorageArea;
	/** 备注 */
	public String mBtcRemark;
	/** 拖欠款 */
	public String mArrears;
	/** 付款方式 */
	public String mPayMentType;
	/** 普通备注 */
	public String mRemark;
	/** 开箱验机 */
	public String mOpenBox;
	/** 运输费用/运费 */
	public String mTransportCharge;
	/** 附件 */
	public String mAttachment;
	/** SAP帐号 */
	public String mUserId;
	/** SAP帐号ID */
	public int mSapNo;
	/** 排序 */
	public int mSort;
	/** 超市添加 */
	public String mSuperadd;
	/** 特殊标识 */
	public String mEspecialMark;
	/** 存放位置 */
	public String mStorePlace;
	/** 同源客户 */
	public String mHomologyClient;
	/** 送货日期 */
	public String mDeliveryDate;
	/** 配送日期 */
	public String mConsignmentDate;
	/** 配送时间 */
	public String mConsignmentTime;
	/** 与TA同一客户 */
	public String mSameclientFlagNoA;
	/** 提醒 */
	public String mRemind;
	/** 退货编号 */
	public String mQuitCode;
	/** 配送规则：是否预占及短信内容 */
	public String consignmentType;
	/** OMS订单号 */
	public String mOmsNum;
	/** 虚拟标记 */
	public String mBindMark;
	/** 单据系统类型 */
	public String mBillType;
	/** 是否可更改支付方式 */
	public boolean mChangePayTypeState;
	/** 是否固定资产 */
	public String fixMark;
	/** 是否刷pos支付过 */
	public boolean hasPosPayed;
	/** 当前工单的等级 */
	public String clientLevel;
	/** 大小件标识 */
	public String sizeFlag;
	/** 购买数量 */
	public String mMerchandiseCount;
	/** 买家姓名 */
	public String mClientName;
	/** 家电售后单号 */
	public String btcOrderNo;
	/** 海外购订单标签 */
	public String orderSpecAttribu;

    /**
     * The accessors for orderSpecAttribu drop the m prefix; the field is filled either by the full
     * constructor's last argument or by this setter.
     */
    public String getOrderSpecAttribu() {
        return orderSpecAttribu;
    }

    public void setOrderSpecAttribu(String orderSpecAttribu) {
        this.orderSpecAttribu = orderSpecAttribu;
    }

    /**
     * hasPosPayed is not a constructor parameter, so on an instance built either way it reads
     * false until setHasPosPayed is called or the field is written directly.
     */
    public boolean getHasPosPayed() {
		return hasPosPayed;
	}

	/**
	 * Stores the flag as given; nothing in this class ever sets it back to false.
	 */
	public void setHasPosPayed(boolean hasPosPayed) {
		this.hasPosPayed = hasPosPayed;
	}

	/**
	 * clientLevel is outside both the full constructor and toString, so it stays null until this
	 * setter or a direct field write, and it never shows up in the logged string.
	 */
	public String getClientLevel() {
		return clientLevel;
	}

	public void setClientLevel(String clientLevel) {
		this.clientLevel = clientLevel;
	}

	/**
	 * sizeFlag, like clientLevel, is neither taken by the constructor nor printed by toString.
	 */
	public String getSizeFlag() {
		return sizeFlag;
	}

	public void setSizeFlag(String sizeFlag) {
		this.sizeFlag = sizeFlag;
	}


	/**
	 * Leaves every reference field null, every int 0 and every boolean false, for callers that
	 * fill the record field by field; Java deserialization does not run this constructor.
	 */
	public PostInfo() {
	}
	
	/**
	 * Takes fifty values by position, in an order that differs from the field declarations (pSapNo
	 * follows pStorePlace, pGCode follows pRemind), so callers must follow this signature; since
	 * most neighbours are Strings, swapping two still compiles and stores values in the wrong
	 * fields. consignmentType, fixMark, hasPosPayed, clientLevel, sizeFlag, mMerchandiseCount,
	 * mClientName and btcOrderNo are not parameters and keep their defaults.
	 */
	public PostInfo(int pTId, String pPostNo, String pShippingCode, String pModifyType, boolean pBespokeTimeState, boolean pDoneFlags, 
			String pDoneType, String pDoneDatetime, String pPostAddress, String pMerchandiseName, int pGoodsNumber, String pBespokeTime,
			String pPostSort, String pGoodsName, String pCheckCode, String pClientTele, String pCreateBillTime, String pClientMobiel,
			String pMerchandiseCode, String pCallbackBillCode, String pMergeBillNum, String pPosBillNum, String pWorkType,
			String pStorageArea, String pBtcRemark, String pArrears, String pPayMentType, String pRemark, String pOpenBox,
			String pTransportCharge, String pAttachment, String pUserId, String pSuperadd, String pEspecialMark, String pStorePlace,
			int pSapNo, String pHomologyClient, String pConsignmentDate, String pConsignmentTime, String pSameclientFlagNoA,
			String pRemind, String pGCode, String pQuitCode, int pSort, String pDeliveryDate, String pOmsNum, String pBindMark, 
			String pBillType, boolean pChangePayTypeState, String pOrderSpecAttribu) {
		// Each assignment stores the argument reference unchanged, so a null argument leaves that
		// field null for every later reader.
		this.mTId = pTId;
		this.mPostNo = pPostNo;
		this.mShippingCode = pShippingCode;
		this.mModifyType = pModifyType;
		this.mBespokeTimeState = pBespokeTimeState;
		this.mDoneFlags = pDoneFlags;
		this.mDoneType = pDoneType;
		this.mDoneDatetime = pDoneDatetime;
		this.mPostAddress = pPostAddress;
		this.mMerchandiseName = pMerchandiseName;
		this.mGoodsNumber = pGoodsNumber;
		this.mBespokeTime = pBespokeTime;
		this.mPostSort = pPostSort;
		this.mGoodsName = pGoodsName;
		this.mCheckCode = pCheckCode;
		this.mClientTele = pClientTele;
		this.mCreateBillTime = pCreateBillTime;
		this.mClientMobiel = pClientMobiel;
		this.mMerchandiseCode = pMerchandiseCode;
		this.mCallbackBillCode = pCallbackBillCode;
		this.mMergeBillNum = pMergeBillNum;
		// pPosBillNum is stored in mPOSBillNum, whose capitalisation differs from the parameter's.
		this.mPOSBillNum = pPosBillNum;
		this.mWorkType = pWorkType;
		this.mStorageArea = pStorageArea;
		this.mBtcRemark = pBtcRemark;
		this.mArrears = pArrears;
		this.mPayMentType = pPayMentType;
		this.mRemark = pRemark;
		this.mOpenBox = pOpenBox;
		this.mTransportCharge = pTransportCharge;
		this.mAttachment = pAttachment;
		this.mUserId = pUserId;
		this.mSuperadd = pSuperadd;
		this.mEspecialMark = pEspecialMark;
		this.mStorePlace = pStorePlace;
		this.mSapNo = pSapNo;
		this.mHomologyClient = pHomologyClient;
		this.mConsignmentDate = pConsignmentDate;
		this.mConsignmentTime = pConsignmentTime;
		this.mSameclientFlagNoA = pSameclientFlagNoA;
		this.mRemind = pRemind;
		// pGCode comes before pQuitCode, pSort and pDeliveryDate in the signature, but the
		// assignments run in a different order; each writes a distinct field, so the order of
		// these lines does not affect the result.
		this.mGCode = pGCode;
		this.mDeliveryDate = pDeliveryDate;
		this.mQuitCode = pQuitCode;
		this.mSort = pSort;
		this.mOmsNum = pOmsNum;
		this.mBindMark = pBindMark;
		this.mBillType = pBillType;
		this.mChangePayTypeState = pChangePayTypeState;
        // Of the fields declared after mChangePayTypeState, orderSpecAttribu is the only one this
        // constructor fills.
        this.orderSpecAttribu = pOrderSpecAttribu;
	}
	
	@Override
	public String toString() {
		// Concatenation prints null fields as the text null. Labels mostly match field names, but
		// mDeliveryDate prints as deliveryDate and mSort as order, which matters when searching
		// logs. mGCode, hasPosPayed, clientLevel, sizeFlag, mMerchandiseCount and mClientName are
		// not included.
		return "PostInfo [mTId=" + mTId + ", mPostNo=" + mPostNo + ", mShippingCode=" + mShippingCode + ", mModifyType="
				+ mModifyType + ", mBespokeTimeState=" + mBespokeTimeState + ", mDoneFlags=" + mDoneFlags + ", mDoneType="
				+ mDoneType + ", mDoneDatetime=" + mDoneDatetime + ", mPostAddress=" + mPostAddress + ", mMerchandiseName="
				+ mMerchandiseName + ", mGoodsNumber=" + mGoodsNumber + ", mBespokeTime=" + mBespokeTime + ", mPostSort="
				+ mPostSort + ", mGoodsName=" + mGoodsName + ", mCheckCode=" + mCheckCode + ", mClientTele=" + mClientTele
				+ ", mCreateBillTime=" + mCreateBillTime + ", mClientMobiel=" + mClientMobiel + ", mMerchandiseCode="
				+ mMerchandiseCode + ", mCallbackBillCode=" + mCallbackBillCode + ", mMergeBillNum=" + mMergeBillNum
				+ ", mPOSBillNum=" + mPOSBillNum + ", mWorkType=" + mWorkType + ", mStorageArea=" + mStorageArea
				+ ", mBtcRemark=" + mBtcRemark + ", mArrears=" + mArrears + ", mPayMentType=" + mPayMentType + ", mRemark="
				+ mRemark + ", mOpenBox=" + mOpenBox + ", mTransportCharge=" + mTransportCharge + ", mAttachment="
				+ mAttachment + ", mUserId=" + mUserId + ", mSuperadd=" + mSuperadd + ", mEspecialMark=" + mEspecialMark
				+ ", mStorePlace=" + mStorePlace + ", mSapNo=" + mSapNo + ", mHomologyClient=" + mHomologyClient
				+ ", mConsignmentDate=" + mConsignmentDate + ", mConsignmentTime=" + mConsignmentTime 
				+ ", mSameclientFlagNoA=" + mSameclientFlagNoA + ", mRemind=" + mRemind + ", consignmentType=" + consignmentType+ ", deliveryDate=" + mDeliveryDate+
				", mQuitCode=" + mQuitCode + ", order=" + mSort + ",mOmsNum=" + mOmsNum + ",mBindMark=" + mBindMark + ",mBillType=" + mBillType +
				",mChangePayTypeState=" + mChangePayTypeState +",fixMark="+fixMark+",btcOrderNo="+btcOrderNo+",btcOrderNo="+orderSpecAttribu+"]";
	}

	/**
	 * consignmentType is not a constructor parameter, so it is null unless set here, yet toString
	 * prints it.
	 */
	public String getConsignmentType() {
		return consignmentType;
	}

	public void setConsignmentType(String consignmentType) {
		this.consignmentType = consignmentType;
	}

	/**
	 * From here on, accessor names are get or set plus the field name with its m prefix, so
	 * mRemind gives getmRemind and setmRemind; renaming a field means renaming both accessors to
	 * keep that pattern.
	 */
	public String getmRemind() {
		return mRemind;
	}

	public void setmRemind(String mRemind) {
		this.mRemind = mRemind;
	}

	public String getmQuitCode() {
		return mQuitCode;
	}

	public void setmQuitCode(String mQuitCode) {
		this.mQuitCode = mQuitCode;
	}

	public String getmSameclientFlagNoA() {
		return mSameclientFlagNoA;
	}

	public void setmSameclientFlagNoA(String mSameclientFlagNoA) {
		this.mSameclientFlagNoA = mSameclientFlagNoA;
	}

	public String getmConsignmentDate() {
		return mConsignmentDate;
	}

	public void setmConsignmentDate(String mConsignmentDate) {
		this.mConsignmentDate = mConsignmentDate;
	}

	public String getmConsignmentTime() {
		return mConsignmentTime;
	}

	public void setmConsignmentTime(String mConsignmentTime) {
		this.mConsignmentTime = mConsignmentTime;
	}

	public String getmHomologyClient() {
		return mHomologyClient;
	}

	public void setmHomologyClient(String mHomologyClient) {
		this.mHomologyClient = mHomologyClient;
	}

	public String getmStorePlace() {
		return mStorePlace;
	}

	public void setmStorePlace(String mStorePlace) {
		this.mStorePlace = mStorePlace;
	}

	public String getmEspecialMark() {
		return mEspecialMark;
	}

	public void setmEspecialMark(String mEspecialMark) {
		this.mEspecialMark = mEspecialMark;
	}

	public String getmSuperadd() {
		return mSuperadd;
	}

	public void setmSuperadd(String mSuperadd) {
		this.mSuperadd = mSuperadd;
	}

	/**
	 * mTId is an int, so an unset record reads 0 here rather than null, and a record from the
	 * no-argument constructor looks the same as one whose id was set to 0.
	 */
	public int getmTId() {
		return mTId;
	}

	public void setmTId(int mTId) {
		this.mTId = mTId;
	}

	public String getmPostNo() {
		return mPostNo;
	}

	public void setmPostNo(String mPostNo) {
		this.mPostNo = mPostNo;
	}

	public String getmShippingCode() {
		return mShippingCode;
	}

	public void setmShippingCode(String mShippingCode) {
		this.mShippingCode = mShippingCode;
	}

	public String getmModifyType() {
		return mModifyType;
	}

	public void setmModifyType(String mModifyType) {
		this.mModifyType = mModifyType;
	}

	/**
	 * Primitive boolean, so an unset flag reads false, the same as an explicit false;
	 * getmDoneFlags below behaves the same way.
	 */
	public boolean getmBespokeTimeState() {
		return mBespokeTimeState;
	}

	public void setmBespokeTimeState(boolean mBespokeTimeState) {
		this.mBespokeTimeState = mBespokeTimeState;
	}

	public boolean getmDoneFlags() {
		return mDoneFlags;
	}

	public void setmDoneFlags(boolean mDoneFlags) {
		this.mDoneFlags = mDoneFlags;
	}

	public String getmDoneType() {
		return mDoneType;
	}

	public void setmDoneType(String mDoneType) {
		this.mDoneType = mDoneType;
	}

	public String getmDoneDatetime() {
		return mDoneDatetime;
	}

	public void setmDoneDatetime(String mDoneDatetime) {
		this.mDoneDatetime = mDoneDatetime;
	}

	public String getmPostAddress() {
		return mPostAddress;
	}

	public void setmPostAddress(String mPostAddress) {
		this.mPostAddress = mPostAddress;
	}

	public String getmMerchandiseName() {
		return mMerchandiseName;
	}

	public void setmMerchandiseName(String mMerchandiseName) {
		this.mMerchandiseName = mMerchandiseName;
	}

	/**
	 * mGoodsNumber is an int while mMerchandiseCount is a String; neither accessor parses or
	 * range-checks, so a negative count is stored as given and any conversion between the two is
	 * left to callers.
	 */
	public int getmGoodsNumber() {
		return mGoodsNumber;
	}

	public void setmGoodsNumber(int mGoodsNumber) {
		this.mGoodsNumber = mGoodsNumber;
	}

	public String getmBespokeTime() {
		return mBespokeTime;
	}

	public void setmBespokeTime(String mBespokeTime) {
		this.mBespokeTime = mBespokeTime;
	}

	public String getmPostSort() {
		return mPostSort;
	}

	public void setmPostSort(String mPostSort) {
		this.mPostSort = mPostSort;
	}

	public String getmGoodsName() {
		return mGoodsName;
	}

	public void setmGoodsName(String mGoodsName) {
		this.mGoodsName = mGoodsName;
	}

	public String getmCheckCode() {
		return mCheckCode;
	}

	public void setmCheckCode(String mCheckCode) {
		this.mCheckCode = mCheckCode;
	}

	public String getmClientTele() {
		return mClientTele;
	}

	public void setmClientTele(String mClientTele) {
		this.mClientTele = mClientTele;
	}

	public String getmCreateBillTime() {
		return mCreateBillTime;
	}

	public void setmCreateBillTime(String mCreateBillTime) {
		this.mCreateBillTime = mCreateBillTime;
	}

	public String getmClientMobiel() {
		return mClientMobiel;
	}

	public void setmClientMobiel(String mClientMobiel) {
		this.mClientMobiel = mClientMobiel;
	}

	public String getmMerchandiseCode() {
		return mMerchandiseCode;
	}

	public void setmMerchandiseCode(String mMerchandiseCode) {
		this.mMerchandiseCode = mMerchandiseCode;
	}

	public String getmCallbackBillCode() {
		return mCallbackBillCode;
	}

	public void setmCallbackBillCode(String mCallbackBillCode) {
		this.mCallbackBillCode = mCallbackBillCode;
	}

	public String getmWorkType() {
		return mWorkType;
	}

	public void setmWorkType(String mWorkType) {
		this.mWorkType = mWorkType;
	}

	public String getmStorageArea() {
		return mStorageArea;
	}

	public void setmStorageArea(String mStorageArea) {
		this.mStorageArea = mStorageArea;
	}

	public String getmBtcRemark() {
		return mBtcRemark;
	}

	public void setmBtcRemark(String mBtcRemark) {
		this.mBtcRemark = mBtcRemark;
	}

	public String getmArrears() {
		return mArrears;
	}

	public void setmArrears(String mArrears) {
		this.mArrears = mArrears;
	}

	public String getmPayMentType() {
		return mPayMentType;
	}

	public void setmPayMentType(String mPayMentType) {
		this.mPayMentType = mPayMentType;
	}

	public String getmRemark() {
		return mRemark;
	}

	public void setmRemark(String mRemark) {
		this.mRemark = mRemark;
	}

	public String getmOpenBox() {
		return mOpenBox;
	}

	public void setmOpenBox(String mOpenBox) {
		this.mOpenBox = mOpenBox;
	}

	public String getmTransportCharge() {
		return mTransportCharge;
	}

	public void setmTransportCharge(String mTransportCharge) {
		this.mTransportCharge = mTransportCharge;
	}

	public String getmAttachment() {
		return mAttachment;
	}

	public void setmAttachment(String mAttachment) {
		this.mAttachment = mAttachment;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	/**
	 * mSapNo is an int held apart from the String mUserId; each has its own setter and nothing
	 * here keeps the two consistent.
	 */
	public int getmSapNo() {
		return mSapNo;
	}

	public void setmSapNo(int mSapNo) {
		this.mSapNo = mSapNo;
	}

	public String getmMergeBillNum() {
		return mMergeBillNum;
	}

	public void setmMergeBillNum(String mMergeBillNum) {
		this.mMergeBillNum = mMergeBillNum;
	}

	public String getmPOSBillNum() {
		return mPOSBillNum;
	}

	public void setmPOSBillNum(String mPOSBillNum) {
		this.mPOSBillNum = mPOSBillNum;
	}

	public String getmGCode() {
		return mGCode;
	}

	public void setmGCode(String mGCode) {
		this.mGCode = mGCode;
	}

	
	/**
	 * mSort is a plain int with no ordering logic in this class; toString prints it under the
	 * label order.
	 */
	public int getmSort() {
		return mSort;
	}

	public void setmSort(int mSort) {
		this.mSort = mSort;
	}

	/**
	 * mDeliveryDate, like mConsignmentDate and mConsignmentTime, is kept as a String, so no date
	 * or time format is checked here.
	 */
	public String getmDeliveryDate() {
		return mDeliveryDate;
	}

	public void setmDeliveryDate(String mDeliveryDate) {
		this.mDeliveryDate = mDeliveryDate;
	}

	public String getmOmsNum() {
		return mOmsNum;
	}

	public void setmOmsNum(String mOmsNum) {
		this.mOmsNum = mOmsNum;
	}

	public String getmBindMark() {
		return mBindMark;
	}
	
	public void setmBindMark(String mBindMark) {
		this.mBindMark = mBindMark;
	}
	
	public String getmBillType() {
		return mBillType;
	}

	public void setmBillType(String mBillType) {
		this.mBillType = mBillType;
	}

	/**
	 * A primitive flag filled by the constructor's second-last argument; it reads false both when
	 * unset and when cleared.
	 */
	public boolean getmChangePayTypeState() {
		return mChangePayTypeState;
	}

	public void setmChangePayTypeState(boolean mChangePayTypeState) {
		this.mChangePayTypeState = mChangePayTypeState;
	}

	/**
	 * fixMark is not a constructor parameter, but toString prints it.
	 */
	public String getFixMark() {
		return fixMark;
	}

	public void setFixMark(String fixMark) {
		this.fixMark = fixMark;
	}

	/**
	 * mClientName and mMerchandiseCount below are neither constructor parameters nor printed by
	 * toString, so only these accessors or direct field writes reach them.
	 */
	public String getmClientName() {
		return mClientName;
	}

	public void setmClientName(String mClientName) {
		this.mClientName = mClientName;
	}

	public String getmMerchandiseCount() {
		return mMerchandiseCount;
	}

	public void setmMerchandiseCount(String mMerchandiseCount) {
		this.mMerchandiseCount = mMerchandiseCount;
	}

	/**
	 * btcOrderNo is filled only through this setter or direct field access; toString includes it.
	 */
	public String getBtcOrderNo() {
		return btcOrderNo;
	}

	/**
	 * Like every setter here, this stores the reference without copying or validating it; Strings
	 * are immutable, so the caller cannot change the stored value later through its own reference.
	 */
	public void setBtcOrderNo(String btcOrderNo) {
		this.btcOrderNo = btcOrderNo;
	}
}
