/*
 * Handles background report intents one at a time: device activation, submission of stored
 * behaviour points and ad conversion reports. onHandleIntent reads the action, builds a request
 * through ReportRequests and passes it to dispatchRequest with a message code, which blocks until
 * the request ends. Results return through the in-thread callbacks, which switch on that code: 110
 * for activation, 114 for points, and 115 to 118 for conversions. Points submission shares the
 * static isSubmitting flag in MicrospotStore, which is set before sending and cleared in each
 * outcome handler.
 */
package frame.analytics.service;

import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Tool;

import frame.analytics.LocalMicrospot;
import frame.analytics.MicrospotStore;
import frame.analytics.config.AppInfo;
import frame.analytics.config.ConversionIds;
import frame.analytics.http.ReportRequests;
import frame.net.ThreadManager;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;
import frame.util.LogUtil;
import frame.util.Prefs;

import java.util.Arrays;

import org.json.JSONObject;

public class MyBackService extends BaseService {

    private final String logTag = "MyBackService";

    /**
     * The class name becomes the IntentService worker thread name.
     */
    public MyBackService() {
        super(MyBackService.class.getName());
        LogUtil.log(logTag, "is constructed");
    }

    @Override
    public void nullResultInThreadHC(int msgWhat) {
        // Only the points submission reacts to an empty result. It clears isSubmitting, then lets
        // the store handle the failure; other codes are ignored.
        switch (msgWhat) {
            case 114:
                LogUtil.log(logTag, "埋点记录提交失败");
                MicrospotStore.isSubmitting = false;
                MicrospotStore.handleSubmitFailure();
                break;
            default:
                break;
        }
    }

