/*
 * Registers a new account through two JSON POSTs to Constant.USER_URL, both queued with the
 * inherited executeRequest and sharing the inherited errorListener. Every edit of the account
 * field sends an "exists" query, and its reply only swaps the availability icon. The sign-up
 * button first validates the form locally in getLoginInfo, then sends a "register" request
 * carrying the MD5 of the password. A zero error code in the register reply stores the returned
 * id, the account, a salted hash of the password and a login flag in preferences, then opens a
 * dialog that leads either to login or to profile editing.
 */
package com.dorlevo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.model.LoginModel;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.other.EditUserInfoActivity;
import com.dorlevo.ui.other.PrivacyActivity;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.CustomDialog;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.TextUtil;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_running_register)
@Fullscreen
public class RegisterActivity extends BaseActivity {
    LogUtil logger = LogUtil


            .jLog();

    @ViewById
    ImageView backTopNaviImg, isAvailableRegisterImg;
    @ViewById
    TextView privacyPolicyLoginTxt, signUpRegisterTxt;
    @ViewById
    EditText accountRegisterEdt, passwordRegisterEdt, rePasswordRegisterEdt;
    @ViewById
    Button signUpRegiserBtn;

    /**
     * Overwritten by accountRegisterEdt on every text change and again by getLoginInfo on sign-up,
     * so they hold whatever the fields contained at the last of those calls.
     */
    private String mAccount, mPassword;
    /**
     * Fetched once in initData after the views are bound; onTouchEvent uses it to hide the
     * keyboard.
     */
    private InputMethodManager inputMethodManager;

    @AfterViews
    void initData() {
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // underline to the existing flags.
        signUpRegisterTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyLoginTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Click
    void backTopNaviImg() {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Runs after every text change, so typing "abc" queues three separate "exists" requests, and
     * the icon ends up showing whichever reply is handled last.
     */
    @AfterTextChange
    void accountRegisterEdt() {
        mAccount = accountRegisterEdt.getText().toString();
        if (StringUtils.isNotEmpty(mAccount)) {
            try {
                String url = Constant.USER_URL;
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("action", "exists");
                JSONObject params = new JSONObject();
                params.put("email", mAccount);
                jsonRequest.put("params", params);
                logger.d(jsonRequest);
                executeRequest(new JsonObjectRequest(Method.POST, url, jsonRequest, checkResponseListener(), errorListener()));
            } catch (JSONException e) {
                logger.e(e);
            }
        } else {
            // An empty field sends no request and marks the account as not available directly.
            isAvailableRegisterImg.setBackgroundResource(R.drawable.account_is_not_avaliable);
        }
    }

    @Click
    void signUpRegiserBtn() {
        // getLoginInfo has already shown its own toast when it returns null, so in that case
        // nothing is sent.
        try {
            LoginModel lm = getLoginInfo();
            if (lm != null) {
                String url = Constant.USER_URL;
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("action", "register");
                JSONObject params = new JSONObject();
                params.put("email", lm.ueser.account);
                // The server receives only the MD5 of the password, never the typed text; "simple"
                // is always sent as "0".
                params.put("password", StringUtils.md5(lm.ueser.password));
                params.put("simple", "0");
                jsonRequest.put("params", params);
                executeRequest(new JsonObjectRequest(Method.POST, url, jsonRequest, responseListener(lm), errorListener()));
            }
        } catch (JSONException e) {
            logger.e(e);
        }
    }

    /**
     * Captures lm so the success branch stores the account and password that were submitted, even
     * if the fields have been edited since.
     */
    private Response.Listener<JSONObject> responseListener(final LoginModel lm) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logger.d(response);
                // optInt yields 0 when "error" is missing, so such a reply takes the success
                // branch, which still requires action "register" and a non-empty id before
                // anything is stored.
                int code = response.optInt("error");
                String action = response.optString("action");
                if (StringUtils.isNotEmpty(action)) {
                    if (action.equals("register")) {
                        JSONObject params = response.optJSONObject("params");
                        switch (code) {
                            case -1:
                                ToastUtil.showShort(getString(R.string.pleaseRightEmail));
                                break;
                            case -2:
                                ToastUtil.showShort(getString(R.string.passFormatError));
                                break;
                            case -3:
                                ToastUtil.showShort(getString(R.string.emailHasBennRegs));
                                break;
                            case -4:
                                ToastUtil.showShort(getString(R.string.databaseError));
                                break;
                            case 0:
                                String id = params.optString("id");
                                if (StringUtils.isNotEmpty(id)) {
                                    PreferenceUtils.setPrefInt(getApplicationContext(), Constant.PERFERENCE_USER_ID, Integer.parseInt(params.optString("id")));
                                    // The account and a salted hash of the password go to
                                    // preferences, unlike the MD5 sent to the server; the login
                                    // flag is set to 0 here, while the exists check sets it to 1.
                                    PreferenceUtils.setPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, lm.ueser.account);
                                    PreferenceUtils.setPrefString(getApplicationContext(), Constant.PREFERENCE_USER_PASS, StringUtils.saltedHash(lm.ueser.password));
                                    PreferenceUtils.setPrefInt(getApplicationContext(), Constant.PREFERENCE_USER_LONGIN, 0);
                                    ToastUtil.showShort(getString(R.string.registerSuccess));
                                    showRegisterSuccessDialog();
                                }
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Codes -1 and -2 show the available icon. Code 0 means the email is already known: the
     * returned id is stored as the account with login flag 1, and the icon shows not available.
     * Any other code leaves the icon unchanged.
     */
    private Response.Listener<JSONObject> checkResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logger.d(response);
                int code = response.optInt("error");
                JSONObject params = response.optJSONObject("params");
                switch (code) {
                    case -1:
                        isAvailableRegisterImg.setBackgroundResource(R.drawable.account_is_avaliable);
                        break;
                    case -2:
                        isAvailableRegisterImg.setBackgroundResource(R.drawable.account_is_avaliable);
                        break;
                    case 0:
                        String account = params.optString("id");
                        if (StringUtils.isNotEmpty(account)) {
                            PreferenceUtils.setPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, account);
                            PreferenceUtils.setPrefInt(getApplicationContext(), Constant.PREFERENCE_USER_LONGIN, 1);
                        }
                        isAvailableRegisterImg.setBackgroundResource(R.drawable.account_is_not_avaliable);
                        break;
                }
            }
        };
    }

