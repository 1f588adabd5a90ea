/*
 * Sends form-encoded POST requests for unloading, site departure and trunk-loading scans to
 * endpoints under the inherited site_url, and turns each reply into calls on the caller's
 * InterfaceHttpListener. Each public method does nothing when the listener is null. Otherwise it
 * builds a NameValuePair list, posts it through the shared httpUtils, and wraps the listener in an
 * IHttpListener that passes transport failures through unchanged. Replies are read either with
 * Gson, into a bean or a TMSJsonResult wrapper, or with org.json; a status of "S" usually leads to
 * onHttpSuccess and "E" to onHttpFailure with the server message. Empty bodies, unknown statuses
 * and any exception during parsing all end in onHttpFailure with code -1 and the fixed parse-error
 * message, and the methods keep no state between calls.
 */
package com.mivaro.mobile.storage.addfunction.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivaro.mobile.storage.addfunction.bean.TMSJsonResult;
import com.mivaro.mobile.storage.addfunction.bean.TMSLeaveSiteBean;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;
import com.mivaro.mobile.storage.addfunction.bean.TMSTruckNoBean;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * <p>Description: TMS卸车、离站、干线装车相关请求</p>
 */

public class CommonHttpTMS extends HttpRequest {

    /**
     * 卸车扫描包裹号
     *
     * @param userId
     * @param shopId
     * @param packId
     * @param httpListener
     */
    public void pkgReceive(String userId, String shopId, String packId, final InterfaceHttpListener httpListener) {
        // Without a listener no request is sent at all, because the reply would have nowhere to
        // go.
        if (null != httpListener) {
            // Form fields are posted under the exact key strings below; the server reads them by
            // name, so renaming a key changes the request.
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            // The shopId argument is sent under the key "siteId".
            nameValuePairs.add(new BasicNameValuePair("siteId", shopId));
            nameValuePairs.add(new BasicNameValuePair("packId", packId));
            // The result reaches the caller only through the listener callbacks below, never as a
            // return value.
            httpUtils.httpPost(site_url + "lwms/p/executeLwmsXDEnterNow.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            // Transport-level failures are forwarded with their original method
                            // code, error text and bind objects.
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            // An empty or null body is reported as a parse failure before any
                            // parsing is tried.
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            // Any exception from here to the end of the try is caught below and
                            // reported as the parse-error message, whether it comes from malformed
                            // JSON or from a null bean.
                            try {
                                Gson gson = new Gson();
                                // The whole body maps onto a single TMSPkgReceiveBean, with no
                                // list wrapper.
                                TMSPkgReceiveBean pkg = gson.fromJson(json, new TypeToken<TMSPkgReceiveBean>() {
                                }.getType());
                                // This endpoint reports its status through returnCode, where the
                                // other methods use eSubrc or result.
                                String code = pkg.getReturnCode();
                                // 成功
                                if ("S".equals(code)) {
                                    // On "S" the whole bean goes to the caller together with the
                                    // original bind objects.
                                    httpListener.onHttpSuccess(pkg, bindObjs);
                                } else if ("E".equals(code)) {
                                    // On "E" the bean's alertMusic value takes the place of the
                                    // bind objects, so the failure handler receives it as its
                                    // extra argument.
                                    httpListener.onHttpFailure(-1, pkg.getMessage(), pkg.getAlertMusic());
                                } else {
                                    // Any other code, including a missing one, ends as a parse
                                    // error.
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }

                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        // This overload is empty, so a reply delivered as an HttpEntity produces
                        // no callback to the caller.
                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 离站
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param httpListener
     */
    public void leaveSiteCheckShpmnt(String operatorId, String pickupstoreId, String shpmntno, final InterfaceHttpListener httpListener) {
        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            // Posts operator, pickup store and shipment number to check the shipment before
            // departure.
            httpUtils.httpPost(site_url + "loadingoutForMobile/p/manage.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            // Network failures are forwarded unchanged, bind objects included.
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            // An empty body cannot hold eSubrc, so it is treated as a parse
                            // failure.
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                // The anonymous TypeToken keeps the generic argument, so Gson
                                // fills the wrapper's list with TMSLeaveSiteBean objects and not
                                // with plain maps.
                                TMSJsonResult<TMSLeaveSiteBean> jsonResult = gson.fromJson(json,
                                        new TypeToken<TMSJsonResult<TMSLeaveSiteBean>>() {
                                        }.getType());
                                String eSubrc = jsonResult.geteSubrc();
                                if ("S".equals(eSubrc)) {
                                    // This response is read through getLIST, the uppercase
                                    // accessor; loadTrunkgetTrunkNo reads getList instead.
                                    List<TMSLeaveSiteBean> list = jsonResult.getLIST();
                                    // An "S" reply with no rows is still reported as a failure,
                                    // carrying the server's eMessage so the caller can show the
                                    // server's reason.
                                    if (null == list || list.size() == 0) {
                                        httpListener.onHttpFailure(-1, jsonResult.geteMessage(), bindObjs);
                                    } else {
                                        // The success call passes only the list; the bind objects
                                        // are not forwarded here.
                                        httpListener.onHttpSuccess(list);
                                    }
                                } else if ("E".equals(eSubrc)) {
                                    // On "E" the server's own message is reported with the
                                    // original bind objects.
                                    httpListener.onHttpFailure(-1, jsonResult.geteMessage(), bindObjs);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 离站-扫描包裹号
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param packageId
     * @param funcCode
     * @param httpListener
     */
    public void leaveSiteCheckPkgNo(String operatorId, String pickupstoreId, String shpmntno, String packageId, String funcCode,
                                    final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            nameValuePairs.add(new BasicNameValuePair("packageId", packageId));
            nameValuePairs.add(new BasicNameValuePair("funcCode", funcCode));
            // Posts a single package scan for the departing shipment, along with the caller's
            // funcCode.
            httpUtils.httpPost(site_url + "loadingoutForMobile/p/scanPackage.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                // Only a few top-level fields are needed, so the reply is read
                                // with org.json instead of Gson. getString throws a JSONException
                                // when eSubrc or eMessage is absent, and the catch turns that into
                                // a parse error.
                                JSONObject jsonObject = new JSONObject(json);
                                String eSubrc = jsonObject.getString("eSubrc");
                                String eMessage = jsonObject.getString("eMessage");
                                // alertMusic defaults to an empty string when the key is absent,
                                // so both callbacks always receive a string for it.
                                String alertMusic = "";
                                if (jsonObject.has("alertMusic")) {
                                    alertMusic = jsonObject.getString("alertMusic");
                                }
                                if ("S".equals(eSubrc)) {
                                    // On success the server message and the alert value are the
                                    // two arguments; the bind objects are dropped.
                                    httpListener.onHttpSuccess(eMessage, alertMusic);
                                } else if ("E".equals(eSubrc)) {
                                    // On "E" the same pair goes to the failure callback, so the
                                    // caller can play the alert along with the message.
                                    httpListener.onHttpFailure(-1, eMessage, alertMusic);
                                } else {
                                    // An unrecognised status falls back to the parse-error message
                                    // with the original bind objects.
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }


                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 离站-出场确认
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param httpListener
     */
    public void leaveSiteSendshpmnt(String operatorId, String pickupstoreId, String shpmntno,
                                    final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            // Posts the departure confirmation for the whole shipment.
            httpUtils.httpPost(site_url + "loadingoutForMobile/p/loadingOutCommit.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String eSubrc = jsonObject.getString("eSubrc");
                                // eMessage is required even on success; a reply without it ends in
                                // the catch as a parse error.
                                String eMessage = jsonObject.getString("eMessage");
                                if ("S".equals(eSubrc)) {
                                    // Success passes only the server message, with no bind
                                    // objects.
                                    httpListener.onHttpSuccess(eMessage);
                                } else if ("E".equals(eSubrc)) {
                                    // On "E" the server message is reported with the original bind
                                    // objects.
                                    httpListener.onHttpFailure(-1, eMessage, bindObjs);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }

    }

    /**
     * 干线装车-查看车线
     *
     * @param operatorId
     * @param shopId
     * @param zdtday
     * @param httpListener
     */
    public void loadTrunkgetTrunkNo(String operatorId, String shopId, String zdtday,
                                    final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            // The shopId argument is sent as "pickupstoreId", and zdtday is forwarded exactly as
            // given.
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", shopId));
            nameValuePairs.add(new BasicNameValuePair("zdtday", zdtday));
            httpUtils.httpPost(site_url + "taskScheduling/p/queryTaskSchedulingListForMob.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                // The TypeToken makes Gson fill the wrapper's list with
                                // TMSTruckNoBean objects.
                                TMSJsonResult<TMSTruckNoBean> jsonResult = gson.fromJson(json,
                                        new TypeToken<TMSJsonResult<TMSTruckNoBean>>() {
                                        }.getType());
                                String eSubrc = jsonResult.geteSubrc();
                                if ("S".equals(eSubrc)) {
                                    // This response uses the getList accessor, not getLIST as in
                                    // the departure and loading lists.
                                    List<TMSTruckNoBean> list = jsonResult.getList();
                                    // No rows under "S" counts as a failure carrying the server
                                    // message.
                                    if (null == list || list.size() == 0) {
                                        httpListener.onHttpFailure(-1, jsonResult.geteMessage(), bindObjs);
                                    } else {
                                        // Only the list is passed on success.
                                        httpListener.onHttpSuccess(list);
                                    }
                                } else if ("E".equals(eSubrc)) {
                                    httpListener.onHttpFailure(-1, jsonResult.geteMessage(), bindObjs);

                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }

                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 干线装车-选择车线并启动扫描
     *
     * @param operatorid
     * @param pickupstoreId
     * @param zdtseq
     * @param zvehtab
     * @param zdtday
     * @param httpListener
     */
    public void loadTrunkGetShpmnt(String operatorid, String pickupstoreId, String zdtseq, String zvehtab,
                                   String zdtday, final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            // This key is the lowercase "operatorid", unlike the "operatorId" used by the other
            // methods; the server receives it exactly as spelled.
            nameValuePairs.add(new BasicNameValuePair("operatorid", operatorid));
            nameValuePairs.add(new BasicNameValuePair("zdtseq", zdtseq));
            nameValuePairs.add(new BasicNameValuePair("zvehtab", zvehtab));
            nameValuePairs.add(new BasicNameValuePair("zdtday", zdtday));
            // Posts the selected line's sequence, vehicle and day to create a shipment.
            httpUtils.httpPost(site_url + "taskScheduling/p/createShpmntForMob.action", nameValuePairs,
                    new IHttpListener() {

                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String eSubrc = jsonObject.getString("eSubrc");
                                // eMessage is read before branching, so a reply without it fails
                                // even when the status is "S".
                                String eMessage = jsonObject.getString("eMessage");
                                if ("S".equals(eSubrc)) {
                                    // On "S" the newly created shipment number is the only success
                                    // payload; if shpmntno is missing, getString throws and the
                                    // catch reports a parse error.
                                    String shpmntno = jsonObject.getString("shpmntno");
                                    httpListener.onHttpSuccess(shpmntno);
                                } else if ("E".equals(eSubrc)) {
                                    // The failure calls in this method pass no bind objects,
                                    // unlike the other methods in this class.
                                    httpListener.onHttpFailure(-1, eMessage);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常");
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常");
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 干线装车-查询组车包裹
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param httpListener
     */
    public void loadTrunkGetPkgs(String operatorId, String pickupstoreId, String shpmntno,
                                 final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            // Posts the shipment number to list the packages already grouped into it.
            httpUtils.httpPost(site_url + "smzc/d/queryLoadItemInfoList.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                // The body is parsed into the same TMSJsonResult wrapper as the
                                // scan reply, with TMSLoadTruckBean rows.
                                TMSJsonResult<TMSLoadTruckBean> jsonResult = gson.fromJson(json,
                                        new TypeToken<TMSJsonResult<TMSLoadTruckBean>>() {
                                        }.getType());
                                String eSubrc = jsonResult.geteSubrc();
                                if ("S".equals(eSubrc)) {
                                    // The rows are read through getLIST.
                                    List<TMSLoadTruckBean> list = jsonResult.getLIST();
                                    if (null == list || list.size() == 0) {
                                        // An empty list under "S" is reported as a failure with an
                                        // empty message, not the server's eMessage.
                                        httpListener.onHttpFailure(-1, "", bindObjs);
                                    } else {
                                        // The full row list is the only success argument.
                                        httpListener.onHttpSuccess(list);
                                    }
                                } else if ("E".equals(eSubrc)) {
                                    // On "E" the server message is reported with the original bind
                                    // objects.
                                    httpListener.onHttpFailure(-1, jsonResult.geteMessage(), bindObjs);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }

    }

    /**
     * 干线装车—扫描包裹
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param packageId
     * @param funcCode
     * @param httpListener
     */
    public void loadTrunkScanPkg(String operatorId, String pickupstoreId, String shpmntno, String packageId,
                                 String funcCode, final InterfaceHttpListener httpListener) {
        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("packageId", packageId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            nameValuePairs.add(new BasicNameValuePair("funcCode", funcCode));
            // Posts either a full package scan or a package-number prefix lookup; funcCode selects
            // which of the two reply handlings below applies.
            httpUtils.httpPost(site_url + "smzc/d/wlscScanPakageNo.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                // The reply has the same wrapper shape as the grouped-package
                                // list, so the same TypeToken is used.
                                Gson gson = new Gson();
                                TMSJsonResult<TMSLoadTruckBean> jsonResult = gson.fromJson(json,
                                        new TypeToken<TMSJsonResult<TMSLoadTruckBean>>() {
                                        }.getType());

                                String eSubrc = jsonResult.geteSubrc();
                                // alertMusic is read before branching, so both the list success
                                // and the "E" failure can carry it.
                                String alertMusic = jsonResult.getAlertMusic();
                                if ("S".equals(eSubrc)) {
                                    List<TMSLoadTruckBean> list = jsonResult.getLIST();
                                    // 扫描包裹号时
                                    if ("02".equals(funcCode)) {
                                        httpListener.onHttpSuccess(packageId, jsonResult.getMessage());
                                    } else {// 输入包裹号前几位查询列表时
                                        // A prefix lookup that matches nothing is a failure with
                                        // an empty message.
                                        if (null == list || list.size() == 0) {
                                            httpListener.onHttpFailure(-1, "", bindObjs);
                                        } else {
                                            // Matching rows are returned with the alert value as
                                            // the second argument.
                                            httpListener.onHttpSuccess(list, alertMusic);
                                        }
                                    }
                                } else if ("E".equals(eSubrc)) {
                                    // On "E" alertMusic replaces the bind objects as the extra
                                    // argument, as it does in pkgReceive.
                                    httpListener.onHttpFailure(-1, jsonResult.geteMessage(), alertMusic);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

    /**
     * 干线装车—提交
     *
     * @param operatorId
     * @param pickupstoreId
     * @param shpmntno
     * @param httpListener
     */
    public void loadTrunkSendShpmnt(String operatorId, String pickupstoreId, String shpmntno,
                                    final InterfaceHttpListener httpListener) {

        if (null != httpListener) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("operatorId", operatorId));
            nameValuePairs.add(new BasicNameValuePair("pickupstoreId", pickupstoreId));
            nameValuePairs.add(new BasicNameValuePair("shpmntno", shpmntno));
            // Posts the final submission for the loaded shipment.
            httpUtils.httpPost(site_url + "smzc/d/executeWlscSmzcSubmit.action", nameValuePairs,
                    new IHttpListener() {
                        @Override
                        public void onHttpFailure(int method, String error, Object... bindObjs) {
                            httpListener.onHttpFailure(method, error, bindObjs);
                        }

                        @Override
                        public void onHttpSuccess(String json, Object... bindObjs) {
                            if (TextUtils.isEmpty(json)) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // This endpoint reports its outcome with a boolean "result" field
                                // instead of eSubrc. getBoolean throws when the field is missing
                                // or cannot be read as a boolean, and the catch reports that as a
                                // parse error.
                                boolean result = jsonObject.getBoolean("result");
                                if (result) {
                                    // The message is read inside each branch, so a reply without
                                    // "message" also ends as a parse error.
                                    String msg = jsonObject.getString("message");
                                    // Success passes the server message with the original bind
                                    // objects.
                                    httpListener.onHttpSuccess(msg, bindObjs);
                                } else if (!result) {
                                    String msg = jsonObject.getString("message");
                                    // A false result reports the server message with the original
                                    // bind objects.
                                    httpListener.onHttpFailure(-1, msg, bindObjs);
                                } else {
                                    httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                                }
                            } catch (Exception e) {
                                httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
                            }
                        }

                        @Override
                        public void onHttpSuccess(HttpEntity httpEntity, Object... bindObjs) {
                        }
                    });
        }
    }

}