    @Override
    public void successInThreadHC(WsResult wsResult, int msgWhat) {
        // Analytics server replies report success as code 200, while conversion replies use ret 0.
        // optInt returns 0 for a missing key, so a conversion reply without ret counts as success.
        JSONObject json = wsResult.getJson();
        int code = json.optInt("code");
        switch (msgWhat) {
            case 110:
                if (code == 200) {
                    LogUtil.log(logTag, "激活记录提交成功");
                    // Set only on code 200; a failed reply leaves the flag unchanged.
                    Prefs.putBoolean("isSystemDeviceLogOK", true);
                } else {
                    LogUtil.log(logTag, "激活记录提交失败");
                }
                break;
            case 115:
                if (json.optInt("ret") == 0) {
                    // Activation is the only conversion whose success is stored; the other
                    // conversion codes only log.
                    Prefs.putBoolean("isOCPAActivateOK", true);
                    LogUtil.log(logTag, "OCPA激活转化上报成功");
                } else {
                    LogUtil.log(logTag, "OCPA激活转化上报失败：ret=" + json.optInt("ret"));
                }
                break;
            case 116:
                if (json.optInt("ret") == 0) {
                    LogUtil.log(logTag, "OCPA注册转化上报成功");
                } else {
                    LogUtil.log(logTag, "OCPA注册转化上报失败：ret=" + json.optInt("ret"));
                }
                break;
            case 117:
                if (json.optInt("ret") == 0) {
                    LogUtil.log(logTag, "OCPA下单转化上报成功");
                } else {
                    LogUtil.log(logTag, "OCPA下单转化上报失败：ret=" + json.optInt("ret"));
                }
                break;
            case 118:
                if (json.optInt("ret") == 0) {
                    LogUtil.log(logTag, "OCPA付费转化上报成功");
                } else {
                    LogUtil.log(logTag, "OCPA付费转化上报失败：ret=" + json.optInt("ret"));
                }
                break;
            case 114:
                // In both outcomes isSubmitting is reset before the store is called, so the store
                // sees no submission in progress.
                if (code == 200) {
                    LogUtil.log(logTag, "埋点记录提交成功");
                    MicrospotStore.isSubmitting = false;
                    MicrospotStore.clearSubmitted();
                    MicrospotStore.finishSubmit();
                } else {
                    LogUtil.log(logTag, "埋点记录提交失败");
                    MicrospotStore.isSubmitting = false;
                    MicrospotStore.handleSubmitFailure();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.log(logTag, "begin onHandleIntent");
        if(intent!=null) {

            // The action string selects one of three jobs. An unknown action or a null intent does
            // nothing beyond the log lines.
            if (TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.AppActivateData")) {
                // The IMEI is passed as is here; deviceLogRequest puts it into the JSON without
                // checking it.
                HttpRequest httpRequest = ReportRequests.deviceLogRequest(MyApplication.phoneInfo.imei);
                dispatchRequest(httpRequest, 110, "submitDeviceLog");
            }else if(TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.SubmitMicrospot")){
                User loggedUser = (User)intent.getSerializableExtra("loggedUser");
                // Defaults to true when the caller omits the extra.
                boolean isNewUser = intent.getBooleanExtra("isNewUser",true);
                LocalMicrospot localMicrospot = MicrospotStore.getLocalMicrospot();
                // Only a non-empty store is sent. isSubmitting is raised before dispatch and
                // lowered by the code 114 handlers once the request ends.
                if(localMicrospot!=null && localMicrospot.getCount()>0){
                    MicrospotStore.isSubmitting = true;
                    // The stored points are serialised into the request body together with the
                    // user fields.
                    HttpRequest httpRequest = ReportRequests.microspotRequest(loggedUser, isNewUser, localMicrospot.toJson());
                    dispatchRequest(httpRequest, 114, "submitMicrospot");
                }
                else
                {
                    LogUtil.log(logTag, "暂无埋点记录");
                }

            }
            else if(TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.OCPAConversion")){
                // The IMEI is required here because conversionRequest lower-cases and hashes it.
                if(!TextUtils.isEmpty(MyApplication.phoneInfo.imei)) {
                    HttpRequest httpRequest = null;
                    String conversionType = intent.getStringExtra("conversionType");
                    String price = intent.getStringExtra("price");
                    Double convValue =  null;
                    // A missing or unparsable price leaves convValue null, and conversionRequest
                    // then omits the value field. For example, "12.5" parses to 12.5 and is sent
                    // as 125000.
                    if(!TextUtils.isEmpty(price)) {
                        try {
                            convValue = Double.parseDouble(price);
                        } catch (NumberFormatException e) {
                        }
                    }
                    // Each test checks the fixed string for a product key, and the first hit
                    // selects that product's channel lists. Within that product the current
                    // channel decides the credentials. A channel found in none of the lists leaves
                    // httpRequest null, so nothing is sent.
                    if("if_iiqiv_jqhita".contains("company")) {
                        //官方版ocpa转化上报
                        if(Arrays.asList(ConversionIds.companyPrimaryIds).contains(AppInfo.channel)) {
                            String appId = "";
                            String advertiserId = "";
                            String signKey = "";
                            // The client IP is the value returned by Tool.getLocalIPAddress for
                            // this service.
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        } else if(Arrays.asList(ConversionIds.companySecondaryIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_1";
                            String advertiserId = "YOUR_ADVERTISER_ID_1";
                            String signKey = "YOUR_SIGN_KEY_1";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    } else if("if_iiqiv_jqhita".contains("skinPeeler")) {
                        // Primary channels are tested first, so a channel in both lists takes the
                        // primary set. Both groups of this product share an app id but differ in
                        // advertiser and sign key.
                        if(Arrays.asList(ConversionIds.skinPeelerPrimaryIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_2";
                            String advertiserId = "YOUR_ADVERTISER_ID_2";
                            String signKey = "YOUR_SIGN_KEY_2";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        } else if(Arrays.asList(ConversionIds.skinPeelerSecondaryIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_2";
                            String advertiserId = "YOUR_ADVERTISER_ID_3";
                            String signKey = "YOUR_SIGN_KEY_3";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    } else if("if_iiqiv_jqhita".contains("bjmeet_pretty")) {
                        // Same pattern: primary is checked first, and the two groups share an app
                        // id but differ in advertiser and sign key.
                        if(Arrays.asList(ConversionIds.bjmeetPrettyPrimaryIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_3";
                            String advertiserId = "YOUR_ADVERTISER_ID_4";
                            String signKey = "YOUR_SIGN_KEY_4";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        } else if(Arrays.asList(ConversionIds.bjmeetPrettySecondaryIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_3";
                            String advertiserId = "YOUR_ADVERTISER_ID_5";
                            String signKey = "YOUR_SIGN_KEY_5";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    } else if("if_iiqiv_jqhita".contains("yuanju_night")) {
                        // The remaining products have a single channel list each, so only one
                        // credential set applies to each.
                        if(Arrays.asList(ConversionIds.yuanjuNightIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_4";
                            String advertiserId = "YOUR_ADVERTISER_ID_6";
                            String signKey = "YOUR_SIGN_KEY_6";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    } else if("if_iiqiv_jqhita".contains("meimei_yulove")) {
                        if(Arrays.asList(ConversionIds.meimeiYuloveIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_5";
                            String advertiserId = "YOUR_ADVERTISER_ID_7";
                            String signKey = "YOUR_SIGN_KEY_7";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    } else if("if_iiqiv_jqhita".contains("lingai_gaybar")) {
                        if(Arrays.asList(ConversionIds.lingaiGaybarIds).contains(AppInfo.channel)) {
                            String appId = "YOUR_APP_ID_6";
                            String advertiserId = "YOUR_ADVERTISER_ID_8";
                            String signKey = "YOUR_SIGN_KEY_8";
                            httpRequest = ReportRequests.conversionRequest(appId, advertiserId,signKey, conversionType,
                                    MyApplication.phoneInfo.imei, Tool.getLocalIPAddress(MyBackService.this), convValue);
                        }
                    }

                    // The conversion type maps to the message code the result handler switches on.
                    // A type outside these four builds a request that is never sent. The checks
                    // are independent, but the four strings differ, so at most one fires.
                    if(httpRequest != null){
                        if(TextUtils.equals(conversionType, "MOBILEAPP_ACTIVITE")){ //激活转化上报
                            dispatchRequest(httpRequest, 115, "OCPADataReport");
                        }
                        if(TextUtils.equals(conversionType, "MOBILEAPP_REGISTER")){ //注册转化
                            dispatchRequest(httpRequest, 116, "OCPADataReport");
                        }
                        if(TextUtils.equals(conversionType, "MOBILEAPP_ADDTOCART")){ //下单转化
                            dispatchRequest(httpRequest, 117, "OCPADataReport");
                        }
                        if(TextUtils.equals(conversionType, "MOBILEAPP_COST")){ //付费转化
                            dispatchRequest(httpRequest, 118, "OCPADataReport");
                        }
                    }
                }
                else
                {
                    // Reached when no IMEI is known, so no conversion is reported.
                    LogUtil.log(logTag, "IMEI为空");
                }
            }

        }
        LogUtil.log(logTag,"end onHandleIntent");
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the thread bookkeeping registered through runThread is
        // released.
        super.onDestroy();
        ThreadManager.release(this);
        LogUtil.log(logTag, "onDestroy");
    }
}