    /**
     * show result
     */
    private void showRegisterSuccessDialog() {
        CustomDialog.Builder cBuilder = new CustomDialog.Builder(this);
        cBuilder.setTitle(TextUtil.getString(R.string.app_name));
        cBuilder.setMessage(TextUtil.getString(R.string.registerSuccess));
        // Both buttons start the next screen and call finish before dismissing, so this form is
        // removed from the back stack whichever path is chosen.
        cBuilder.setNegativeButton(TextUtil.getString(R.string.USER_LOGIN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegisterActivity.this, ClassUtils.getAAClass(LoginActivity.class));
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        cBuilder.setPositiveButton(TextUtil.getString(R.string.USER_INFO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegisterActivity.this, ClassUtils.getAAClass(EditUserInfoActivity.class));
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        cBuilder.create().show();
    }

    @Click
    void privacyPolicyLoginTxt() {
        startActivity(new Intent(this, ClassUtils.getAAClass(PrivacyActivity.class)));
    }

    @Click
    void signUpRegisterTxt() {
        // Reads the static AppConfig.isLogined flag. If it is not set, the login screen opens and
        // AppManager's no-argument finishActivity runs; otherwise only a toast appears.
        if (!AppConfig.isLogined) {
            startActivity(new Intent(this, ClassUtils.getAAClass(LoginActivity.class)));
            AppManager.getAppManager().finishActivity();
        } else {
            // has Logined
            ToastUtil.showShort(getString(R.string.alreadyLogined));
        }
    }

    /**
     * Checks run in order: account, password, repeat, equality, then a length of at least 6. The
     * first check that fails shows a toast and leaves lm null. For example, "12345" typed in both
     * fields passes the equality check but fails the length check (5 < 6). An empty repeat reuses
     * the passwordNotNull message.
     */
    private LoginModel getLoginInfo() {
        LoginModel lm = null;
        UserModel um = new UserModel();
        mAccount = accountRegisterEdt.getText().toString();
        mPassword = passwordRegisterEdt.getText().toString();
        String rePassword = rePasswordRegisterEdt.getText().toString();
        if (StringUtils.isEmpty(mAccount)) {
            ToastUtil.showShort(getString(R.string.accountNotNull));
        } else {
            um.account = mAccount;
            if (StringUtils.isEmpty(mPassword)) {
                ToastUtil.showShort(getString(R.string.passwordNotNull));
            } else {
                if (StringUtils.isEmpty(rePassword)) {
                    ToastUtil.showShort(getString(R.string.passwordNotNull));
                } else {
                    if (!mPassword.equals(rePassword)) {
                        ToastUtil.showShort(getString(R.string.enterPasswordTwice));
                    } else {
                        if (mPassword.length() < 6) {
                            ToastUtil.showShort(getString(R.string.pleaseInputRightPassword));
                        } else {
                            um.password = mPassword;
                            lm = new LoginModel();
                            lm.ueser = um;
                        }
                    }
                }
            }
        }
        return lm;
    }


    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * hides the keyboard of the focused view. Both null checks cover the case where nothing has
     * focus or its window is gone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (getCurrentFocus() != null)
                if (getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the same AppManager call as the back button, so the manager drops this activity
        // however it is destroyed.
        AppManager.getAppManager().finishActivity(this);
    }
}
