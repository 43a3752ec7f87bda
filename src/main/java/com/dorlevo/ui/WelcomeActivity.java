/*
 * Serves as the splash screen. It loads the saved settings and stores the screen metrics and
 * device ID in AppConfig, then opens RunningMainActivity after two seconds on a background thread.
 * Meanwhile it checks the network and warns about a missing or mobile connection. When a user ID
 * is set and the network is up, it starts UploadRunningDataService and fetches the user profile
 * with a Volley POST, then saves the profile to UserDB after scaling its weight and height.
 */
package com.dorlevo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.UserModel;
import com.dorlevo.service.UploadRunningDataService;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.AppSaveConfig;
import com.dorlevo.utils.Arith;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@Fullscreen
@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    LogUtil logger = LogUtil.jLog();

    /**
     * 视图主布局控件
     */
    @ViewById RelativeLayout launchMainLayout;
    @ViewById ImageView logoWelcomeImg;

    /**
     * Runs after the annotated views are injected.
     */
    @AfterViews
    void intiDate() {
        // Must run first so saved settings such as AppSaveConfig.isTrafficControl, checked below,
        // are loaded.
        AppSaveConfig.readAppConfig(getApplicationContext());
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        AppConfig.phoneWidth = metric.widthPixels; // 宽度（PX）
        AppConfig.phoneHeight = metric.heightPixels; // 高度（PX）
        AppConfig.phoneDensity = metric.density;
        AppConfig.phoneDPI = metric.densityDpi;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        AppConfig.deviceId = telephonyManager.getDeviceId(); //obtain device id with telephonyManager

        // Because enterHomePage is a background method, this returns at once and the network
        // checks go on; the profile response may arrive after this activity has finished.
        enterHomePage(2000);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active connected network, only a long toast is shown, and the upload service and
        // profile fetch are skipped.
        if (cm == null || cm.getActiveNetworkInfo() == null
                || cm.getActiveNetworkInfo().getState() != NetworkInfo.State.CONNECTED) {
            ToastUtil.showLong(getString(R.string.phoneNoNet));
        } else {
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo == null) {
                //未连接网络
                ToastUtil.showShort(getString(R.string.phoneNoNet));
            } else {
                if (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {// 非WIFI网络
                    // Any connected network other than Wi-Fi counts here as mobile data.
                    AppConfig.isGPRS = true;
                    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String IMSI = telManager.getSubscriberId();
                    // A subscriber ID with one of these three prefixes gets its own warning, in
                    // place of the traffic-control hint.
                    if (IMSI != null && (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))) {
                        ToastUtil.showLong(StringUtils.getStr(R.string.cmccNetCanNotToCL));
                    } else {
                        if (!AppSaveConfig.isTrafficControl) {
                            ToastUtil.showShort(StringUtils.getStr(R.string.noWifiOpneTrafficControl));
                        }
                    }
                }
                // A user ID of 0 means no user is set; the service and profile fetch run on Wi-Fi
                // as well as on mobile data.
                if (AppConfig.userUID != 0L) {
                    startService(new Intent(this, UploadRunningDataService.class));
                    getUserInfoFromServer();
                }
            }
        }
    }

    /**
     * 后台运行，启动主页
     */
    @Background
    void enterHomePage(long time) {
        try {
            // If the thread is interrupted, the home page is never opened and this activity stays
            // open.
            Thread.sleep(time);
            startActivity(new Intent(this, ClassUtils.getAAClass(RunningMainActivity.class)));
            finish();
        } catch (InterruptedException e) {
            logger.e(e);
        }
    }

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up by adding 0.5 before truncating: 75 px at density 1.5 gives 50 + 0.5,
		// which becomes 50.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}

    private void getUserInfoFromServer() {
        // With an empty account, nothing is sent and nothing is reported.
        if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
            String url = Constant.USER_URL;
            JSONObject jsonRequest;
            try {
                jsonRequest = new JSONObject();
                jsonRequest.put("action", "get_characters");
                JSONObject params = new JSONObject();
                params.put("email", AppConfig.userAccount);
                jsonRequest.put("params", params);
                // The body is {"action":"get_characters","params":{"email":account}}; failures go
                // to the error listener from BaseActivity.
                executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest, getUInfoResponseListener(),
                        errorListener()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Response.Listener<JSONObject> getUInfoResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logger.d(response);
                // optInt gives 0 when "error" is missing, so such a response is taken as success.
                int code = response.optInt("error");
                switch (code) {
                    case 0:
                        //获取成功
                        String params = response.optString("params");
                        Gson gson = new Gson();
                        // Empty params leave the stored profile unchanged.
                        if (StringUtils.isNotEmpty(params)) {
                            UserModel umModel = gson.fromJson(params, UserModel.class);
                            /**
                             * 因为服务器中对于体重等字段的值都是没有小数点的，所以需要进行除1000操作
                             */
                            umModel.weight = Arith.round(Arith.div(umModel.weight, 1000.0), 3);
                            umModel.height = Arith.round(Arith.div(umModel.height, 1000.0), 3);
                            UserDB.saveUserInfo(umModel);
                        }
                        break;
                    case -1:
                        //传递的参数有问题
                        ToastUtil.showShort(getString(R.string.incomingParamError));
                        break;
                    case -2:
                        //没有查询到相关的账户信息
                        ToastUtil.showShort(getString(R.string.accountNotExist));
                        // Codes other than 0, -1, -2 and -3 are ignored without any message.
                        break;
                    case -3:
                        //数据库处理出现异常
                        ToastUtil.showShort(getString(R.string.databaseError));
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes this activity from the AppManager stack.
        AppManager.getAppManager().finishActivity(this);
    }
}
