/*
 * Wraps each server call the storage app makes as a method: login, package receiving, site
 * departure, self-pickup, shelving, customer-contact calls and scan-to-pay. Each method builds
 * form parameters, posts them through the httpUtils field (not declared here) to url or site_url,
 * and turns the reply into calls on a caller-supplied InterfaceHttpListener. Replies are handled
 * the same way throughout: an empty body, an unparseable body or an unexpected code becomes
 * onHttpFailure(-1, ...) with the fixed parse-error text, a code of E (or a false result) becomes
 * onHttpFailure with the server's message, and transport failures are forwarded unchanged. Login
 * also fills global user fields on SuningStorageApplication, saves the user through
 * CommonDBManager, and replaces both the stored "rightData" preference and the static menus list,
 * which getMenus reads back later. One instance is handed out by getInstance, and all callers
 * share the static menus list.
 */
package com.mivaro.mobile.storage.addfunction.http;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactResultBean;
import com.mivaro.mobile.storage.addfunction.bean.BaseBean;
import com.mivaro.mobile.storage.addfunction.bean.JsonResult;
import com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeB2CBean;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeBean;
import com.mivaro.mobile.storage.addfunction.bean.PickUpGoodsBean;
import com.mivaro.mobile.storage.addfunction.bean.RightMenu;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.pojo.UserBean;
import com.mivaro.mobile.storage.utils.StringTools;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class CommonHttpRequest extends HttpRequest{

	/**
	 * Rights granted at the last login, shared by every instance and every caller. Login clears
	 * and refills it, and getMenus rebuilds it from preferences whenever it is empty, for example
	 * after the process restarts.
	 */
	public static List<RightMenu> menus = new ArrayList<RightMenu>();
	
	/** 单例工具类 **/
	private static CommonHttpRequest request;

	/**
	 * Lazily creates the single instance; it is synchronized so two threads calling at the same
	 * moment cannot each create one.
	 */
	public synchronized static CommonHttpRequest getInstance() {
		if (request == null) {
			request = new CommonHttpRequest();
		}
		return request;
	}
	
	/**
	 * Returns the in-memory list when it already has entries; otherwise it reparses the JSON array
	 * that login saved under "rightData".
	 */
	public List<RightMenu> getMenus() {
		
		// A non-empty list is returned as is, so a later change to the stored preference is not
		// seen until the list is cleared again.
		if(menus==null||menus.size()<=0){
			
			try {
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SuningStorageApplication.getInstance());
				// When nothing is stored, the default empty string is not valid JSON, so the
				// constructor throws JSONException and the catch returns a fresh empty list.
				JSONArray rightData = new JSONArray(preferences.getString("rightData", ""));
				// A stored "[]" (what login writes before it reads the new rights) parses to
				// length 0, yields a fresh empty list and leaves the shared list untouched.
				if(rightData != null && rightData.length() > 0){
					menus.clear();
					for(int i = 0; i < rightData.length(); i++){
						RightMenu rightMenu=new RightMenu();
						// getString throws when an entry lacks "rightcode" or "system". The catch
						// then returns an empty list, but entries added before the bad one stay in
						// the shared list.
						rightMenu.setRightcode(rightData.getJSONObject(i).getString("rightcode"));
						rightMenu.setSystem(rightData.getJSONObject(i).getString("system"));
						menus.add(rightMenu);
					}
				}else{
					return new ArrayList<RightMenu>();
				}
			} catch (JSONException e) {
				return new ArrayList<RightMenu>();
			}
		}
		
		return menus;
	}
	
	/**
	 * Posts the credentials to appLoginAction.do. On an S reply it records the user globally and
	 * in the database and refreshes the stored rights, all before it notifies the listener.
	 */
	public void login(String userId, String password, final InterfaceHttpListener httpListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The password is the second entry of this list, and the success handler reads it back
		// from index 1, so reordering these adds changes what gets stored for the user.
		params.add(new BasicNameValuePair("userId", StringTools.encrypt(userId)));
		params.add(new BasicNameValuePair("password", StringTools.encrypt(password)));
		params.add(new SuningNameValuePair("userType", "01"));
		httpUtils.httpPost(url + "appLoginAction.do", params, new IHttpListener() {

			@Override
			public void onHttpSuccess(String result, Object... obj) {

				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if either the return code or the return message is
						// missing, which sends the reply to the catch and the parse-error failure.
						String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
						String returnMsg = jsonObject.getString(StringConstants.RETURN_MSG);
						if("S".equals(returnCode)) {
						    
							JSONObject userData = jsonObject.getJSONObject("userData");
							UserBean user = new UserBean();
							String userId = userData.getString("userId");
							String companyCode = userData.getString("companyCode");
							// uploadGPS is read from the top-level reply rather than from
							// userData. Only the value F, in any letter case, turns GPS upload
							// off; every other value turns it on.
							String isUploadGPSstr = jsonObject.getString("uploadGPS");//返回F不需要上传坐标
							String nickname = userData.getString("name");
							String siteDesc = "";
							// siteDesc and rdcDesc are optional and default to an empty string
							// when userData lacks them.
							if (userData.has("siteDesc")&&userData.getString("siteDesc")!=null) {
								siteDesc = userData.getString("siteDesc");
							}
							String rdcDesc = "";
							if (userData.has("rdcDesc")&&userData.getString("rdcDesc")!=null) {
								rdcDesc = userData.getString("rdcDesc");
							}
							// These global fields are set before the database save, so they
							// already hold the new user even if a later step throws and the
							// listener receives a failure.
							SuningStorageApplication.getInstance().globleUserId = userId;
							SuningStorageApplication.getInstance().globleUserNickName = nickname;
							SuningStorageApplication.getInstance().globleCompanyCode = companyCode;
							SuningStorageApplication.getInstance().isUploadGPSInfo = isUploadGPSstr.equalsIgnoreCase("F") ? false : true;
							// phoneNo is required: a missing key throws here, and the whole login
							// is reported as a parse failure.
							SuningStorageApplication.getInstance().setPhoneNum(userData.getString("phoneNo"));
								user.setUserId(userId);
								user.setName(nickname);
								user.setCompanyCode(userData.getString("companyCode"));
								user.setPhoneNo(userData.getString("phoneNo"));
								user.isLogon = true;
								// Takes the value sent as the password (params index 1, already
								// passed through StringTools.encrypt) and runs it through
								// StringTools.decrypt before storing it on the user.
								user.setPassword(StringTools.decrypt(params.get(1).getValue()));
								user.setLogonTime(System.currentTimeMillis());
								// These four optional fields fall back to empty strings when
								// absent instead of throwing.
								user.setMessageType(userData.has("messageType") ? userData.getString("messageType") : "");
								user.setZexId(userData.has("zexId") ? userData.getString("zexId") : "");
								user.setZtmdNo(userData.has("ztmdNo") ? userData.getString("ztmdNo") : "");
								user.setPernr(userData.has("pernr") ? userData.getString("pernr") : "");
								user.siteDesc=siteDesc;
								user.rdcDesc=rdcDesc;

								// The save happens only after every required field was read, so a
								// reply missing one of them never reaches the database.
								CommonDBManager.getInstance().saveLoginUser(user);
								
								SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(SuningStorageApplication.getInstance());
								SharedPreferences.Editor editor=sharedPreferences.edit();
								// The old rights are cleared in memory and in preferences before
								// the new ones are read. A reply without rightData therefore
								// leaves the user with no rights rather than the previous user's.
								menus.clear();
								editor.putString("rightData", "[]");
								editor.commit();
								
								// opt returns null for a missing key. The string checks also treat
								// an empty value and JSON null, whose toString is "null", as
								// having no rights.
								if(jsonObject.opt("rightData")!=null&&!"".equals(jsonObject.opt("rightData").toString())&&!"null".equals(jsonObject.opt("rightData").toString())){
									// getJSONArray throws when rightData is present but is not an
									// array. The preference then keeps "[]", the list stays empty,
									// and the listener gets a parse failure.
									JSONArray rightData = jsonObject.getJSONArray("rightData");
									// The raw array is stored so getMenus can rebuild the list
									// after the in-memory copy is lost.
									editor.putString("rightData", rightData.toString());
									editor.commit();
									
									if(rightData != null && rightData.length() > 0){
										for(int i = 0; i < rightData.length(); i++){
											RightMenu rightMenu=new RightMenu();
											rightMenu.setRightcode(rightData.getJSONObject(i).getString("rightcode"));
											rightMenu.setSystem(rightData.getJSONObject(i).getString("system"));
											menus.add(rightMenu);
										}
									}
								}
								
								// The listener is notified only after the menus are rebuilt, so a
								// caller that reads getMenus inside its callback sees the new
								// rights.
								if(httpListener != null) {
									
									httpListener.onHttpSuccess("数据解析异常", obj);
								}
							
						}else if("E".equals(returnCode)) {
							
							if(httpListener != null) {
								
								// An E reply passes the server's returnMsg on, and no user state
								// is changed on this path.
								httpListener.onHttpFailure(-1, returnMsg, obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}

			// Entity callbacks have no effect for these requests; only the string form of the
			// reply is handled.
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				// Transport failures keep their original error code and reason, whereas parse
				// failures always use -1.
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 下载包裹信息任务
	 */
	public void downPackage(String userId, String siteId, String currentPage, String pageSize, final InterfaceHttpListener httpListener) {
		// Requests one page of packages not yet entered for the site. currentPage and pageSize are
		// sent as given, so the caller controls paging entirely.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("currentPage", currentPage));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		httpUtils.httpPost(site_url + "lwms/p/getOrderNotEnterList.action", params, new IHttpListener() {

			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
			
				try {
					// The TypeToken keeps the PackageReceiveBean element type so getList returns
					// typed items. A malformed body makes Gson throw, and the catch reports a
					// parse failure.
					JsonResult<PackageReceiveBean> beans = new Gson().fromJson(result, new TypeToken<JsonResult<PackageReceiveBean>>(){}.getType());
					if("S".equals(beans.getReturnCode())) {
						
						List<PackageReceiveBean> newPackageReceive = beans.getList();
						
						// Counts the items in this reply: 0 for a null or empty list, otherwise
						// its size, for example 20 when a page holds 20 packages.
						int pages = 0;
						if(newPackageReceive != null && newPackageReceive.size() > 0) {
							
							pages = newPackageReceive.size();
						}
						if(httpListener != null) {
							
							// Success passes the server message first, then the item count and the
							// list as extra arguments. The list may be null when the count is 0.
							httpListener.onHttpSuccess(beans.getMessage(), pages, newPackageReceive);
						}
					}else if("E".equals(beans.getReturnCode())) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, beans.getMessage(), obj);
						}
					}else {
						
						// Any return code other than S or E, including a missing one, is reported
						// as a parse failure.
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				} catch (Exception e) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}
			}
			}

			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
		
	}
	

	/**
	 * 下一步,上传请求信息任务(已下载)
	 */
	public void nextStep(String userId, String siteId, String packId, final InterfaceHttpListener httpListener) {
		
		// Asks for the next step of one downloaded package. The reply has the same JsonResult
		// shape as in downPackage and is delivered the same way: message, count, list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("packId", packId));
		
		httpUtils.httpPost(site_url + "lwms/p/getOrderNextStep.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
				
					try {
						JsonResult<PackageReceiveBean> beans = new Gson().fromJson(result, new TypeToken<JsonResult<PackageReceiveBean>>(){}.getType());
						if("S".equals(beans.getReturnCode())) {
							
							List<PackageReceiveBean> newPackageReceive = beans.getList();
							
							int pages = 0;
							if(newPackageReceive != null && newPackageReceive.size() > 0) {
								
								pages = newPackageReceive.size();
							}
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(beans.getMessage(), pages, newPackageReceive);
							}
						}else if("E".equals(beans.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, beans.getMessage(), obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}

	/**
	 * Posts the entry of one package to executeLwmsEnter.action and hands the parsed BaseBean
	 * itself to the listener on success.
	 */
	public void submitPackageOffline(String userId, String siteId, String packId, final InterfaceHttpListener httpListener) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("packId", packId));
		
		httpUtils.httpPost(site_url + "lwms/p/executeLwmsEnter.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						// Only the common reply fields are read here; a TypeToken of a plain class
						// gives the same type as BaseBean.class.
						BaseBean bean = new Gson().fromJson(result, new TypeToken<BaseBean>(){}.getType());
						if("S".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(bean, obj);
							}
						}else if("E".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, bean.getMessage(), obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}

	/**
	 * 自提入站包裹接收任务
	 */
	public void packageReceiveScan(String userId, String siteId, String packId, final InterfaceHttpListener httpListener) {
		
		// Receives one package at once through executeLwmsEnterNow.action; the whole reply is
		// parsed as a single PackageReceiveBean.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("packId", packId));
		httpUtils.httpPost(site_url + "lwms/p/executeLwmsEnterNow.action", params, new IHttpListener() {

			@Override
			public void onHttpSuccess(String result, Object... obj) {

				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						PackageReceiveBean bean = new Gson().fromJson(result, new TypeToken<PackageReceiveBean>(){}.getType());
						if("S".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(bean, obj);
							}
						}else if("E".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								// On E the value from getAlertMusic is passed as the only extra
								// argument, in place of the original obj values.
								httpListener.onHttpFailure(-1, bean.getMessage(),bean.getAlertMusic());
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}

			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {

			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 正向件离站第一步
	 */
	public void leaveSiteCheckShipment(String userId, String siteId, String shpmntNo, final InterfaceHttpListener httpListener) {
		
		// First departure step: it checks a shipment number and, on success, returns the list of
		// stations for it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		// abc is always sent with the value android.
		params.add(new BasicNameValuePair("abc", "android"));
		params.add(new BasicNameValuePair("shpmntNo", shpmntNo));
		
		httpUtils.httpPost(site_url + "lwms/d/scanShpmntNoDepot.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
						// Reads the "message" key, not StringConstants.RETURN_MSG, so a reply
						// without "message" fails even when its code is S.
						String returnMsg = jsonObject.getString("message");
						if("S".equals(returnCode)) {
							
								if(httpListener != null) {
									
									// getString turns the nested newDepotStationList value into
									// JSON text, which Gson then decodes into a list of
									// LeaveSiteBean.
									List<LeaveSiteBean> beans = new Gson().fromJson(jsonObject.getJSONObject("depotStationList").getString("newDepotStationList"), new TypeToken<List<LeaveSiteBean>>(){}.getType());
									// Success passes siteNextAttrib as the first argument and the
									// station list as the only extra, dropping obj.
									// leaveSiteScanPackage and leaveSiteSubmit both take a
									// siteNextAttrib argument.
									httpListener.onHttpSuccess(jsonObject.getJSONObject("depotStationList").getString("siteNextAttrib"), beans);
								}
						}else if("E".equals(returnCode)) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, returnMsg, obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 正向件离站第一步扫描包裹
	 */
	public void leaveSiteScanPackage(String userId, String siteId, String packageNo, String siteNextAttrib, String shpmntNo, final InterfaceHttpListener httpListener) {
		
		// Scans one package against a shipment, sending the shipment number and siteNextAttrib
		// alongside the package number.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("packageNo", packageNo));
		params.add(new BasicNameValuePair("shpmntNo", shpmntNo));
		params.add(new BasicNameValuePair("siteNextAttrib", siteNextAttrib));
		
		httpUtils.httpPost(site_url + "lwms/d/scanPackageNoDepot.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JsonResult<LeaveSiteBean> bean = new Gson().fromJson(result, new TypeToken<JsonResult<LeaveSiteBean>>(){}.getType());
						if("S".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								// Success hands over getDepotStationList from the JsonResult
								// rather than getList.
								httpListener.onHttpSuccess(bean.getDepotStationList(), obj);
							}
						}else if("E".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, bean.getMessage(), obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 正向件离站第二步扫描班次号提交
	 */
	public void leaveSiteSubmit(String userId, String siteId, String siteNextAttrib, String shpmntNo, final InterfaceHttpListener httpListener) {
		
		// Submit call for the shipment. It sends no package numbers, only the shipment number and
		// siteNextAttrib.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("shpmntNo", shpmntNo));
		params.add(new BasicNameValuePair("siteNextAttrib", siteNextAttrib));
		httpUtils.httpPost(site_url + "lwms/d/submitDepotStation.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
						String returnMsg = jsonObject.getString("message");
						if("S".equals(returnCode)) {
							
							if(httpListener != null) {
								
								// On S the listener gets a fixed success text, and the server's
								// message is not used.
								httpListener.onHttpSuccess("提交成功", obj);
							}
						}else if("E".equals(returnCode)) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, returnMsg, obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	/**
	 * 自提取件首次批量提取
	 */
	public void pickUpGoodsScan(String userId, String siteId, final String packageno, final InterfaceHttpListener httpListener) {
		
		// Looks up the items for a scanned package number. packageno is final because the response
		// handler uses it to tag each returned item.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("packageno", packageno));
		httpUtils.httpPost(site_url + "lwms-deliveryOff/p/addDispatch.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JsonResult<PickUpGoodsBean> beans = new Gson().fromJson(result, new TypeToken<JsonResult<PickUpGoodsBean>>(){}.getType());
						if("S".equals(beans.getReturnCode())) {
							
							List<PickUpGoodsBean> list = beans.getList();
							
							if(list != null && list.size() > 0) {
								
								for(PickUpGoodsBean bean : list) {
									
									// Every item is tagged with the scanned number as its group
									// id, so the items from one scan can be found together.
									bean.setGROUP_ID(packageno);
									// Items whose PACKAGECUSTOMER equals the scan, or is empty
									// after StringUtils.removeNullString, take the reply's
									// inStation value; all others get 0. Example: scanning P1 with
									// PACKAGECUSTOMER values P1, empty and P2 gives inStation,
									// inStation and 0.
									if(packageno.equals(bean.getPACKAGECUSTOMER()) || "".equals(StringUtils.removeNullString(bean.getPACKAGECUSTOMER()))) {
										
										bean.setSTATE(beans.getInStation());
									}else {
										
										bean.setSTATE("0");//表示已提取
									}
								}
							}
							if(httpListener != null) {
								
								// Success passes the list first, then voice and inStation as
								// extras. On E the voice value is the only extra.
								httpListener.onHttpSuccess(list, beans.getVoice(), beans.getInStation());
							}
						}else if("E".equals(beans.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, beans.getMessage(), beans.getVoice());
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	public void pickUpGoodsDeliveryNo(String userId, String siteId, final InterfaceHttpListener httpListener) {
		
		// Asks getNoPackagenoDeliveryno.action for a list for this user and site.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		httpUtils.httpPost(site_url + "lwms-deliveryOff/p/getNoPackagenoDeliveryno.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JsonResult<PickUpGoodsBean> bean = new Gson().fromJson(result, new TypeToken<JsonResult<PickUpGoodsBean>>(){}.getType());
						if("S".equals(bean.getReturnCode())) {
							
							List<PickUpGoodsBean> list = bean.getList();
							// A null or empty list is replaced by a new empty ArrayList, so on
							// success the listener never receives null.
							if(list != null && list.size() > 0) {
								
								if(httpListener != null) {
									
									httpListener.onHttpSuccess(list, obj);
								}
							}else {
								
								if(httpListener != null) {
									
									httpListener.onHttpSuccess(new ArrayList<PickUpGoodsBean>(), obj);
								}
							}
						}else if("E".equals(bean.getReturnCode())) {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, bean.getMessage(), obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	public void pickUpGoodsSubmit(String userId, String siteId, String dnos, final InterfaceHttpListener httpListener) {
		
		// dnos is sent as one string, in whatever format the caller built it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("siteId", siteId));
		params.add(new BasicNameValuePair("dnos", dnos));
		httpUtils.httpPost(site_url + "lwms-deliveryOff/p/deliveryOff.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
						
						if("S".equals(returnCode)) {
							
							// On S the message is read from inside the "list" object, while on E
							// it comes from the top level. A missing "list" object or message
							// throws and becomes a parse failure.
							String msg = jsonObject.getJSONObject("list").getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(msg, obj);
							}
						}else if("E".equals(returnCode)) {
							
							String returnMsg = jsonObject.getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, returnMsg, obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 自提上架校验请求
	 */
	public void checkStore(String store, String ztdId, final InterfaceHttpListener httpListener) {
		
		// Validates a store value for a site before shelving. The reply carries a boolean result
		// instead of a return code.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ztdId", ztdId));
		params.add(new BasicNameValuePair("store", store));
		
		httpUtils.httpPost(site_url + "services/checkstore.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getBoolean throws when result is missing or not boolean-like (org.json
						// also accepts the strings true and false), which ends in the parse
						// failure.
						boolean resultState = jsonObject.getBoolean("result");
						
						if(resultState) {
							
							// Both outcomes pass the server's message, to onHttpSuccess when the
							// result is true and to onHttpFailure when it is false.
							String msg = jsonObject.getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(msg, obj);
							}
						}else if(!resultState) {
							
							String msg = jsonObject.getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, msg, obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {

				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * 自提件上架请求
	 */
	public void upShelf(String userId, String siteId, String store, String packId, final InterfaceHttpListener httpListener) {
		
		// siteId is sent under the name ztdId, the same field name checkStore uses.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("ztdId", siteId));
		params.add(new BasicNameValuePair("store", store));
		params.add(new BasicNameValuePair("packId", packId));
		
		httpUtils.httpPost(site_url + "services/upshelf.action", params, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... obj) {
				
				if(TextUtils.isEmpty(result)) {
					
					if(httpListener != null) {
						
						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					}
				}else {
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Same result/message contract as checkStore: true goes to success and
						// false to failure, each with the server's message.
						boolean resultState = jsonObject.getBoolean("result");
						
						if(resultState) {
							
							String msg = jsonObject.getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpSuccess(msg, obj);
							}
						}else if(!resultState) {
							
							String msg = jsonObject.getString("message");
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, msg, obj);
							}
						}else {
							
							if(httpListener != null) {
								
								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						}
					} catch (Exception e) {
						
						if(httpListener != null) {
							
							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}
					}
				}
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... obj) {
				
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... obj) {
				
				if(httpListener != null) {
					
					httpListener.onHttpFailure(errorCode, why, obj);
				}
			}
		});
	}
	
	/**
	 * (客户经营电话提交流水,接收广告类客户信息)
	 */
	public void callPhoneGetTask(String userId, String currentTime, final InterfaceHttpListener httpListener) {

		// 参数不为空
		if (httpListener != null) {

			// Nothing is sent when the listener is null. That guard is also why the callbacks
			// below call the listener without null checks.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			// currentTime is sent under the name lastTime.
			params.add(new BasicNameValuePair("lastTime", currentTime));

			httpUtils.httpPost(url + "appGetAdvContact.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

					httpListener.onHttpFailure(errorCode, why, obj);
				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

					if (TextUtils.isEmpty(result)) {

						httpListener.onHttpFailure(-1, "数据解析异常", obj);
					} else {

						try {
							JsonResult<AdvContactBean> jsonResult = new Gson().fromJson(result, new TypeToken<JsonResult<AdvContactBean>>() {
							}.getType());
							// A reply without a return code leaves this null, so the equals calls
							// below throw and the catch reports a parse failure.
							String returnCode = jsonResult.getReturnCode();

							if (returnCode.equals("S")) {

								List<AdvContactBean> list = jsonResult.getAdvContactList();
								// An S reply with no contacts is reported as a failure carrying
								// returnMsg, not as an empty success.
								if (list != null && list.size() > 0) {

									// Success passes the reply's current time first, then the
									// contact list and returnMsg as extras.
									httpListener.onHttpSuccess(jsonResult.getCurrentTime(), list, jsonResult.getReturnMsg());
								} else {

									httpListener.onHttpFailure(-1, jsonResult.getReturnMsg(), obj);
								}
							} else if (returnCode.equals("E")) {

								httpListener.onHttpFailure(-1, jsonResult.getReturnMsg(), obj);
							} else {

								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						} catch (Exception e) {

							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}

					}
				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}

	public void callPhoneSend(String userId, List<AdvContactResultBean> list, final InterfaceHttpListener httpListener) {

		// 参数不为空
		if (httpListener != null) {

			// The whole results list is serialized by Gson into a single JSON form field.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("advContactResultList", new Gson().toJson(list)));

			httpUtils.httpPost(url + "appProcAdvContact.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

					httpListener.onHttpFailure(errorCode, why, obj);
				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

					if (TextUtils.isEmpty(result)) {

						parseError(httpListener, obj);
					} else {

						try {

							BaseBean bean = new Gson().fromJson(result, new TypeToken<BaseBean>() {
							}.getType());
							String returnCode = bean.getReturnCode();

							if (returnCode.equals("S")) {

								// Success passes returnMsg. These url-based calls read
								// getReturnMsg, whereas the site_url calls read getMessage.
								httpListener.onHttpSuccess(bean.getReturnMsg(), obj);
							} else if (returnCode.equals("E")) {

								httpListener.onHttpFailure(-1, bean.getReturnMsg(), obj);
							} else {

								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						} catch (Exception e) {

							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}

					}
				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}
	
	/**
	 * LBS客户经营电话提交流水(拨打电话)
	 */
	public void callPhone(AdvContactBean bean) {

		// 参数不为空
		if (bean != null) {

			// Fills in the user id from SuningStorageApplication's getGlobleUserId before the bean
			// is serialized into the opLog field.
			bean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("opLog", new Gson().toJson(bean)));

			// All three callbacks are empty, so neither the success nor the failure of this post
			// reaches any caller.
			httpUtils.httpPost(url + "appLogAdvContact.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}
	
	public void appGetScanPayInfo(String shippingCode, String userId, String b2cOrderIdList, final InterfaceHttpListener httpListener) {

		// 参数不为空
		if (httpListener != null) {

			// shippingCode is not sent; it is used only for the local database lookup of postNo
			// below.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("b2cOrderIdList", b2cOrderIdList));

			httpUtils.httpPost(url + "appGetScanPayInfo.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

					httpListener.onHttpFailure(errorCode, why, obj);
				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

					if (TextUtils.isEmpty(result)) {

						parseError(httpListener, obj);
					} else {

						try {
							JsonResult<PayCodeBean> bean = new Gson().fromJson(result, new TypeToken<JsonResult<PayCodeBean>>() {
							}.getType());
							String returnCode = bean.getReturnCode();

							if (returnCode.equals("S")) {

								List<PayCodeBean> list = bean.getPayOrderList();
								
								List<PayCodeB2CBean> dataUi = new ArrayList<PayCodeB2CBean>();
								
								if (list != null && list.size() > 0) {
									
									// The HashSet keeps one representative per group of equal
									// beans. Grouping therefore follows PayCodeBean's equals and
									// hashCode, and groups come out in the set's order, not the
									// reply's.
									HashSet<PayCodeBean> hashSet = new HashSet<PayCodeBean>(list);
									ArrayList<PayCodeBean> listRemoveRepeat = new ArrayList<PayCodeBean>();
									listRemoveRepeat.addAll(hashSet);
									
									for (PayCodeBean payCodeBean : listRemoveRepeat) {
										
										PayCodeB2CBean payCodeB2CBean = new PayCodeB2CBean();
										List<PayCodeBean> listPayCodeBean = new ArrayList<PayCodeBean>();
										BigDecimal money = new BigDecimal("0");
										
										// For each representative the whole original list is
										// scanned again, so the work grows as groups times items.
										for (PayCodeBean payCodeBean2 : list) {
											
											if(payCodeBean.equals(payCodeBean2)) {
												
												// Prices are summed with BigDecimal, so decimal
												// amounts add exactly: two items in one group priced
												// 1.50 and 2.25 total 3.75. A null or non-numeric
												// price throws and ends in the parse failure.
												money = money.add(new BigDecimal(payCodeBean2.getPrice()));
												//查询有没有对应的母单号
												String postNo = CommonDBManager.getInstance().getPostNoByOMS(shippingCode, userId, payCodeBean2.getOrderItemId());
												
												// postNo is set only when the database returns a
												// non-empty one; otherwise the bean keeps whatever
												// value the reply gave it.
												if(!TextUtils.isEmpty(postNo)) {
													
													payCodeBean2.setPostNo(postNo);
												}
												
												listPayCodeBean.add(payCodeBean2);
											}
										}
										
										payCodeB2CBean.setB2cOrderId(payCodeBean.getB2cOrderId());
										payCodeB2CBean.setTotalPrice(money.toString());
										payCodeB2CBean.setListPayCodeBean(listPayCodeBean);
										// The group's payment status comes from its first matching
										// item. The list always has at least one entry, because
										// the representative came from the same list and equals
										// itself.
										payCodeB2CBean.setPaymentStatus(listPayCodeBean.get(0).getPaymentStatus());
										
										dataUi.add(payCodeB2CBean);
									}
								}
								
								// An empty or missing order list still counts as success and
								// delivers an empty dataUi.
								httpListener.onHttpSuccess(dataUi, obj);
							} else if (returnCode.equals("E")) {

								httpListener.onHttpFailure(-1, bean.getReturnMsg(), obj);
							} else {

								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						} catch (Exception e) {

							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}

					}
				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}
	
	public void appGenerateQRCode(String userId, String b2cOrderIdList, final InterfaceHttpListener httpListener) {

		// 参数不为空
		if (httpListener != null) {

			// Sends the same userId and b2cOrderIdList fields as appGetScanPayInfo.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("b2cOrderIdList", b2cOrderIdList));

			httpUtils.httpPost(url + "appGenerateQRCode.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

					httpListener.onHttpFailure(errorCode, why, obj);
				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

					if (TextUtils.isEmpty(result)) {

						parseError(httpListener, obj);
					} else {

						try {

							JSONObject jsonObject = new JSONObject(result);
							String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
							String returnMsg = jsonObject.getString(StringConstants.RETURN_MSG);
							if (returnCode.equals("S")) {
								
								// Success passes quickResponseAddress; a reply without it throws
								// and becomes a parse failure even when the code is S.
								httpListener.onHttpSuccess(jsonObject.getString("quickResponseAddress"), obj);
							} else if (returnCode.equals("E")) {

								httpListener.onHttpFailure(-1, returnMsg, obj);
							} else {

								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						} catch (Exception e) {

							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}

					}
				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}

	public void appGetPaymentStatus(String userId, String b2cOrderIdList, final InterfaceHttpListener httpListener) {

		// 参数不为空
		if (httpListener != null) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("b2cOrderIdList", b2cOrderIdList));

			httpUtils.httpPost(url + "appGetPaymentStatus.do", params, new IHttpListener() {

				@Override
				public void onHttpFailure(int errorCode, String why, Object... obj) {

					httpListener.onHttpFailure(errorCode, why, obj);
				}

				@Override
				public void onHttpSuccess(String result, Object... obj) {

					if (TextUtils.isEmpty(result)) {

						parseError(httpListener, obj);
					} else {

						try {

							JSONObject jsonObject = new JSONObject(result);
							String returnCode = jsonObject.getString(StringConstants.RETURN_CODE);
							String returnMsg = jsonObject.getString(StringConstants.RETURN_MSG);
							if (returnCode.equals("S")) {
								
								// Success passes the reply's b2cOrderIdList string first and
								// returnMsg as the only extra, in place of obj.
								httpListener.onHttpSuccess(jsonObject.getString("b2cOrderIdList"), returnMsg);
							} else if (returnCode.equals("E")) {

								httpListener.onHttpFailure(-1, returnMsg, obj);
							} else {

								httpListener.onHttpFailure(-1, "数据解析异常", obj);
							}
						} catch (Exception e) {

							httpListener.onHttpFailure(-1, "数据解析异常", obj);
						}

					}
				}

				@Override
				public void onHttpSuccess(HttpEntity entity, Object... obj) {

				}
			});
		}
	}
}
