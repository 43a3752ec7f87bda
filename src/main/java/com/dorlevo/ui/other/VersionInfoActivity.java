/*
 * Shows the installed version code and name, and checks the server for an update when the update
 * row is clicked. showApkDownload posts {"action":"request","params":{}} to Constant.VERSION_URL
 * through executeRequest, and the result comes back later in responseListener. On error code 0,
 * the server's "ver" is compared with the installed versionCode. A newer version with a non-empty
 * url goes to UpdateManager.isUpdate; otherwise a latest-version toast is shown. Codes -1 and -2
 * show error toasts, and any other code shows nothing.
 */
package com.dorlevo.ui.other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;
import com.dorlevo.utils.UpdateManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_running_setting_version_info)
@Fullscreen
public class VersionInfoActivity extends BaseActivity {
	/**
	 * 日志
	 */
	LogUtil logger = LogUtil.jLog();

	@ViewById
	TextView versionCodeVerInfoTxt, softNameVerInfoTxt;

	@ViewById
	RelativeLayout aboutmeVerInfoTxt;
	@ViewById
	RelativeLayout updateVerInfoTxt;

	@ViewById
	ImageView backTopNaviImg;
	@AfterViews
	void loadView() {
		// The int is turned into a string so that setText(CharSequence) is used; setText(int)
		// would treat the code as a resource id.
		versionCodeVerInfoTxt.setText(AppConfig.getVersionCode() + "");
		softNameVerInfoTxt.setText(AppConfig.getVersionName());
	}

	@Click
	void backTopNaviImg() {
		AppManager.getAppManager().finishActivity(this);
	}

	@Click
	void updateVerInfoTxt() {
		showApkDownload();
	}

	@Click
	void aboutmeVerInfoTxt() {
		
	}

	/**
	 * 跟新版本升级信息
	 */
	private void showApkDownload() {
		try {
			// 请求网络上的最新的apk信息数据
			String url = Constant.VERSION_URL;
			JSONObject jsonRequest;

			jsonRequest = new JSONObject();
			// The body sent is {"action":"request","params":{}}, with an empty params object.
			jsonRequest.put("action", "request");
			JSONObject params = new JSONObject();
			jsonRequest.put("params", params);
			logger.d(jsonRequest);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, responseListener(), errorListener());
			// The call returns at once; the reply is handled in the listener built by
			// responseListener.
			executeRequest(jsObjRequest);
		} catch (JSONException e) {
			logger.e(e);
		}
	}

	// 版本信息请求响应监听
	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				// optInt gives 0 when "error" is missing, so a body without that key follows the
				// success branch.
				int code = response.optInt("error");
				JSONObject params = response.optJSONObject("params");
				switch (code) {
				case 0:
					// These fields are read from the "params" object of the response, not from its
					// top level.
					int verSionCode = params.optInt("ver");
					String url = params.optString("url");
					String description = params.optString("log");

					PackageInfo info;
					try {
						// 获取当前应用程序版本号
						info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
						// The installed versionCode is compared with the server's ver: for
						// example, server 12 and installed 10 lead to an update prompt.
						int oldCode = info.versionCode;
						// 请求应用程序版本号 请求应用程序安装包地址
						if (verSionCode != 0 && StringUtils.isNotEmpty(url)) {
							// 应用程序不是最新版本,进行版本提示是否下载
							if (oldCode < verSionCode) {
								// Reached only when the server version is higher and both ver and
								// url are set; a ver of 0 or an empty url skips the check without
								// any message.
								UpdateManager manager = new UpdateManager(VersionInfoActivity.this);
								// 检查软件更新
								int status = manager.isUpdate(url, oldCode, verSionCode, description);
								// 应用程序是最新版本，提示已经是最新版本
								if (status == 1) {
									// A status of 1 from isUpdate is treated as already up to
									// date.
									ToastUtil.showLong(getApplicationContext().getResources().getString(R.string.latest_version));
								}
							} else {
								// The server version is equal to or older than the installed one.
								ToastUtil.showShort(getString(R.string.latest_version));
							}

						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;
				// Codes -1 and -2 each show their own error toast; any other code shows nothing.
				case -1:
					ToastUtil.showShort(getString(R.string.inputErrorParam));
					break;
				case -2:
					ToastUtil.showShort(getString(R.string.acountOrEmailAddressWrong));
					break;
				}
			}
		};
	}

	/*
	 * 销毁类即finish()结束该类时调用,防止内存泄漏
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells AppManager to finish this activity however it closes, as the back icon does.
		AppManager.getAppManager().finishActivity(this);
	}
}
