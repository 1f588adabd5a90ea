package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

public class TaskBean implements Serializable{
	private static final long serialVersionUID = 1L;
   //任务ID
	public   String t_id;
   //批次号
     public String shippingCode;
   public String omsNum;
    //是否交现金
    public String payMentType;
    //是否上门自提
    public String doneType;
  //  是否销售前移
    public  String superadd;
  //是否取退货
    public  String quitCode;
   //是否换单
   public   String gCode;
  //  任务单号
    public String postNo;
    public   String billType;
  //  客户电话
  public    String clientTele;
  //  客户姓名
  public    String clientName;
  //  客户手机
  public    String clientMobiel;
  //  城市等级
  public    String clientLevel;
 //   客户地址
 public     String clientAddress;
// 交货时间
public     String deliveryDate;
//商品名称
public     String merchandiseName;
public     String merchandiseCode;
//商品数量
public     String merchandiseCount;
//订单号
public     String btcOrderNo;
//退货单号
public     String callbackBillCode;
//合并运单号
public     String mergeBillNum;
//pos运单
public     String posBillNum;
//工单类型
public     String taskType;
//配货区
public   String storageArea;
//物流备注
public     String btcRemark;
//是否欠款
public     String arrears;
public     String changePayTypeState;
public     String  bespokeTimeState;
public     String bespokeNo;
//控制品标记
public     String especialMark;
//上门地址
public     String homologyClient;
//延保
public     String bindMark;
//预约日期
public     String consignmentDate;
//时间段
public     String consignmentTime;
//订单建立时间
public     String createBillTime;
public    String sort;
//上门时间
public   String bespokeTime;
//物流费用
public   String transportCharge;
//备注
public   String remark;
public   String remind;
//   是否开箱
public   String openBox;
public   String doneFlags;
public   String doneDatetime;
public   String modifyType;
public   String hasPosPayed;
//自定义收货位
public String storePlace;
//SAP单号
public String SapNo;
//		  同意上门
public String SameclientFlagNoA;
//退货核对码
public String checkCode;
//尺码标识
public String sizeFlag;
//是否预加色
public String fixMark;
//预约方式
public String consignmentType;
//收货附件
 public String attachment;
 public String userId; //用戶ID
}
