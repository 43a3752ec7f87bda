/*
 * Signs a user in against the USER_URL endpoint in two requests: a login call and, when it
 * succeeds, a follow-up that fetches the user's profile. The login handler stores the returned
 * email and id, a salted hash of the password and a logged-in flag in preferences, reloads the app
 * config, then sends the profile request. The profile handler scales weight and height, saves the
 * profile through UserDB and closes the screen. A loading dialog covers the first request and is
 * dismissed by the login handler. Touches outside the input fields hide the soft keyboard.
 */
package com.dorlevo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.UserDB;
import com.dorlevo.dialog.LoadingDialog;
import com.dorlevo.model.UserModel;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.AppSaveConfig;
import com.dorlevo.utils.Arith;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.TextUtil;
import com.dorlevo.utils.ToastUtil;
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

@EActivity(R.layout.activity_running_login)
@Fullscreen
public class LoginActivity extends BaseActivity {
	LogUtil logger = LogUtil.jLog();
	@ViewById
	ImageView backTopNaviImg;
	@ViewById
	EditText accountLoginEdt;
	@ViewById
	EditText passwordLoginEdt;
	@ViewById
	Button loginLoginBtn;
	@ViewById
	TextView forgetPwdLoginTxt;
	private LoadingDialog mLoadingDialog;
	private String mAccount;
	private String mPassword;
	private InputMethodManager inputMethodManager;

	/**
	 * Prefills the account field with the last email stored after a successful login.
	 */
	@AfterViews
	void initData() {
		forgetPwdLoginTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		String userAccount = PreferenceUtils.getPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, "");
		if (StringUtils.isNotEmpty(userAccount)) {
			accountLoginEdt.setText(userAccount);
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Click
	void backTopNaviImg() {
		AppManager.getAppManager().finishActivity(this);
	}

	@Click
	void loginLoginBtn() {
		// When already logged in, no request is sent; the screen just closes with a toast.
		if (!AppConfig.isLogined) {
			// The dialog is shown before validation, so the empty-field branch below has to
			// dismiss it itself.
			mLoadingDialog = new LoadingDialog(this, getString(R.string.logining));
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.show();
			mAccount = accountLoginEdt.getText().toString();
			mPassword = passwordLoginEdt.getText().toString();
			// Both the emptiness check and the hashes below use the cleaned password, not the raw
			// field text.
			mPassword = TextUtil.cleanPassword(mPassword);
			if (StringUtils.isNotEmpty(mAccount) && StringUtils.isNotEmpty(mPassword)) {
				try {
					String url = Constant.USER_URL;
					// The body sent is action "login" with params email, the MD5 of the password,
					// and simple "1".
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("action", "login");
					JSONObject params = new JSONObject();
					params.put("email", mAccount);
					params.put("password", StringUtils.md5(mPassword));
					params.put("simple", "1");
					jsonRequest.put("params", params);
					executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest, responseListener(), errorListener()));
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (JSONException e) {
					logger.e(e);
				}
			} else {
				ToastUtil.showShort(TextUtil.getString(R.string.accountOrPasswordNotNull));
				mLoadingDialog.dismiss();
			}
		} else {
			ToastUtil.showShort(TextUtil.getString(R.string.alreadyLogined));
			AppManager.getAppManager().finishActivity();
		}
	}

	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				int code = response.optInt("error");
				JSONObject params = response.optJSONObject("params");
				// Codes -4 to -1 each dismiss the dialog and show their own message; any other
				// nonzero code falls to default and leaves the dialog up.
				switch (code) {
				case -4:
					mLoadingDialog.dismiss();
					ToastUtil.showShort(getString(R.string.passError));
					break;
				case -3:
					mLoadingDialog.dismiss();
					ToastUtil.showShort(getString(R.string.databaseError));
					break;
				case -2:
					mLoadingDialog.dismiss();
					ToastUtil.showShort(getString(R.string.acountOrEmailAddressWrong));
					break;
				case -1:
					mLoadingDialog.dismiss();
					ToastUtil.showShort(getString(R.string.inputErrorParam));
					break;
				case 0:
					mLoadingDialog.dismiss();
					// Email and id are stored only when present, and the id must be numeric text
					// because it goes through Integer.parseInt.
					String email = params.optString("email");
					String id = params.optString("id");
					if (StringUtils.isNotEmpty(email)) {
						PreferenceUtils.setPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, email);
					}
					if (StringUtils.isNotEmpty(id)) {
						PreferenceUtils.setPrefInt(getApplicationContext(), Constant.PERFERENCE_USER_ID, Integer.parseInt(id));
					}
					// Stores the salted hash of the cleaned password, not the MD5 that was sent to
					// the server.
					PreferenceUtils.setPrefString(getApplicationContext(), Constant.PREFERENCE_USER_PASS, StringUtils.saltedHash(mPassword));
					PreferenceUtils.setPrefInt(getApplicationContext(), Constant.PREFERENCE_USER_LONGIN, 1);
					// Runs after the preference writes above and before getUserInfoFromServer,
					// which sends nothing unless AppConfig.userAccount is non-empty.
					AppSaveConfig.readAppConfig(getApplicationContext());
					// =====保存用户信息=====
					getUserInfoFromServer();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 用户信息
	 */
	private void getUserInfoFromServer() {
		// With an empty account, no request is made and the screen stays open.
		if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
			try {
				String url = Constant.USER_URL;
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("action", "get_characters");
				JSONObject params = new JSONObject();
				params.put("email", AppConfig.userAccount);
				jsonRequest.put("params", params);
				executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest, getUInfoResponseListener(), errorListener()));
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
				int code = response.optInt("error");
				switch (code) {
				case -3:
					ToastUtil.showShort(getString(R.string.databaseError));
					break;
				case -2:
					ToastUtil.showShort(getString(R.string.accountNotExist));
					break;
				case -1:
					ToastUtil.showShort(getString(R.string.incomingParamError));
					break;
				case 0:
					// params is read as a raw string and parsed with Gson into a UserModel.
					String params = response.optString("params");
					Gson gson = new Gson();
					if (StringUtils.isNotEmpty(params)) {
						UserModel umModel = gson.fromJson(params, UserModel.class);
						// Weight and height are divided by 1000 and rounded to three places, so
						// 70500 becomes 70.5.
						umModel.weight = Arith.round(Arith.div(umModel.weight, 1000d), 3);
						umModel.height = Arith.round(Arith.div(umModel.height, 1000d), 3);
						UserDB.saveUserInfo(umModel);
						// Only here, after the profile is saved, does a normal sign-in close the
						// screen.
						AppManager.getAppManager().finishActivity(LoginActivity.this);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Opens the password-recovery screen and closes this one.
	 */
	@Click
	void forgetPwdLoginTxt() {
		startActivity(new Intent(this, ClassUtils.getAAClass(RetrievePasswordActivity.class)));
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手指按住屏幕
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Focus may be absent, so the keyboard is hidden only when a focused view with a
			// window token exists; the event still goes to the superclass either way.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
