/*
 * Resets a forgotten password in two steps, shown as pages of a ViewFlipper. Sending a
 * verification code posts a "request" action with the typed email. On success the email echoed by
 * the server is kept in the static AppConfig.userAccount, the flipper slides to page 1 and
 * updateUi restyles the title bar. The OK button then posts "reset_password" with that stored
 * email, the typed code as token and the MD5 of the new password, and a zero error code opens the
 * login screen.
 */
package com.dorlevo.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_running_retrieve_password)
@Fullscreen
public class RetrievePasswordActivity extends BaseActivity {
    @ViewById
    ImageView backTopNaviImg;
    @ViewById
    Button okRePsdBtn, sendVerificationCodeRePsdBtn;
    @ViewById
    TextView resertRePsdTxt, passVerificationRePsdTxt;
    @ViewById
    ViewFlipper viewFlipperRePsd;
    @ViewById
    LinearLayout tittleBarRetrieveReLat;
    @ViewById
    EditText emailRePsdEdt, verificationCodeRePsdEdt, newPasswordRePsdEdt, confirmNewPasswordRePsdEdt;
    private LogUtil logger = LogUtil.jLog();
    /**
     * Read by updateUi to choose which title label is highlighted; requestListener sets it before
     * calling updateUi.
     */
    private boolean isVerificaiton = false;
    private InputMethodManager inputMethodManager;

    @AfterViews
    void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Click
    void backTopNaviImg() {
        AppManager.getAppManager().finishActivity(this);
    }


    /**
     * Checks the code first, then both password fields, then that they match; unlike registration
     * it applies no length rule. The email is not read from a field but from
     * AppConfig.userAccount, so the code request must have succeeded earlier for the right address
     * to be sent.
     */
    @Click
    void okRePsdBtn() {
        String verificaitonCode = verificationCodeRePsdEdt.getText().toString();
        String newPsd = newPasswordRePsdEdt.getText().toString();
        String reNewPsd = confirmNewPasswordRePsdEdt.getText().toString();
        if (StringUtils.isNotEmpty(verificaitonCode)) {
            if (StringUtils.isNotEmpty(newPsd) && StringUtils.isNotEmpty(reNewPsd)) {
                if (newPsd.equals(reNewPsd)) {
                    try {
                        String url = Constant.USER_URL;
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("action", "reset_password");
                        JSONObject params = new JSONObject();
                        params.put("email", AppConfig.userAccount);
                        params.put("token", verificaitonCode);
                        params.put("password", StringUtils.md5(newPsd));
                        jsonRequest.put("params", params);
                        executeRequest(new JsonObjectRequest(Method.POST, url, jsonRequest, responseListener(), errorListener()));
                        // The keyboard is hidden only after the request has been queued; a
                        // JSONException skips this step as well.
                        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (JSONException e) {
                        logger.e(e);
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.enterPasswordTwice));
                }
            } else {
                ToastUtil.showShort(getString(R.string.accountOrPasswordNotNull));
            }
        } else {
            ToastUtil.showShort(getString(R.string.activateCodeNotNull));
        }

    }

    @Click
    void sendVerificationCodeRePsdBtn() {
        // An empty email shows a toast and sends nothing.
        String email = emailRePsdEdt.getText().toString();
        if (StringUtils.isNotEmpty(email)) {
            try {
                String url = Constant.USER_URL;
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("action", "request");
                JSONObject params = new JSONObject();
                params.put("email", email);
                jsonRequest.put("params", params);
                logger.d(jsonRequest);
                executeRequest(new JsonObjectRequest(Method.POST, url, jsonRequest, requestListener(), errorListener()));
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (JSONException e) {
                logger.e(e);
            }
        } else {
            ToastUtil.showShort(getString(R.string.accountNotNull));
        }

    }

    @UiThread
    void updateUi() {
        if (isVerificaiton) {
            tittleBarRetrieveReLat.setBackgroundResource(R.drawable.retrieve_password_tittle_bar_normal);
            passVerificationRePsdTxt.setTextColor(getResources().getColor(R.color.white));
            resertRePsdTxt.setTextColor(getResources().getColor(R.color.cadetblue));
        } else {
            tittleBarRetrieveReLat.setBackgroundResource(R.drawable.retrieve_password_tittle_bar_pressed);
            passVerificationRePsdTxt.setTextColor(getResources().getColor(R.color.cadetblue));
            resertRePsdTxt.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Codes -1 to -4 only show a toast. Code 0 advances the page only when the reply echoes a
     * non-empty email; otherwise the page stays as it is.
     */
    private Response.Listener<JSONObject> requestListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logger.d(response);
                int code = response.optInt("error");
                JSONObject params = response.optJSONObject("params");
                switch (code) {
                    case -1:
                        ToastUtil.showShort(getString(R.string.inputErrorParam));
                        break;
                    case -2:
                        ToastUtil.showShort(getString(R.string.acountOrEmailAddressWrong));
                        break;
                    case -3:
                        ToastUtil.showShort(getString(R.string.SendActivationFailure));
                        break;
                    case -4:
                        ToastUtil.showShort(getString(R.string.databaseError));
                        break;
                    case 0:
                        if (StringUtils.isNotEmpty(params.optString("email"))) {
                            AppConfig.userAccount = params.optString("email");
                            // The animations are installed before setDisplayedChild so that the
                            // switch to page 1 uses them.
                            nextAnim();
                            viewFlipperRePsd.setDisplayedChild(1);
                            // Marks the title bar for the second page before updateUi redraws it.
                            isVerificaiton = false;
                            updateUi();
                        }
                        break;
                }
            }
        };
    }


    /**
     * Codes -1 to -5 map to toasts. Only code 0 leaves this screen: it opens login and calls
     * AppManager's no-argument finishActivity.
     */
    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logger.d(response);
                int code = response.optInt("error");
                switch (code) {
                    case -1:
                        ToastUtil.showShort(getString(R.string.inputErrorParam));
                        break;
                    case -2:
                        ToastUtil.showShort(getString(R.string.acountOrEmailAddressWrong));
                        break;
                    case -3:
                        ToastUtil.showShort(getString(R.string.activateError));
                        break;
                    case -4:
                        ToastUtil.showShort(getString(R.string.activateHasExpired));
                        break;
                    case -5:
                        ToastUtil.showShort(getString(R.string.databaseError));
                        break;
                    case 0:
                        startActivity(new Intent(RetrievePasswordActivity.this, ClassUtils.getAAClass(LoginActivity.class)));
                        AppManager.getAppManager().finishActivity();
                        break;
                }
            }
        };
    }

    /**
     * Sets the in and out animations that the flipper uses on its next page change.
     */
    private void nextAnim() {
        viewFlipperRePsd.setInAnimation(this, R.anim.rightin);
        viewFlipperRePsd.setOutAnimation(this, R.anim.leftleft);
    }

    /**
     * Touches that no view consumed hide the keyboard of the focused view, guarded against there
     * being no focus or no window token.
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
        // Mirrors the back button's AppManager call, so the manager drops this activity however it
        // is destroyed.
        AppManager.getAppManager().finishActivity(this);
    }
}
