/*
 * Drives a treadmill's running screen over Bluetooth. Notification frames arrive as local
 * broadcasts in mGattReceiver, are split into ints and routed by their first value through
 * judgeOrder, which sets the static treadMillState and posts each frame to mHandler for parsing
 * into the shared mRModel and display. Button handlers send fixed hex command strings through
 * RunningMainActivity.mainActivity, and most of them act only while treadMillState is 1. A stop
 * frame arms isSaveData, and the next parsed frame turns the readings into a record for the
 * selected mode. That record is either uploaded, with totals fetched and saved on success, or
 * summed with earlier totals and written to RunningDB directly. A 100 ms polling runnable, started
 * in onResume, keeps asking the device for data while fragments for each menu page swap in and out
 * of runningRunContentFaLat.
 */
package com.dorlevo.ui.other;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.ui.RunningMainActivity;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.Action;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.Arith;
import com.dorlevo.utils.ByteUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.CustomDialog;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.TextUtil;
import com.dorlevo.utils.ToastUtil;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tuner168.api.DataUtil;

import java.util.Timer;
import java.util.TimerTask;

import me.dreamheart.autoscalinglayout.ASRelativeLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@EActivity
@Fullscreen
public class RunningActivity extends BaseActivity {
	LogUtil logger = LogUtil.jLog();
	/**
	 * The generated subclass injects these views when setContentView runs, which is why onCreate
	 * can use runningDefBg right after that call.
	 */
	@ViewById
	TextView backRunningTxt, timeNumRunningTxt, distanceNumRunningTxt,calorieNumRunningTxt,showCenterRunningNumber,showCenterRunningMode,speedNumRunningTxt,inclineNumRunningTxt,hearRateRunningTxt,menuRunningTxt;
	@ViewById
	LinearLayout floatMenuRunningLat,showModeRunningLat;
	@ViewById
	Button staOrStpRunningBtn, showControlRunningBtn,goalFragRunningBtn,programFragRunningBtn,webFragRunningBtn,mp3FragRunningBtn,videoFragRunningBtn,scenceFragRunningBtn;
	@ViewById
	Button twoShrotCutsRunningBtn,fourShrotCutsRunningBtn,sixShrotCutsRunningBtn,eightShrotCutsRunningBtn,tenShrotCutsRunningBtn,tweShrotCutsRunningBtn,fourTeenShrotCutsRunningBtn,sixTeenShrotCutsRunningBtn,speedShortCutsRunningBtn,inclineShortCutsRunningBtn;
	@ViewById
	LinearLayout rightBtnShortCutsRunningLat,leftBtnShortCutsRunningLat;
	/**
	 * This holds the last speed shown in the centre pop, and a frame with a different value raises
	 * the pop again. It starts as "0.0" so that a first frame reporting zero speed in that same
	 * decimal form shows nothing.
	 */
	private String currentSpeed = "0.0";
	/**
	 * This holds the last incline shown in the centre pop, compared as the plain integer text of
	 * datas[6].
	 */
	private String currentIncline = "0";
	@ViewById
	RelativeLayout showCenterRunningNum;//速度 坡度显示的位置
	@ViewById
	ImageView timerDefaultFragImg;
	@ViewById
	FrameLayout runningRunContentFaLat;
	@ViewById
	ASRelativeLayout runningDefBg;
	/**
	 * mRunnable is the current self-rescheduling poll task, and askHandler, created in onCreate on
	 * the main thread, runs it. stopAskHandler removes whichever runnable is stored here at the
	 * time.
	 */
	private Runnable mRunnable = null;
	private Handler askHandler = null;
	/**
	 * A single model is reused for every frame: each parse overwrites its reading fields, and the
	 * totals fields are filled only when a record is saved.
	 */
	private RunningModel mRModel = null;
	/**
	 * 0 means the incline shortcut panel is open and 1 means the speed panel is open; the value
	 * picks which command family the number buttons send.
	 */
	private int flagSPOrInc = 0;
	/**
	 * These are press counters for the two shortcut buttons. A count of 1 opens the panel, and any
	 * other count closes it and resets to 0, so pressing the same shortcut twice toggles the
	 * panel.
	 */
	private int isInclineGone = 0;
	private int isSpeedGone = 0;
	/**
	 * This counts fault frames and is persisted under CUSTOM_DIALOG_IS_SHOWING. showErrorDialog
	 * reloads it and shows a dialog only when the stored value is exactly 1.
	 */
	private int showDialogFlag = 0;
	/**
	 * Loaded by getModeFromDB: showMode labels 0 as manual, 10010 as goal and 10011 as program
	 * mode.
	 */
	private int mWhichMode = 0;
	/**
	 * Within goal mode, 1 is time, 2 is distance, 3 is calorie and 4 is pulse, as labelled in
	 * showMode.
	 */
	private int mWhichGoalMode = 0;
	/**
	 * This is the text after the first "X" of the stored goal string. For pulse mode it has the
	 * form time Y pulse-mode Z pulse, for example "30Y2Z120".
	 */
	private String mTargetNum;
	private String mWhichOneProgram;
	private Timer mShowSpeedTimer = null;
	/**
	 * The value is -1 until a frame or press sets it, 0 when stopped, 1 when running and 2 during
	 * countdown. It is static, so the value outlives a single instance of the activity.
	 */
	public static int treadMillState = -1;
	private String controlStr;
	/**
	 * Set by stop frames in judgeOrder. The next parsed frame builds and stores a record, and both
	 * the upload branch and saveDataInDB clear it again.
	 */
	private boolean isSaveData = false;
	/**
	 * Set by a countdown frame, so that the first running frame afterwards shows the go image
	 * exactly once.
	 */
	private boolean isCountDown = false;
	private boolean isShowFloatMenu = false;
	private CustomDialog.Builder mCBuilder;
	private FragmentManager mFragmentManager;
	private DefaultSettingFragment dFragment;
	private GoalModeFragment gFragment;
	private ProgramModeFragment pFragment;
	private WebsiteFragment wFragment;
	private Mp3ListFragment mFragment;
	private VideoListFragment vFragment;
	private RunningScenceFragment rScenceFragment;
	private Bitmap mBitmap;
	/**
	 * Because it is created while the activity is constructed on the main thread, every message
	 * here is handled on the UI thread. what 1 parses a frame, 11–16 show fault dialogs, and 17
	 * hides the countdown image.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// arg1 is the frame length in bytes. Frames of 7 bytes or fewer are dropped
				// without touching the model or the display.
				if(msg.arg1>7){
					int[] datas = (int[]) msg.obj;
					// Parsing must come before updateUi, because updateUi only reads the model
					// fields that this call has just written.
					parseDataForBtNotify(datas);	
					updateUi(mRModel);
				}
				break;
			case 11:
				showErrorDialog(msg);
				break;
			case 12:
				showErrorDialog(msg);
				break;

			case 13:
				showErrorDialog(msg);
				break;

			case 14:
				showErrorDialog(msg);
				break;
			case 15:
				showErrorDialog(msg);
				break;
			case 16:
				showErrorDialog(msg);
				break;
			case 17:
				timerDefaultFragImg.setVisibility(View.GONE);
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running_start_running);
		// The decoded bitmap is kept in mBitmap so that onDestroy can recycle it.
		mBitmap = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), "default_running_bg.jpg");
		BitmapDrawable bd = new BitmapDrawable(getResources(), mBitmap);
		runningDefBg.setBackground(bd);
		// Publishing this instance lets RunningMainActivity reach the running screen through its
		// static field.
		RunningMainActivity.mRunningActivity = this;
		askHandler = new Handler();
		mRModel = new RunningModel();
		
		mFragmentManager = getFragmentManager();
		FragmentTransaction mFTransaction = mFragmentManager.beginTransaction();
		dFragment  = new DefaultSettingFragment();
		// The default page is placed without a back-stack entry, so it is the base that pages
		// opened by turnOnPage return to.
		mFTransaction.replace(R.id.runningRunContentFaLat, dFragment);
		mFTransaction.commit();
	}

	/**
	 * This builds the mode line from mWhichMode, mWhichGoalMode, mTargetNum and mWhichOneProgram,
	 * which getModeFromDB must have loaded first. An unlisted mode or pulse mode leaves the
	 * previous button text in place.
	 */
	private void showMode(boolean isShow) {
		if (isShow) {
			showModeRunningLat.setVisibility(View.VISIBLE);
			switch (mWhichMode) {
			case 0:
				showControlRunningBtn.setText(getString(R.string.manualMode));
				break;
			case 10010:
				switch (mWhichGoalMode) {
				case 1:
					showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
							+ getString(R.string.time) + ":" + mTargetNum + getString(R.string.minutes));
					break;
				case 2:
					showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
							+ getString(R.string.distance) + ":" + mTargetNum + getString(R.string.kilometre));
					break;
				case 3:
					showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
							+ getString(R.string.calorie) + ":" + mTargetNum + getString(R.string.goalModeCalorie));
					break;
				case 4:
					// For "30Y2Z120" this gives a target time of "30", pulse mode 2 and a pulse of
					// "120", so the label reads pulse 120, hrc2 and time 30 minutes.
					String targetTime = mTargetNum.substring(0, mTargetNum.indexOf("Y"));
					String pulseMode = mTargetNum.substring(mTargetNum.indexOf("Y")+1, mTargetNum.indexOf("Z"));
					String pulse = mTargetNum.substring(mTargetNum.indexOf("Z")+1, mTargetNum.length());
					int mode = Integer.parseInt(pulseMode);
					switch (mode) {
					case 1:
						showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
								+ getString(R.string.pulse) + ":" + pulse + "--"
								+ getString(R.string.pulse_mode) + ":" + getString(R.string.hrc1) + "--"
								+ getString(R.string.time) + ":" + targetTime + getString(R.string.minutes));
						break;
					case 2:
						showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
								+ getString(R.string.pulse) + ":" + pulse + "--"
								+ getString(R.string.pulse_mode) + ":" + getString(R.string.hrc2) + "--"
								+ getString(R.string.time) + ":" + targetTime + getString(R.string.minutes));
						break;
					case 3:
						showControlRunningBtn.setText(getString(R.string.goalMode) + "--"
								+ getString(R.string.pulse) + ":" + pulse + "--"
								+ getString(R.string.pulse_mode) + ":" + getString(R.string.hrc3) + "--"
								+ getString(R.string.time) + ":" + targetTime + getString(R.string.minutes));
						break;
					}
					break;
				}
				break;
			case 10011:
				showControlRunningBtn.setText(getString(R.string.programMode) + "--"
						+ getString(R.string.program) + mWhichOneProgram);
				break;
			}
		} else {
			showModeRunningLat.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts 3, 2 and 1 each show their own image, and 0 shows the go image and hides it 500 ms
	 * later through message 17. Any other number only makes the image visible with whatever
	 * background it already had.
	 */
	private void showStartPop(int num) {
		timerDefaultFragImg.setVisibility(View.VISIBLE);
		switch (num) {
		case 1:
			timerDefaultFragImg.setBackgroundResource(R.drawable.timer_one);
			break;
		case 2:
			timerDefaultFragImg.setBackgroundResource(R.drawable.timer_two);
			break;
		case 3:
			timerDefaultFragImg.setBackgroundResource(R.drawable.timer_three);
			break;
		case 0:
			timerDefaultFragImg.setBackgroundResource(R.drawable.timer_go);
			// The hide goes through mHandler as message 17 instead of touching the view here, so
			// all visibility changes for this image happen in one place.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = 17;
					mHandler.sendMessage(msg);
				}
			}, 500);

			break;
		}
	}

	/**
	 * This builds {"action":"upload","params":{...}} from the model and hands it to
	 * executeRequest, with uploadResponseListener handling the reply. A null model sends nothing.
	 */
	private void sendData2Sever(RunningModel rModel) {
		if (rModel != null) {
			try {
				String url = Constant.EXERCISE_URL;
				JSONObject jsonRequest = new JSONObject();

				jsonRequest.put("action", "upload");
				JSONObject params = new JSONObject();
				params.put("account", AppConfig.userUID+"");
				// date and starttime were cut from the stored start string at index 10/11, so
				// joining them with a space restores the "yyyy-MM-dd HH:mm:ss" form this pattern
				// expects.
				params.put("starttime", DateTimeUtils.getStrToLong(rModel.date + " " + rModel.starttime, "yyyy-MM-dd HH:mm:ss"));
				params.put("duration", rModel.duration);
				params.put("distance", rModel.distance);
				params.put("maxspeed", rModel.maxSpeed);
				params.put("calorie", rModel.calorie);
				jsonRequest.put("params", params);

				executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
						uploadResponseListener(), errorListener()));
			} catch (JSONException e) {
				logger.e(e);
			}
		} 
	}

	/**
	 * Three actions are registered, but mGattReceiver acts only on ACTION_NOTIFY_DATA.
	 */
	private IntentFilter makeFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Action.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Action.ACTION_READ_DATA);
		intentFilter.addAction(Action.ACTION_NOTIFY_DATA);
		return intentFilter;
	}

	/**
	 * The receiver is registered in onResume and unregistered in onPause and onDestroy, so frames
	 * are handled only while the screen is in front.
	 */
	private void regBroadcast() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mGattReceiver, makeFilter());
	}

	private void unregBroadcast() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattReceiver);
	}

	private void showNoticeDialog(String msg) {
		CustomDialog.Builder cBuilder = new CustomDialog.Builder(this);
		cBuilder.setTitle(getString(R.string.notice));
		cBuilder.setMessage(msg);
		cBuilder.setNegativeButton(TextUtil.getString(R.string.commonOK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		cBuilder.create().show();
	}

	/**
	 * optInt yields 0 when "error" is absent, so a reply without that key takes the success path.
	 * Codes outside -3..0 are ignored.
	 */
	private Response.Listener<JSONObject> uploadResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				int code = response.optInt("error");
				switch (code) {
				case -3:
					showNoticeDialog(getString(R.string.databaseError));
					break;
				case -2:
					showNoticeDialog(getString(R.string.accountNotExist));
					break;
				case -1:
					showNoticeDialog(getString(R.string.inputErrorParam));
					break;
				case 0:
					// A successful upload chains straight into the "sum" request, whose listener
					// is the point where the uploaded run is finally saved locally.
					getTotalRunningModelFromSever();
					break;
				}
			}
		};
	}

	/**
	 * This posts {"action":"sum","params":{"account":uid}} and hands the reply to
	 * totalResponseListener.
	 */
	private void getTotalRunningModelFromSever() {
		if (StringUtils.isNotEmpty(AppConfig.userUID+"")) {
			try {
				String url = Constant.EXERCISE_URL;
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("action", "sum");
				JSONObject params = new JSONObject();
				params.put("account", AppConfig.userUID);
				jsonRequest.put("params", params);
				logger.d(jsonRequest);
				executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest, totalResponseListener(),
						errorListener()));
			} catch (JSONException e) {
				logger.e(e);
			}
		} else {
			ToastUtil.showShort(TextUtil.getString(R.string.pleaseLogin));
		}
	}

	/**
	 * On code 0 with a non-empty "params", the totals parsed by Gson are copied into mRModel. The
	 * record is then saved with identity 1 and marked as not committed (0), unlike the local path,
	 * which marks it 1.
	 */
	private Response.Listener<JSONObject> totalResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				int code = response.optInt("error");
				String params = response.optString("params");
				switch (code) {
				case -3:
					showNoticeDialog(getString(R.string.databaseError));
					break;
				case -2:
					showNoticeDialog(getString(R.string.acountOrEmailAddressWrong));
					break;
				case -1:
					showNoticeDialog(getString(R.string.inputErrorParam));
					break;
				case 0:
					if (StringUtils.isNotEmpty(params)) {
						Gson gson = new Gson();
						RunningModel rModel = gson.fromJson(params, RunningModel.class);
						mRModel.total_duration = rModel.total_duration;
						mRModel.total_distance = rModel.total_distance;
						mRModel.total_calorie = rModel.total_calorie;
						mRModel.isCommiteCurrentRecords = 0;
						saveDataInDB(mRModel, 1);
					}
					break;
				}
			}

		};
	}

	private void updateUi(RunningModel rModel) {
		if (rModel != null) {
			setUiData(rModel);
		}
	}

	private void setUiData(RunningModel rModel) {
		// Values are shown as stored, with only unit suffixes added; heart rate has no suffix.
		inclineNumRunningTxt.setText(rModel.incline + "%");
		hearRateRunningTxt.setText(rModel.heartRate);
		timeNumRunningTxt.setText(rModel.duration + "m");
		speedNumRunningTxt.setText(rModel.maxSpeed + "km/h");
		distanceNumRunningTxt.setText(rModel.distance + "km");
		calorieNumRunningTxt.setText(rModel.calorie + "c");
	}

	
	@Click
	void goalFragRunningBtn(){
		turnOnPage(1);
		
	}
	@Click
	void programFragRunningBtn(){
		turnOnPage(2);
	}
	@Click
	void webFragRunningBtn(){
		turnOnPage(3);
	}
	@Click
	void mp3FragRunningBtn(){
		turnOnPage(4);
	}
	@Click
	void videoFragRunningBtn(){
		turnOnPage(5);
	}
	@Click
	void scenceFragRunningBtn(){
		turnOnPage(6);
	}
	
	/**
	 * Pages 1–6 map to the goal, program, website, mp3, video and scene fragments. While
	 * treadMillState is 1, goal and program are not replaced, but the transaction is still
	 * committed and the float menu still closes.
	 */
	public void turnOnPage(int number){
		FragmentTransaction mFTransaction = mFragmentManager.beginTransaction();
		switch(number){
		case 1:
			if (treadMillState != 1) {
				gFragment = new GoalModeFragment();
				mFTransaction.replace(R.id.runningRunContentFaLat, gFragment);
			}
			break;
		case 2:
			if (treadMillState != 1) {
				pFragment = new ProgramModeFragment();
				mFTransaction.replace(R.id.runningRunContentFaLat, pFragment);
			}
			break;
		case 3:
			wFragment = new WebsiteFragment();
			mFTransaction.replace(R.id.runningRunContentFaLat, wFragment);
			break;
		case 4:
			mFragment = new Mp3ListFragment();
			mFTransaction.replace(R.id.runningRunContentFaLat, mFragment);
			break;
		case 5:
			vFragment = new VideoListFragment();
			mFTransaction.replace(R.id.runningRunContentFaLat, vFragment);
			break;
		case 6:
			rScenceFragment = new RunningScenceFragment();
			mFTransaction.replace(R.id.runningRunContentFaLat, rScenceFragment);
			break;
		
		}
		// Each page opened here gets a back-stack entry, so the system back key returns to the
		// content shown before.
		mFTransaction.addToBackStack(null);
		mFTransaction.commit();
		floatMenuRunningLat.setVisibility(View.GONE);
		isShowFloatMenu = false;
	}
	
	/**
	 * Any earlier poll task is removed first, so repeated onResume calls leave one loop running
	 * instead of stacking several.
	 */
	private void askBTForResultData() {
		stopAskHandler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// The runnable schedules its next run before sending, so polling continues every
				// 100 ms even while mainActivity is null.
				askHandler.postDelayed(this, 100L);
				if (RunningMainActivity.mainActivity != null) {
					controlStr = "242a616b2a2a2a2a0d0a";
					RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				}
			}
		};
		askHandler.postDelayed(mRunnable, 100L);
	}

	/**
	 * 点击坡度的快捷键
	 * */
	@Click
	void inclineShortCutsRunningBtn() {
		// Opening the incline panel resets the speed counter. For example, speed pressed once
		// (count 1) and then incline pressed gives isSpeedGone 0 and isInclineGone 1, so the
		// incline panel opens.
		flagSPOrInc = 0;
		isSpeedGone = 0;
		isInclineGone++;
		showOrDissShortCutsLat(true);
	}

	/**
	 * The labels are reset on every call. With flag false both halves of the panel close
	 * regardless of the counters.
	 */
	private void showOrDissShortCutsLat(boolean flag) {
		twoShrotCutsRunningBtn.setText(getString(R.string.shortCutsTwo));
		fourShrotCutsRunningBtn.setText(getString(R.string.shortCutsFour));
		sixShrotCutsRunningBtn.setText(getString(R.string.shortCutsSix));
		eightShrotCutsRunningBtn.setText(getString(R.string.shortCutsEight));
		tenShrotCutsRunningBtn.setText(getString(R.string.shortCutsTen));
		tweShrotCutsRunningBtn.setText(getString(R.string.shortCutsTwe));
		fourTeenShrotCutsRunningBtn.setText(getString(R.string.shortCutsFourTeen));
		sixTeenShrotCutsRunningBtn.setText(getString(R.string.shortCutsSixTeen));
		if (flag) {
			if (0 == flagSPOrInc) {
				if (isInclineGone == 1) {
					// The incline panel hides the 14 and 16 buttons, and the speed branch below
					// shows them again.
					fourTeenShrotCutsRunningBtn.setVisibility(View.GONE);
					sixTeenShrotCutsRunningBtn.setVisibility(View.GONE);
					rightBtnShortCutsRunningLat.setVisibility(View.VISIBLE);
					leftBtnShortCutsRunningLat.setVisibility(View.VISIBLE);
				} else {
					// A second press gives a count of 2, which lands here, closes the panel and
					// restarts the count at 0.
					isInclineGone = 0;
					rightBtnShortCutsRunningLat.setVisibility(View.GONE);
					leftBtnShortCutsRunningLat.setVisibility(View.GONE);
				}
			} else {
				if (isSpeedGone == 1) {
					fourTeenShrotCutsRunningBtn.setVisibility(View.VISIBLE);
					sixTeenShrotCutsRunningBtn.setVisibility(View.VISIBLE);
					rightBtnShortCutsRunningLat.setVisibility(View.VISIBLE);
					leftBtnShortCutsRunningLat.setVisibility(View.VISIBLE);
				} else {
					isSpeedGone = 0;
					rightBtnShortCutsRunningLat.setVisibility(View.GONE);
					leftBtnShortCutsRunningLat.setVisibility(View.GONE);
				}
			}
		} else {
			rightBtnShortCutsRunningLat.setVisibility(View.GONE);
			leftBtnShortCutsRunningLat.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击速度的快捷键
	 * */
	@Click
	void speedShortCutsRunningBtn() {
		flagSPOrInc = 1;
		isInclineGone = 0;
		isSpeedGone++;
		showOrDissShortCutsLat(true);
	}
	/**
	 * Clearing both counters after a command means the next shortcut press opens its panel again
	 * at count 1.
	 */
	private void resetShortCutsLat(){
		isInclineGone = 0;
		isSpeedGone = 0;
	}
	/**
	 * 2速度、坡度
	 * */
	@Click
	void twoShrotCutsRunningBtn() {
		// Each number button follows the same pattern: act only while treadMillState is 1, send
		// the incline or speed command chosen by flagSPOrInc, then close the panel and reset the
		// counters. When the machine is not running, the press does nothing and the panel stays
		// open.
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a322a2a2a0d0a";
				} else {
					controlStr = "2459562a322a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 4速度、坡度
	 * */
	@Click
	void fourShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a342a2a2a0d0a";
				} else {
					controlStr = "2459562a342a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 6速度、坡度
	 * */
	@Click
	void sixShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a362a2a2a0d0a";
				} else {
					controlStr = "2459562a362a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 8速度、坡度
	 * */
	@Click
	void eightShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a382a2a2a0d0a";
				} else {
					controlStr = "2459562a382a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 10速度、坡度
	 * */
	@Click
	void tenShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a412a2a2a0d0a";
				} else {
					controlStr = "2459562a412a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 12速度、坡度
	 * */
	@Click
	void tweShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (0 == flagSPOrInc) {
					controlStr = "2459492a432a2a2a0d0a";
				} else {
					controlStr = "2459562a432a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 14速度
	 * */
	@Click
	void fourTeenShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				// Buttons 14 and 16 are hidden whenever the incline panel opens, so they are
				// normally pressed only with flagSPOrInc at 1.
				if (1 == flagSPOrInc) {
					controlStr = "2459562a452a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	/**
	 * 16速度
	 * */
	@Click
	void sixTeenShrotCutsRunningBtn() {
		if (mRModel != null) {
			if (1 == treadMillState) {
				if (1 == flagSPOrInc) {
					controlStr = "2459562a462a2a2a0d0a";
				}
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				showOrDissShortCutsLat(false);
				resetShortCutsLat();
			}
		}
	}

	@Click
	void menuRunningTxt() {
		// The default page always replaces the current content without a back-stack entry, and the
		// float menu's visibility then toggles.
		FragmentTransaction mFTransaction = mFragmentManager.beginTransaction();
		dFragment  = new DefaultSettingFragment();
		mFTransaction.replace(R.id.runningRunContentFaLat, dFragment);
		mFTransaction.commit();
		if (!isShowFloatMenu) {
			floatMenuRunningLat.setVisibility(View.VISIBLE);
			isShowFloatMenu = true;
		} else {
			floatMenuRunningLat.setVisibility(View.GONE);
			isShowFloatMenu = false;
		}
	}
	/**
	 * Only logs the position it receives.
	 */
	public static void selectPosition(int position){
		Log.d("debug", "position:"+position);
	}
	
	
	@Touch
	void staOrStpRunningBtn(MotionEvent event) {
		
		// Only ACTION_DOWN acts. From state 0 it sends the start command and from 1 the stop
		// command, and the state flips right away without waiting for a frame. In states -1 and 2
		// nothing is sent, but the mode line and button are still refreshed.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			switch (treadMillState) {
			case 0:
				controlStr = "2458532a2a2a2a2a0d0a";
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				AppConfig.isShowMode = true;
				treadMillState = 1;
				break;
			case 1:
				controlStr = "24594e2a2a2a2a2a0d0a";
				RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
				AppConfig.isShowMode = false;
				treadMillState = 0;
				break;
			}
			setGoalProgramMode(AppConfig.isShowMode);
			updateStartOrStopBtnBg(treadMillState);
		}
	}

	/**
	 * 坡度减
	 * */
	@Click
	void minusInclineRunningBtn() {
		// The four step buttons send a single fixed command each, and only while treadMillState is
		// 1; otherwise they do nothing.
		if (1 == treadMillState) {
			controlStr = "2459492a2d2a2a2a0d0a";
			RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
		}
	}

	/**
	 * 坡度加
	 * */
	@Click
	void plusInclineRunningBtn() {
		if (1 == treadMillState) {
			controlStr = "2459492a2b2a2a2a0d0a";
			RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
		}
	}

	/**
	 * 速度加
	 * */
	@Click
	void plusSpeedRunningBtn() {
		if (1 == treadMillState) {
			controlStr = "2459562a2b2a2a2a0d0a";
			RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
		}
	}

	/**
	 * 速度减
	 * */
	@Click
	void minusSpeedRunningBtn() {
		if (1 == treadMillState) {
			controlStr = "2459562a2d2a2a2a0d0a";
			RunningMainActivity.mainActivity.sendOrderDataForBT(controlStr);
		}
	}

	@Click
	void backRunningTxt() {
		// While scene videos download, the adapter's dialog stops them, saves their progress and exits.
		if (rScenceFragment != null && rScenceFragment.checkDownloadState()) {
			return;
		}
		AppManager.getAppManager().finishActivity();

	}

	private void showErrorDialog(Message msg) {
		// The counter is reloaded from preferences before the check. After two fault frames with
		// no reset the stored value is 2, so the second one produces no dialog.
		showDialogFlag = PreferenceUtils.getPrefInt(getApplicationContext(), Constant.CUSTOM_DIALOG_IS_SHOWING, 0);
		if (showDialogFlag == 1) {
			mCBuilder = new CustomDialog.Builder(this);
			mCBuilder.setTitle(getString(R.string.errorNotice));
			mCBuilder.setMessage(msg.obj.toString());
			// The dialog is built without buttons here.
			mCBuilder.create().show();
		}
	}

	/**
	 * Type 0 labels the value as speed and 1 as incline. The pop is then scheduled to hide after
	 * one second.
	 */
	private void showIncSpeedPop(int type, String value) {
		showCenterRunningNum.setVisibility(View.VISIBLE);
		switch (type) {
		case 0:
			showCenterRunningMode.setText(getString(R.string.speed));
			break;
		case 1:
			showCenterRunningMode.setText(getString(R.string.incline));
			break;
		}
		showCenterRunningNumber.setText(value);
		hideIncSpeedPop();

	}

	private void hideIncSpeedPop() {
		// The TimerTask's Handler is created inside this method, which runs on the main thread. As
		// a result the timer thread's message is handled there, and the view is hidden on the UI
		// thread.
		mShowSpeedTimer = new Timer();
		TimerTask task = new TimerTask() {
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						showCenterRunningNum.setVisibility(View.GONE);
						// Callers cancel the previous timer before scheduling a new one, so a
						// superseded task does not fire and clear a newer pop.
						if (mShowSpeedTimer != null) {
							mShowSpeedTimer.cancel();
							mShowSpeedTimer.purge();
							mShowSpeedTimer = null;
							handler.removeMessages(msg.what);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		mShowSpeedTimer.schedule(task, 1000L);
	}

	/**
	 * Reads datas by position: [1] speed in tenths, [2] minutes, [3] seconds, [4] and [5] calorie
	 * high and low parts, [6] incline, [7] heart rate, and [8] and [9] distance high and low
	 * parts. At least indices 0–9 must be present.
	 */
	private void parseDataForBtNotify(int[] datas) {

		// A raw speed of 65 becomes 6.5.
		String speed = String.valueOf(Arith.div(datas[1], 10d));
		
		mRModel.maxSpeed = speed;
		
		
		if (!speed.equals(currentSpeed)) {
			if (null != mShowSpeedTimer) {
				mShowSpeedTimer.cancel();
				mShowSpeedTimer.purge();
				mShowSpeedTimer = null;
			}
			currentSpeed = speed;
			showIncSpeedPop(0, currentSpeed);
		}

		String timeHM = String.valueOf(datas[2]);// time
		String timeS = String.valueOf(datas[3]);// time
		int mins = Integer.parseInt(timeHM);
		int sess = Integer.parseInt(timeS);
		// For example, 12 minutes and 5 seconds give 725 s, and 725/3600 rounded to three places
		// gives 0.201 h.
		double totalSecs = Arith.add(Arith.mul(mins, 60), sess);
		double totalHours = Arith.round(Arith.div(totalSecs, 3600), 3);
		if (timeHM.length() == 1) {
			timeHM = getString(R.string.commonNum) + timeHM;
		}
		if (timeS.length() == 1) {
			timeS = getString(R.string.commonNum) + timeS;
		}
		mRModel.duration = timeHM + ":" + timeS;
		String caloreHum = String.valueOf(datas[4]);
		if (!StringUtils.isNotEmpty(caloreHum)) {
			caloreHum = getString(R.string.commonNum);
		}
		String caloreDEUnit = String.valueOf(datas[5]);
		if (caloreDEUnit.length() == 1) {
			caloreDEUnit = getString(R.string.commonNum) + caloreDEUnit;
		}
		// The two calorie parts are joined as text, not added. Values 12 and 34 give "1234", which
		// is stored as 1234.
		mRModel.calorie = String.valueOf(Long.parseLong(caloreHum + caloreDEUnit));

		String incline = String.valueOf(datas[6]);
		mRModel.incline = incline;
		// Incline changes while the speed is zero update the model but raise no pop, and
		// currentIncline keeps its old value until the belt moves.
		if (!"0.0".equals(speed)) {
			if (!incline.equals(currentIncline)) {
				if (null != mShowSpeedTimer) {
					mShowSpeedTimer.cancel();
					mShowSpeedTimer.purge();
					mShowSpeedTimer = null;
				}
				currentIncline = incline;
				showIncSpeedPop(1, currentIncline);
			}
		}

		String hearRate = String.valueOf(datas[7]);
		mRModel.heartRate = hearRate;
		String distanceHum = String.valueOf(datas[8]);
		String distanceDEUnit = String.valueOf(datas[9]);
		if (distanceDEUnit.length() == 1) {
			distanceDEUnit = getString(R.string.commonNum) + distanceDEUnit;
		}
		// The parts are joined as text and read in hundredths of a kilometre. Values 3 and 45 give
		// "345", which is 3.45 km.
		String distance = distanceHum + distanceDEUnit;
		double distances = Arith.div(Double.parseDouble(distance), 100, 2);
		mRModel.distance = String.valueOf(distances);
		// The start time is stored by the countdown frame as "yyyy-MM-dd HH:mm:ss". The first 10
		// characters are the date and the rest, from index 11, is the time.
		String starTime = PreferenceUtils.getPrefString(getApplicationContext(), Constant.RUNNING_START_TIME, "");
		if (StringUtils.isNotEmpty(starTime)) {
			mRModel.date = starTime.substring(0,10);
			mRModel.starttime = starTime.substring(11,starTime.length());
		}
		if (isSaveData) {
			// The mode is reloaded from preferences so that the mode-specific rewriting below uses
			// the settings chosen for this run.
			getModeFromDB();
			mRModel.inserTime = DateTimeUtils.getLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
			String runTimeMin = mRModel.duration.substring(0,mRModel.duration.indexOf(":"));
			int runTimeMins = Integer.parseInt(runTimeMin);
			String runTimeSec = mRModel.duration.substring(mRModel.duration.indexOf(":")+1,mRModel.duration.length());
			int runTimeSecs = Integer.parseInt(runTimeSec);
			if(10010 == mWhichMode){
				switch (mWhichGoalMode) {
				case 1:
					// The stored duration becomes target minus reported time, with the target
					// taken as (target − 1) minutes plus 60 s. For a target of 30 and a report of
					// 12:30, that is 17:30. For a report of 12:05 it is 17:55, which rounds up to
					// "18:0" because remainders of 50 s or more become a whole minute. Seconds are
					// not zero-padded, so the result can look like "17:1".
					int goalTimeMin = (int) Arith.sub(Integer.parseInt(mTargetNum), 1);
					int goalTimeSec = 60;
					int timeMins = (int) Arith.sub(goalTimeMin, runTimeMins);
					int timeSec = (int) Arith.sub(goalTimeSec, runTimeSecs);
					if (timeSec >= 50) {
						timeMins = (int) Arith.add(timeMins, 1);
						timeSec = 0;
					}
					mRModel.duration = timeMins + ":" + timeSec;
					totalSecs = Arith.add(Arith.mul(timeMins, 60), timeSec);
					totalHours = Arith.round(Arith.div(totalSecs, 3600), 3);
					mRModel.averageSpeed = String.valueOf(Arith.round(Arith.div(distances, totalHours, 2), 2));
					break;
				// The stored distance becomes target minus reported distance. A target of 5 and a
				// report of 3.45 store about 1.55, and average speed is that difference over the
				// reported hours.
				case 2:
					double dis = Double.parseDouble(mRModel.distance);
					double ttDis = Double.parseDouble(mTargetNum);
					mRModel.distance = String.valueOf(Arith.sub(ttDis, dis));
					mRModel.averageSpeed = String.valueOf(Arith.round(Arith.div(Arith.sub(ttDis, dis), totalHours, 2), 2));
					break;
				case 3:
					// The calorie difference comes back as a decimal, and its text is cut at ".",
					// so 300 − 120 gives "180.0", which becomes "180".
					long ttCal = Long.parseLong(mTargetNum);
					long cal = Long.parseLong(mRModel.calorie);
					String calString = String.valueOf(Arith.sub(ttCal, cal));
					mRModel.calorie = calString.substring(0, calString.indexOf("."));
					mRModel.averageSpeed = String.valueOf(Arith.round(Arith.div(distances, totalHours, 2), 2));
					break;
				case 4:
					// Only the time before "Y" is kept, and it is then handled like case 1.
					// mTargetNum is overwritten with that time until getModeFromDB reloads it.
					mTargetNum = mTargetNum.substring(mTargetNum.indexOf("X")+1, mTargetNum.indexOf("Y"));
					int goalTimeMins = (int) Arith.sub(Integer.parseInt(mTargetNum), 1);
					int goalTimeSecs = 60;
					int timeMinss = (int) Arith.sub(goalTimeMins, runTimeMins);
					int timeSecs = (int) Arith.sub(goalTimeSecs, runTimeSecs);
					if (timeSecs >= 50) {
						timeMinss = (int) Arith.add(timeMinss, 1);
						timeSecs = 0;
					}
					mRModel.duration = timeMinss + ":" + timeSecs;
					totalSecs = Arith.add(Arith.mul(timeMinss, 60), timeSecs);
					totalHours = Arith.round(Arith.div(totalSecs, 3600), 3);
					mRModel.averageSpeed = String.valueOf(Arith.round(Arith.div(distances, totalHours, 2), 2));
					break;
				}
			}else if(10011 == mWhichMode){
				// Program mode uses a fixed 30-minute length, so a report of 12:30 becomes
				// "17:30".
				int timeMins = 29;
				int timeSecs = 60;
				timeMins = (int) Arith.sub(timeMins, runTimeMins);
				timeSecs = (int) Arith.sub(timeSecs, runTimeSecs);
				if (timeSecs >= 50) {
					timeMins = (int) Arith.add(timeMins, 1);
					timeSecs = 0;
				}
				mRModel.duration = timeMins + ":" + timeSecs;
				totalSecs = Arith.add(Arith.mul(timeMins, 60), timeSecs);
				totalHours = Arith.round(Arith.div(totalSecs, 3600), 3);
				mRModel.averageSpeed = String.valueOf(Arith.round(Arith.div(distances, totalHours, 2), 2));
			}else{
				// Average speed is computed only when both distance and time are positive, for
				// example 3.45 km over 0.201 h is about 17.16. Otherwise the commonNum string is
				// stored.
				if(distances>0&&totalHours>0){
					mRModel.averageSpeed = String.valueOf(Arith.div(distances, totalHours, 2));
					}else{
						mRModel.averageSpeed = getString(R.string.commonNum);
					}
			}
			// On the upload path nothing is saved locally here. The record is written only after
			// the upload succeeds and totals come back from the "sum" request; the flag is cleared
			// so that later frames do not upload the run again.
			if (AppConfig.isGPRS && StringUtils.isNotEmpty(AppConfig.userAccount)) {
				isSaveData = false;
				sendData2Sever(mRModel);
			} else {
				// Totals are summed from the previous local record. The record is then marked as
				// committed (1) and saved under identity 1 when an account is set, and under 0
				// otherwise.
				runningDataotalSum(mRModel);
				mRModel.isCommiteCurrentRecords = 1;
				if(StringUtils.isNotEmpty(AppConfig.userAccount)){
					saveDataInDB(mRModel, 1);
				}else{
					saveDataInDB(mRModel, 0);
				}
				
			}
		}

	}

	/**
	 * 总计运动信息
	 * */
	private RunningModel runningDataotalSum(RunningModel rModel) {
		if (rModel != null) {
			if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
				RunningModel rModel2 = RunningDB.getRunningModelByAccount(AppConfig.userUID, 1);
				if (rModel2 != null) {
					sumTotalData(rModel, rModel2);
				} else {
					sumTtData(rModel);
				}
			} else {
				RunningModel rModel3 = RunningDB.getRunningModelByAccount(0L, 0);
				if (rModel3 != null) {
					sumTotalData(rModel, rModel3);
				} else {
					sumTtData(rModel);
				}
			}
		}
		return rModel;
	}

	/**
	 * Calorie is cut to a whole number, distance is converted from km to metres (3.45 becomes
	 * 3450), and duration is kept as whole minutes, rounded up when the seconds are 50 or more
	 * ("17:55" becomes 18).
	 */
	private void sumTtData(RunningModel rModel) {
		String tCal = String.valueOf(Double.parseDouble(rModel.calorie));
		rModel.total_calorie = tCal.substring(0, tCal.indexOf("."));
		rModel.total_distance = String.valueOf(Arith.mul(Double.parseDouble(rModel.distance), 1000));
		long tMinDuration = Long.parseLong(rModel.duration.substring(0, rModel.duration.indexOf(":")));
		if (Long.parseLong(rModel.duration.substring(rModel.duration.indexOf(":") + 1, rModel.duration.length())) >= 50) {
			tMinDuration += 1;
		}
		rModel.total_duration = String.valueOf(tMinDuration);
	}

	/**
	 * Adds this run to the previous totals: calories cut to a whole number, distance in metres,
	 * and duration as minutes:seconds.
	 */
	private void sumTotalData(RunningModel rModel, RunningModel rModel2) {
		String tCal = String.valueOf(Arith.add(Double.parseDouble(rModel.calorie),
				Double.parseDouble(rModel2.total_calorie)));
		rModel.total_calorie = tCal.substring(0, tCal.indexOf("."));
		rModel.total_distance = String.valueOf(Arith.add(Arith.mul(Double.parseDouble(rModel.distance), 1000),
				Double.parseDouble(rModel2.total_distance)));
		String timeMin1 = rModel.duration.substring(0, rModel.duration.indexOf(":"));
		String timeSec1 = rModel.duration.substring(rModel.duration.indexOf(":") + 1, rModel.duration.length());
		String timeMin2;
		String timeSec2;
		// A previous total written by sumTtData holds only minutes, so its seconds are taken from
		// the commonDoubleZero string.
		if (rModel2.total_duration.contains(":")) {
			timeMin2 = rModel2.total_duration.substring(0, rModel2.total_duration.indexOf(":"));
			timeSec2 = rModel2.total_duration.substring(rModel2.total_duration.indexOf(":") + 1,
					rModel2.total_duration.length());
		} else {
			timeMin2 = rModel2.total_duration;
			timeSec2 = getString(R.string.commonDoubleZero);
		}
		long timeMin = (long) Arith.add(Long.parseLong(timeMin1), Long.parseLong(timeMin2));
		long timeSec = (long) Arith.add(Long.parseLong(timeSec1), Long.parseLong(timeSec2));
		// With both second fields below 60 the sum is at most 118, so this window covers every
		// carry. For example, 45 + 30 = 75 becomes one more minute and 15 s, while 118 becomes one
		// more minute and 58 s.
		if (timeSec < 119 && timeSec > 59) {
			if (timeSec == 60) {
				timeMin += 1;
				timeSec = 0;
			} else {
				if (timeSec == 118) {
					timeMin += 1;
					timeSec = 58;
				} else {
					timeMin += 1;
					timeSec = (long) Arith.sub(timeSec, 60);
				}
			}
		}
		rModel.total_duration = timeMin + ":" + timeSec;
	}

	/**
	 * Besides inserting the record, this clears the stored goal target and resets the mode to
	 * manual (0), so the next run starts in manual mode unless a mode is chosen again.
	 */
	private void saveDataInDB(RunningModel rModel,int identity){
		RunningDB.insertRunning(rModel,identity);
		PreferenceUtils.setPrefString(getApplicationContext(), Constant.GOAL_PROGRAM_MODE_TARGET_TIME, "");
		PreferenceUtils.setPrefInt(getApplicationContext(), Constant.GOAL_PROGRAM_MANUAL_MODE, 0);
		isSaveData = false;
	}
	
	/**
	 * Dispatches one frame by its first value. Every branch sets treadMillState (the countdown
	 * one to 2), which staOrStpRunningBtn and all the shortcut and plus/minus buttons read. A
	 * later frame always overrides the state set locally by a button press.
	 */
	private void judgeOrder(int[] datas,int length, int postFix) {
		switch (postFix) {
		// The first running frame after a countdown shows the go image once. The frame is then
		// forwarded for parsing.
		case 0x59:// 启动或整机开启
			if (isCountDown) {
				showStartPop(0);
				isCountDown = false;
			}
			if (1 != treadMillState) {
				treadMillState = 1;
			}
			AppConfig.isShowMode = true;
			updateStartOrStopBtnBg(treadMillState);
			sendData2Parse(datas,length);
			break;
		// Stops, hides the mode line and arms isSaveData, so that this same frame, parsed next, is
		// stored as the run's record.
		case 0x45:
			if (0 != treadMillState) {
				treadMillState = 0;
			}
			AppConfig.isShowMode = false;
			setGoalProgramMode(AppConfig.isShowMode);
			isSaveData = true;
			sendData2Parse(datas,length);
			break;
		// Arms the save like the case above, but leaves isShowMode and the button image unchanged.
		case 0x54:// 停止
			if (0 != treadMillState) {
				treadMillState = 0;
			}
			isSaveData = true;
			sendData2Parse(datas,length);
			break;

		// Stops and refreshes the button without arming a save.
		case 0x58:// 停止
			if (0 != treadMillState) {
				treadMillState = 0;
			}
			sendData2Parse(datas,length);
			AppConfig.isShowMode = false;
			updateStartOrStopBtnBg(treadMillState);
			break;
		case 0x46:// 故障
			// datas[1] picks the message. An unlisted code leaves what at 0, which mHandler
			// ignores, although the unchanged count is still written to preferences.
			Message msg = Message.obtain();
			switch (datas[1]) {
			case 1:// 上下位机通信差,下限报警长度
				showDialogFlag+=1;
				msg.what = 11;
				msg.obj = getString(R.string.commu_up_and_down_charged_poor);
				break;
			case 2:// 控制器坏电机
				showDialogFlag+=1;
				msg.what = 12;
				msg.obj = getString(R.string.bad_controller_or_motor);
				break;
			case 3:// 光电传感器
				showDialogFlag+=1;
				msg.what = 13;
				msg.obj = getString(R.string.photoelectric_sensors);
				break;
			case 4:// 升降坏
				showDialogFlag+=1;
				msg.what = 16;
				msg.obj = getString(R.string.lift_the_bad);
				break;
			case 5:// 电机过电流保护
				showDialogFlag+=1;
				msg.what = 14;
				msg.obj = getString(R.string.motor_over_current_protection);
				break;
			case 7:// 安全锁较差
				showDialogFlag+=1;
				msg.what = 15;
				msg.obj = getApplicationContext().getResources().getString(R.string.poor_safety_lock);
				break;
			default:
				break;
			}
			PreferenceUtils.setPrefInt(getApplicationContext(), Constant.CUSTOM_DIALOG_IS_SHOWING, showDialogFlag);
			mHandler.sendMessage(msg);
			if (0 != treadMillState) {
				treadMillState = 0;
			}
			break;
		case 0x51:
			if (2 != treadMillState) {
				treadMillState = 2;
			}
			isCountDown = true;
			// datas[1] is the countdown number passed to showStartPop. The start time stored here
			// is later split into date and time by parseDataForBtNotify.
			showStartPop(datas[1]);
			PreferenceUtils.setPrefString(getApplicationContext(), Constant.RUNNING_START_TIME, DateTimeUtils.getLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			break;
		}
	}

	/**
	 * Only states 0 and 1 change the image. -1 and 2 keep whatever image is already shown.
	 */
	private void updateStartOrStopBtnBg(int state) {
		switch (state) {
		case 0:
			staOrStpRunningBtn.setBackgroundResource(R.drawable.start);
			break;
		case 1:
			staOrStpRunningBtn.setBackgroundResource(R.drawable.stop);
			break;
		}
	}

	/**
	 * The frame is parsed on a later turn of the main loop, not inside the receiver call.
	 */
	private void sendData2Parse(int[] datas,int length) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = length;
		msg.obj = datas;
		mHandler.sendMessage(msg);
	}

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Action.ACTION_NOTIFY_DATA.equals(intent.getAction())) {
				byte[] data = intent.getByteArrayExtra(RunningMainActivity.EXTRA_DATA);
				// The hex text has its spaces removed before the checks below.
				String rxData = DataUtil.byteArrayToHex(data).replace(" ", "");

				// A frame is accepted only when its hex text contains both "09" and "0D0A" and has
				// 3 to 28 characters. A 30-character string is dropped.
				if (StringUtils.isNotEmpty(rxData)&&rxData.contains("09")&&rxData.contains("0D0A")&&rxData.length()>2&&rxData.length()<29) {

					String noti = ByteUtils.deletePostfix(rxData);// 去掉后面的0D0A（3）

					// Two hex characters make one byte, so this is the byte count that the what-1
					// handler requires to exceed 7.
					int length = noti.length()/2;
					int[] mDatas = ByteUtils.stringToInts(noti);// 剩余16进制数据（从09-第一个0D）

					int postFix = mDatas[0];
					judgeOrder(mDatas,length, postFix);
				}else if (StringUtils.isNotEmpty(rxData) && "00".equals(rxData)){
					ACache.get(RunningActivity.this).put(Constant.CONNECTED_BLUE_TOOTH, "");
				}
			

			}
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		regBroadcast();
		// Each resume replaces the polling runnable and rederives isShowMode from treadMillState,
		// so the mode line matches the machine after returning to the screen.
		askBTForResultData();
		if (1 == treadMillState) {
			AppConfig.isShowMode = true;
		} else {
			AppConfig.isShowMode = false;
		}
		setGoalProgramMode(AppConfig.isShowMode);
		updateStartOrStopBtnBg(treadMillState);
	}
	

	/**
	 * Modes must be reloaded before showMode reads them.
	 */
	private void setGoalProgramMode(boolean isShow){
		getModeFromDB();
		showMode(isShow);
	}
	
	/**
	 * The goal string has the form goalMode X target. For example, "2X5" gives distance goal 2
	 * with target "5". Without an "X", the previous goal values are kept.
	 */
	private void getModeFromDB(){
		String whichMode = PreferenceUtils.getPrefString(getApplicationContext(),Constant.GOAL_PROGRAM_MODE_TARGET_TIME, "");
		if(StringUtils.isNotEmpty(whichMode)&&whichMode.contains("X")){
			mWhichGoalMode = Integer.parseInt(whichMode.substring(0, whichMode.indexOf("X")));
			mTargetNum = whichMode.substring(whichMode.indexOf("X")+1,whichMode.length());
		}
		mWhichMode = PreferenceUtils.getPrefInt(getApplicationContext(),Constant.GOAL_PROGRAM_MANUAL_MODE,0);
		mWhichOneProgram = PreferenceUtils.getPrefString(getApplicationContext(),Constant.PROGRAM_MODE_ITEM_POSITION,"");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the receiver is removed here; the poll loop keeps running while the screen is
		// paused until onDestroy or the next askBTForResultData call.
		unregBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Polling stops before teardown, and the background bitmap is recycled only if it has not
		// been recycled already.
		stopAskHandler();
		unregBroadcast();
		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		AppManager.getAppManager().finishActivity(this);
		System.gc();
	}

	/**
	 * Removes only the runnable currently held in mRunnable. It is called from onDestroy and before
	 * each new polling runnable starts.
	 */
	private void stopAskHandler() {
		if (askHandler != null) {
			askHandler.removeCallbacks(mRunnable);
		}
	}
}
