/*
 * Uploads locally stored running records that the database reports as not yet submitted, one POST
 * per record, each time the service is started. onStart calls getRunningData, which hands each
 * record to upload. upload wraps the record's fields in an {"action":"upload","params":{...}} body
 * and queues it through RequestManager with this service as tag. The per-record listener marks the
 * record committed in the database only when the server reports error code 0, and onDestroy
 * cancels requests still queued under the tag.
 */
package com.dorlevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.RequestManager;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询未提交的运动数据，上传到服务器
 */
public class UploadRunningDataService extends Service {

	/**
	 * Binding is not supported; clients only start the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Every start command rescans the database, so a record whose upload is still in flight
		// from an earlier start can be queued again.
		getRunningData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests were added with this service as tag, so this drops those not yet answered and
		// their listeners are not called.
		RequestManager.cancelAll(this);
	}
	
	/**
	 * 上传未提交的运动数据
	 */
	public void getRunningData () {
		List<RunningModel> mList = RunningDB.getIsNotCommiteResult(1);
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				RunningModel rModel = mList.get(i);
				upload(rModel);
			}
		}else {
			// The service stops itself only when the query yields null; a non-null list, even an
			// empty one, leaves it running once the uploads are queued.
			stopSelf();
		}
	}
	
	
	/**
	 * 上传一条运动数据
		action: upload
		params:{
		account,
		starttime,
		duration,
		distance,
		maxspeed,
		calorie
	}
	 * @param rModel
	 */
	public void upload(RunningModel rModel){
		String url = Constant.EXERCISE_URL;
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("action", "upload");
			JSONObject params = new JSONObject();
			params.put("account", AppConfig.userUID+"");
			params.put("starttime", rModel.starttime);
			params.put("duration", rModel.duration);
			params.put("distance", rModel.distance);
			params.put("maxspeed", rModel.maxSpeed);
			params.put("calorie", rModel.calorie);
			jsonRequest.put("params", params);
			executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest, uploadResponseListener(rModel), errorListener()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request,this);
	}
	
	protected void doVolleyError() {
	}
	
	/**
	 * Picks a short toast by Volley error subclass, then calls doVolleyError, which does nothing
	 * here but can be overridden.
	 */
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
				doVolleyError();
			}
		};
	}
	
	/**
	 * 上传响应监听
	 * @param rModel
	 * @return
	 */
	private Response.Listener<JSONObject> uploadResponseListener(final RunningModel rModel){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// optInt yields 0 when the key is missing or not numeric, so a reply without an
				// error field is handled as success; codes other than 0 to -3 are ignored.
				int code = response.optInt("error");
				switch (code) {
				case 0://成功
					Log.d("debug",getString(R.string.uploadSuccess));
					// Only this branch writes to the database; the failure branches set the flag
					// on the in-memory object only, so the record stays pending and is sent again
					// on the next start.
					rModel.isCommiteCurrentRecords = 0;
					RunningDB.updateRunningData(rModel.ID, rModel, 1);
					break;
				case -1://参数错误
					rModel.isCommiteCurrentRecords = 1;
					ToastUtil.showShort(getString(R.string.inputErrorParam));
					break;
				case -2://账号不存在
					rModel.isCommiteCurrentRecords = 1;
					ToastUtil.showShort(getString(R.string.accountNotExist));
					break;
				case -3://数据库错误
					rModel.isCommiteCurrentRecords = 1;
					ToastUtil.showShort(getString(R.string.databaseError));
					break;
				}
			}
		};
	}

}
