/*
 * Collects the relative endpoint paths that request classes return from getAction, while the host
 * part comes separately from their getPrefix. The paths come from several server families: plain
 * .do actions, .action paths under module folders such as lwms, smzc and taskScheduling, one .htm
 * page, and one plain text file used for version checks. Each constant holds only the path
 * fragment, never a scheme or host.
 */
package com.mivaro.mobile.storage.net.request.json;

/**
 * Interface fields are implicitly public static final, so a request class that implements this
 * interface, as BarCodeRequest and CloseBillRequest do, can return a constant such as
 * CHECK_BARCODE unqualified. Values need not be unique: GETTASKLIST_VIEW and GETLATESTUSERDATA
 * both hold appGetTaskAction.do, so under the same prefix they reach the same server action.
 */
public interface IStrutsAction {

    //登录接口
	String LOGON = "appLoginAction.do";

	//版本升级接口
	String UPDATE_VERSION = "version/version.txt";

	//注销接口
	String LOGOFF = "snAndroidStorageAppLogout.do";

	//任务列表接口
	String GETTASKLIST_VIEW = "appGetTaskAction.do";

    //回单
    String RETURNRECEIPT = "snAndroidStorageAppReturnReceipt.do";

	//关闭物流单URL
	String STORAGEAPPCLOSEBILL = "snAndroidStorageAppCloseBill.do";

	//更新物流单最晚预约送货时间
	String STORAGEAPPUPDATEPRECONTRACTTIME = "snAndroidStorageAppUpdatePrecontractTime.do";

	//上传GPS数据
	String STORAGEGPSDATA = "snAndroidStorageGPSdata.do";
    

    //提交出站站点信息
    String SUBMIT_DEPOT_STATION = "lwms/d/submitDepotStation.action";

    //关单备注列表
    String STORAGEAPPCLOSEREMARKLIST = "snAndroidStorageAppCloseRemarkList.do";

    //节货接口
    String CHECK_STORE = "services/checkstore.action";

	// 上架接口地址
	String UP_SHELF = "services/upshelf.action";

	//密码修改
	String MODIFYPASSWORD = "snAndroidStorageAppUserUpdatePwd.do";

	//获取物流信息
	String STORAGEAPPGETUNDONEORUNPOSTEDLIST = "snAndroidStorageAppGetUnDoneOrUnPostedList.do";

	// 获取android消息列表URL
	String GETMESSAGELIST = "snAndroidStorageAppGetMessageList.do";

	// 获取出库货物的详细GPS数据URL
	String SEND_SHIPPING_INFO = "snAndroidOutDoor.do";

	// 揽件城市列表
	String STORAGEAPPCOLLECTIONCITYLIST = "snAndroidStorageAppCollectionCityList.do";

	/**
	 * Like the others, this is only a path fragment. Changing any value here silently redirects
	 * every request class that returns it, with no compile error, so check all getAction
	 * implementers before editing.
	 */
	String STORAGEAPPSHORTMSGUPLOAD = "snAndroidStorageAppShortMsgUpload.do";

	//扫描二维码接口(出站)
	String CHECK_BARCODE = "scanBarCode.htm";

	//获取经纬度
	String GETADDRESSLATLONG = "snAndroidStorageAppGetAddressLatLong.do";

	// 获取生成二维码的地址接口
	String GENERATE_QRCODE = "appGenerateQRCode.do";

	// 获取支付状态接口
	String GET_PAYMENT_STATUS = "appGetPaymentStatus.do";

	// 获取扫一扫充值信息URL
	String GET_SCANPAY_INFO = "appGetScanPayInfo.do";

	//获取最新用户数据
	String GETLATESTUSERDATA = "appGetTaskAction.do";

	//修改支付方式
	String CHANGEPAYTYPE = "snAndroidStorageAppChangePayMethod.do";

    //广告联系信息_提交_反馈URL,终止URL
    String PROC_ADV_CONTACT = "appProcAdvContact.do";

	//广告联系信息_保存URL
	String LOG_ADV_CONTACT = "appLogAdvContact.do";

    // 获取广告联系信息_详情URL
    String GET_ADV_CONTACT = "appGetAdvContact.do";

	// 入站库扫描包裹条形码URL
	String SCAN_PACKAGENO_DEPOT = "lwms/d/scanPackageNoDepot.action";

	// 入站库扫描运单条形码URL
	String SCAN_SHPMNTNO_DEPOT = "lwms/d/scanShpmntNoDepot.action";

	//入站库获取待入库字单号库位号相同的待入库包裹URL
	String GET_NOPACKAGENO_DELIVERYNO = "lwms-deliveryOff/p/getNoPackagenoDeliveryno.action";


	//===============================送货到家接口====================================
	//送货到家-获取服务单详情
	String AUTO_QUERYAVAILABLESPEC = "eds-tps/p-queryavailablespce/queryAvailableSpec.action";

	//送货到家-锁定服务单
	String AUTO_LOCKZTGRESOURCEBYSPEC = "eds-tps/p-lockztgres/lockZtgResourceBySpec.action";

	//送货到家-获取当前站点所有的送货到家出库工单
	String AUTO_QUERYBYAREA = "lwmsZtdOrZtg/p/querybyarea.action";

	//===============================物流中心接口====================================
	//入站接口(中心内/站点内)
	String EXECUTE_LWMS_ENTER = "lwms/p/executeLwmsEnter.action";

	//入站接口（带防重机制）
	String EXECUTE_LWMS_ENTER_NOW = "lwms/p/executeLwmsEnterNow.action";

	//物流生产-入站界面-刷新订单的最新状态
	String GET_ORDER_NEXTSTEP = "lwms/p/getOrderNextStep.action";

	//物流生产-入站界面-查询订单是否是中台已出未入
	String GET_ORDER_NOT_ENTER_LIST = "lwms/p/getOrderNotEnterList.action";

	//物流生产-入站扫描出库单接口
	String TMS_PKG_RECEIVE = "lwms/p/executeLwmsXDEnterNow.action";

	//新增预装车运单接口
	String ADD_DISPATCH = "lwms-deliveryOff/p/addDispatch.action";

	//===============================tms出库接口====================================
	//从tms查询明日出库列表(车牌信息)
	String TMS_LIST_TRUCK = "taskScheduling/p/queryTaskSchedulingListForMob.action";

	//从tms根据车牌号查询出库工单(订单条码信息)
	String TMS_LOAD_LIST = "smzc/d/queryLoadItemInfoList.action";

	//物流生产-出库界面-新增出库时输入扫描数据
	String TMS_LOAD_SCANPAKAGE = "smzc/d/wlscScanPakageNo.action";

	//物流生产-出库界面-每扫完一车整体提交出库数据
	String TMS_LOAD_SEND = "smzc/d/executeWlscSmzcSubmit.action";

	//扫描装车码接口
	String TMS_LOADINGOUT_SCANSHPMNT = "loadingoutForMobile/p/manage.action";

	//物流生产-装车管理-新增装车时输入扫描数据
	String TMS_LOADINGOUT_SCANPKG = "loadingoutForMobile/p/scanPackage.action";

	//物流生产-装车管理-每扫完一车整体提交装车数据
	String TMS_LOADINGOUT_COMMIT = "loadingoutForMobile/p/loadingOutCommit.action";

	//出库工单列表，出库生成方法
	String TMS_CREATE_SHPMNT = "taskScheduling/p/createShpmntForMob.action";

}
