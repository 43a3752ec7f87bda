/*
 * Ties each screen into AppManager's stack for its lifetime and into RequestManager's queue for
 * its network calls. onCreate registers the activity. onDestroy cancels every request that
 * executeRequest queued under this activity, then removes it from the stack. Subclasses pass
 * errorListener() to their requests. It turns each Volley error class into a short toast and then
 * calls doVolleyError.
 */
package com.dorlevo.base;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.RequestManager;
import com.dorlevo.utils.ToastUtil;

/**
 * 所有界面的基类：登记到AppManager，网络请求以界面为标记排队
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll(this);
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * The request is queued with this activity as its tag, which is what lets onDestroy cancel it.
	 */
	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	/**
	 * Empty hook, run after the error toast; subclasses override it to react to a failed request.
	 */
	protected void doVolleyError() {
	}

	// 错误处理
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
					ToastUtil.showShort(getString(R.string.volleyNetworkError));
				} else if (error instanceof ServerError) {
					ToastUtil.showShort(getString(R.string.volleyServerError));
				} else if (error instanceof AuthFailureError) {
					ToastUtil.showShort(getString(R.string.volleyAuthFailureError));
				} else if (error instanceof ParseError) {
					ToastUtil.showShort(getString(R.string.volleyParseError));
				} else if (error instanceof NoConnectionError) {
					ToastUtil.showShort(getString(R.string.volleyNoConnectionError));
				} else if (error instanceof TimeoutError) {
					ToastUtil.showShort(getString(R.string.volleyTimeoutError));
				} else {
					ToastUtil.showShort(getString(R.string.volleyUnknownError));
				}
				// Runs for every error class, after the toast has been shown.
				doVolleyError();
			}
		};
	}
}
