/*
 * Home screen of the treadmill app: it shows a clock, the user's profile, the latest running
 * record, and the Wi‑Fi and Bluetooth state, and it opens the other screens. At startup it binds
 * BleService and passes mBleCallBack to it. Device events are then re-sent as local broadcasts,
 * and the device saved in ACache under CONNECTED_BLUE_TOOTH is reconnected when it is lost. The
 * global AppConfig.isBleConnected flag, which this class both sets and reads, decides whether
 * running, records, help and share open or a "connect the treadmill" dialog appears. Background
 * work (the clock runnable, the title-rotation thread and the avatar download) only sends messages
 * to mHandler, and mHandler changes the views on the main thread.
 */
package com.dorlevo.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.base.BaseApplication;
import com.dorlevo.db.RunningDB;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.model.RunningModel;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.other.EditUserInfoActivity;
import com.dorlevo.ui.other.FitnessRecordsActivity;
import com.dorlevo.ui.other.FitnessWebActivity;
import com.dorlevo.ui.other.HelpActivity;
import com.dorlevo.ui.other.InternetActivity;
import com.dorlevo.ui.other.RunningActivity;
import com.dorlevo.ui.other.SettingActivity;
import com.dorlevo.ui.other.ShareActivity;
import com.dorlevo.ui.widget.CircleImageView;
import com.dorlevo.ui.widget.MarqueeText;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.Action;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.AutoTextView;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.CustomDialog;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.TextUtil;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tuner168.api.DataUtil;
import com.tuner168.ble.BleCallBack;
import com.tuner168.ble.BleService;

import java.util.Calendar;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主视图
 */

@Fullscreen
@EActivity(R.layout.activity_running_main)
public class RunningMainActivity extends BaseActivity {
	/**
	 * Keys for the extras of the local broadcasts sent below: device MAC, payload, register flag;
	 * EXTRA_RSSI is declared alongside them.
	 */
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_DEVIE_MAC = "extra_devie_mac";
	public static final String EXTRA_DEVIE_NAME = "extra_devie_name";
	public static final String EXTRA_REG_FLAG = "extra_reg_flag";
	public static final String EXTRA_RSSI = "extra_rssi";

	public static String mDeviceAddress;
	public static String mDeviceName;
	/**
	 * Set to the running instance in initDate, so this activity can be reached statically.
	 */
	public static RunningMainActivity mainActivity = null;
	public static RunningActivity mRunningActivity = null;
	@ViewById
	LinearLayout runningMainLat;
	@ViewById
	RelativeLayout shareMainLat, connectTreadmillMainLat, settingMainLat,
			athleticRecordsInfoMainLat, helpMainLat, fitnessWebMainLat,
			internetMainLat, WIFIMainImg, blueToothMainLat;
	@ViewById
	TextView timeMainUInfoTxt, distanceMainUInfoTxt, speedMainUInfoTxt,
			ageMainUInfoTxt, heightMainUInfoTxt, weightMainUInfoTxt,
			sexMainUInfoTxt, monthYearMainTxt, weekMainTxt;
	@ViewById
	Button registerMainBtn, loginMainBtn;
	@ViewById
	CircleImageView uHeadMainUInfoImg;
	@ViewById
	MarqueeText wifiNameMainTxt,blueToothNameMainTxt;
	@ViewById
	ImageView WIFIMainImgs,blueToothMainLats;
	@ViewById
	AutoTextView runningTitleView;

	/**
	 * Shared logger used by the BLE callbacks and the network listener.
	 */
	LogUtil logger = LogUtil.jLog();

	/**
	 * Self-reposting clock task, kept so that onDestroy can remove it from mHandler.
	 */
	private Runnable mRunnable = null;

	@ViewById
	TextView timeMainTxt, userNameMainUInfoTxt;

	/**
	 * Static and shared: it is null until onServiceConnected runs and null again after
	 * onServiceDisconnected, so every caller checks it before use.
	 */
	public static BleService mLeService;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Last device read from the CONNECTED_BLUE_TOOTH cache entry, refreshed in onResume; it
	 * supplies the name shown by updateBTState and the target MAC for sendOrderDataForBT.
	 */
	private BluetoothModel mBluetoothModel;

	// 蓝牙连接
	private final BleCallBack mBleCallBack = new BleCallBack() {

		// mBleCallBack is handed to BleService when the binding completes. Notification data goes
		// out unchanged as ACTION_NOTIFY_DATA with the MAC and the raw bytes, so other screens
		// receive treadmill data through LocalBroadcastManager rather than through this callback.
		@Override
		public void onCharacteristicChanged(String mac, byte[] data) {
			logger.d("main   onCharacteristicChanged--------->" + mac
					+ "----------------" + DataUtil.byteArrayToHex(data));
			Intent intent = new Intent(Action.ACTION_NOTIFY_DATA);
			intent.putExtra(EXTRA_DEVIE_MAC, mac);
			intent.putExtra(EXTRA_DATA, data);
			LocalBroadcastManager.getInstance(RunningMainActivity.this).sendBroadcast(intent);
		}

		@Override
		public void onCharacteristicRead(String mac, byte[] data, int status) {
			logger.d("main   onCharacteristicRead--------->" + mac);
		}

		// On a connect timeout the device is not dropped: the service is told to auto-connect to
		// that MAC.
		@Override
		public void onConnectTimeout(String mac) {
			logger.d("main   onConnectTimeout--------->" + mac);

			mLeService.setAutoConnect(mac, true);
		}

		// Marks the global flag first so that updateBTState shows the connected icon, then asks
		// the service to poll RSSI with an interval argument of 3000.
		@Override
		public void onConnected(String mac) {
			logger.d("main   onConnected--------->" + mac);
			AppConfig.isBleConnected = true;
			updateBTState();

			// 启动定时读取rssi
			mLeService.startReadRssi(mac, 3000);
		}

		// Clears the flag, refreshes the UI, broadcasts ACTION_GATT_DISCONNECTED, then immediately
		// tries to reconnect if a cached device with a MAC exists and the service is still bound.
		@Override
		public void onDisconnected(String mac) {
			logger.d("main   onDisconnected--------->" + mac);
			AppConfig.isBleConnected = false;
			updateBTState();
			broadcastUpdate(Action.ACTION_GATT_DISCONNECTED, mac);
			
			BluetoothModel bModel = (BluetoothModel) ACache.get(RunningMainActivity.this)
					.getAsObject(Constant.CONNECTED_BLUE_TOOTH);
			if(bModel != null&&StringUtils.isNotEmpty(bModel.macAddress)&&mLeService!=null){
				repeatConnBle(bModel.macAddress);
			}
		}

		@Override
		public void onServicesDiscovered(String mac) {
			logger.d("main   onServicesDiscovered--------->" + mac);
		}

		@Override
		public void onServicesUndiscovered(String mac, int status) {
			logger.d("main   onServicesUndiscovered--------->" + mac
					+ ", status = " + status);

		}

		@Override
		public void onReadRemoteRssi(String mac, int rssi, int status) {

			logger.d("main   onReadRemoteRssi--------->" + mac);
		}

		// Register reads are broadcast as ACTION_READ_DATA only when status is 0; reads with any
		// other status are dropped without a broadcast or a log line.
		@Override
		public void onRegRead(String mac, String regData, int regFlag,
				int status) {

			if (status == 0) {
				Intent intent = new Intent(Action.ACTION_READ_DATA);
				intent.putExtra(EXTRA_DEVIE_MAC, mac);
				intent.putExtra(EXTRA_DATA, regData);
				intent.putExtra(EXTRA_REG_FLAG, regFlag);
				LocalBroadcastManager.getInstance(RunningMainActivity.this).sendBroadcast(intent);
				logger.d("main   onRegRead--------->" + mac + " - data:"
						+ regData);
			}
		}

	};

	/**
	 * Binding callbacks: getService hands mBleCallBack to the service, and initialize runs right
	 * after, before any connect or send can use it.
	 */
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mLeService = null;
		}

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mLeService = ((BleService.LocalBinder) service)
					.getService(mBleCallBack);

			mLeService.initialize();
		}
	};

	/**
	 * Main-thread dispatcher keyed by msg.what: 0 carries a formatted date-time string for the
	 * clock, 110 means the downloaded avatar file is ready to load, and 1001 advances the rotating
	 * title text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setDateTime2UI(msg.obj.toString());
				break;
			case 110:
				getUserInfoPhoto();
				break;
			case 1001:
				// The index is advanced before use and wraps at the array length. With three
				// entries the title shows index 1, then 2, then resets to 0, so entry 0 appears
				// only after each wrap.
				sCount++;
				String mName = null;
				String[] mArray = getResources().getStringArray(
						R.array.homeAutoText);
				if (sCount == mArray.length) {
					sCount = 0;
					mName = mArray[0];
					runningTitleView.setText(mName);
				} else {
					mName = mArray[sCount];
					runningTitleView.setText(mName);
				}
				break;
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * Static, so the title position is shared by all instances of this activity and carries over
	 * if it is recreated.
	 */
	private static int sCount = 0;

	/**
	 * Runs once the injected views exist, which the BLE setup (Wi‑Fi label), the clock and the
	 * avatar handler all depend on.
	 */
	@AfterViews
	void initDate() {
		mainActivity = this;
		runningTitleView.setText(getResources().getString(
				R.string.home_normal_title_text));
		initBle();
		getSysTime();
		getUserHeadImgFromServer();

		// Starts the title-rotation loop; it ends once isDestroyed() returns true.
		MyThread xt = new MyThread();
		new Thread(xt).start();
	}

	/**
	 * Loads the avatar saved on disk by the download thread and falls back to the default male
	 * picture when no file can be decoded.
	 */
	public void getUserInfoPhoto() {
		Bitmap mBitmap = BitmapFactory.decodeFile(FileUtil.PHOTO_FILE_PATH
				+ FileUtil.PHOTO_FILENAME);
		if (mBitmap != null) {
			uHeadMainUInfoImg.setImageBitmap(mBitmap);
		} else {
			uHeadMainUInfoImg.setImageResource(R.drawable.default_user_male);
		}
	}

	/**
	 * Posts {"action":"get_avatar","params":{"email":account}} through executeRequest. When no
	 * account is set, no request is made and a login prompt toast is shown.
	 */
	private void getUserHeadImgFromServer() {
		if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
			try {
				String url = Constant.USER_URL; // 服务器地址
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("action", "get_avatar");

				JSONObject params = new JSONObject();
				params.put("email", AppConfig.userAccount);

				jsonRequest.put("params", params);
				logger.d(jsonRequest);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.POST, url, jsonRequest,
						getHeadImgResponseListener(), errorListener());
				executeRequest(jsonObjectRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(getString(R.string.pleaseLogin));
		}
	}

	/**
	 * Reads the "error" code: on 0 the "params" string is parsed into a UserModel, and its avatar
	 * is downloaded on a background thread that then sends message 110 so that the image is
	 * reloaded on the main thread. Codes -1, -2 and -3 show their own toasts, and any other code
	 * is ignored.
	 */
	private Response.Listener<JSONObject> getHeadImgResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				int code = response.optInt("error");
				switch (code) {
				case 0:
					String params = response.optString("params");
					if (StringUtils.isNotEmpty(params)) {
						Gson gson = new Gson();
						final UserModel uModel = gson.fromJson(params,
								UserModel.class);
						new Thread(new Runnable() {
							@Override  
							public void run() {
								String str = uModel.avatar;
								FileUtil.getToImgFile(str);
								Message message = new Message();
								message.what = 110;
								mHandler.sendMessage(message);
							}
						}).start();
					}
					break;
				case -1:
					ToastUtil.showShort(getString(R.string.incomingParamError));
					break;
				case -2:
					ToastUtil.showShort(getString(R.string.accountNotExist));
					break;
				case -3:
					ToastUtil
							.showShort(getString(R.string.databaseError));
					break;
				}
			}
		};
	}

	/**
	 * Sends an action carrying only the device MAC, used for the disconnect notice.
	 */
	private void broadcastUpdate(String action, String mac) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVIE_MAC, mac);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * When the device has no Bluetooth adapter the activity finishes before binding, so
	 * mBluetoothAdapter stays null and unBindService then skips unbinding a connection that was
	 * never made.
	 */
	private void initBle() {
		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		bindService(new Intent(this, BleService.class), conn, Context.BIND_AUTO_CREATE);
		setWifiStstus();
	}
	private void setWifiStstus(){
		if(StringUtils.isEmpty(getWifiName())){
			WIFIMainImgs.setBackgroundResource(R.drawable.home_page_wifi_normal);
			wifiNameMainTxt.setText("");
		}else{
			WIFIMainImgs.setBackgroundResource(R.drawable.home_page_wifi_pressed);
			wifiNameMainTxt.setText(getWifiName().trim());
		}
	}
	/**
	 * An empty string is returned when the network id is -1, meaning no Wi‑Fi network is joined.
	 * Otherwise the first and last characters of the SSID, which are its surrounding quotes, are
	 * removed, so "\"Home\"" becomes Home.
	 */
	public String getWifiName(){
		String ssid ="";
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		ssid = info.getSSID();
		if(info.getNetworkId() == -1)
           {
			ssid ="";
               //没有连接上无线网
           }else{
	        ssid = ssid.substring(1, ssid.length() - 1);
           }
		return ssid;
	}
	
	
	/**
	 * Needs mLeService to be non-null; both callers check this. A second connect is tried if the
	 * state is still disconnected or disconnecting, and the final flag counts a connecting state
	 * as connected, so the icon may turn on before the link is up.
	 */
	private void repeatConnBle(String mac){//repeat conn ble
		
		AppConfig.isBleConnected = mLeService.connect(mac, true);
		// connect failed,try to reconnect
		int state = mLeService.getConnectionState(mac);
		if (state == BluetoothProfile.STATE_DISCONNECTED || BluetoothProfile.STATE_DISCONNECTING == state) {
			mLeService.connect(mac, true);
			state = mLeService.getConnectionState(mac);
		}

		if (BluetoothProfile.STATE_CONNECTED == state || BluetoothProfile.STATE_CONNECTING == state) {
			AppConfig.isBleConnected = true;
		} else
			AppConfig.isBleConnected = false;
		updateBTState();
		
	}

	/**
	 * A logged-in user's record is looked up by UID with 1 as the second argument; without an
	 * account, 0L and 0 are passed.
	 */
	private RunningModel getRunningModel() {
		return StringUtils.isNotEmpty(AppConfig.userAccount) ? RunningDB
				.getRunningModelByAccount(AppConfig.userUID, 1)
				: RunningDB.getRunningModelByAccount(0L, 0);
	}

	@Click
	void connectTreadmillMainLat() {
		Intent intent = new Intent(this,
				ClassUtils.getAAClass(BluetoothScanActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The input follows the "yyyy/MM/dd HH:mm" pattern, so skipping its first 11 characters leaves
	 * HH:mm. Month and weekday come from a separate Calendar set to GMT+8, not from the string.
	 */
	private void setDateTime2UI(String mDateTime) {
		String mTime = mDateTime.substring(11, mDateTime.length());
		timeMainTxt.setText(mTime);// 时间

		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前日期
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));// 获取当前星期
		// Calendar.DAY_OF_WEEK counts Sunday as 1 up to Saturday as 7, so each number is mapped to
		// its localized short name.
		if ("1".equals(mWay)) {
			mWay = getResources().getString(R.string.sun);
		} else if ("2".equals(mWay)) {
			mWay = getResources().getString(R.string.mon);
		} else if ("3".equals(mWay)) {
			mWay = getResources().getString(R.string.tue);
		} else if ("4".equals(mWay)) {
			mWay = getResources().getString(R.string.wed);
		} else if ("5".equals(mWay)) {
			mWay = getResources().getString(R.string.thu);
		} else if ("6".equals(mWay)) {
			mWay = getResources().getString(R.string.fri);
		} else if ("7".equals(mWay)) {
			mWay = getResources().getString(R.string.sat);
		}

		// Only the month is zero-padded: March 7 gives "03/7", while December 7 gives "12/7".
		if (mMonth.length() == 2) {
			monthYearMainTxt.setText(mMonth + "/" + mDay);// 月份
		} else {
			monthYearMainTxt.setText("0" + mMonth + "/" + mDay);// 月份
		}
		weekMainTxt.setText(mWay);// 星期
	}

	/**
	 * First tick after 100, then the task reposts itself every 500, so the minute display changes
	 * within about half a second. The loop stops only when onDestroy removes mRunnable.
	 */
	private void getSysTime() {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(this, 500);

				String dateTime = DateTimeUtils.getLongToString(
						System.currentTimeMillis(), "yyyy/MM/dd HH:mm");

				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = dateTime;
				mHandler.sendMessage(msg);
			}
		};
		mHandler.postDelayed(mRunnable, 100);
	}
	
	/**
	 * Sleeps 3000 ms and then sends message 1001, until the activity is destroyed. An interrupt is
	 * only logged and the loop continues.
	 */
	public class MyThread implements Runnable { 
	    public void run() { 
	           while(!isDestroyed()){
	               try { 
	                   Thread.sleep(3000); //线程暂停3秒，单位毫秒 
	                   Message message = new Message();
		   				message.what = 1001;
		   				mHandler.sendMessage(message);
	               } catch (InterruptedException e) { 
	                       e.printStackTrace();
	               }
	           }       
	    } 
	} 
	
	// 监听返回--是否退出程序
	@Override
	public void onBackPressed() {
		// Back exits the whole application through BaseApplication instead of just closing this
		// screen.
		BaseApplication.baseApp.exitApp();
	}

	/**
	 * The avatar opens profile editing when logged in and the login screen otherwise.
	 */
	@Click
	void uHeadMainUInfoImg() {
		if (AppConfig.isLogined) {
			Intent intent = new Intent(this,
					ClassUtils.getAAClass(EditUserInfoActivity.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,
					ClassUtils.getAAClass(LoginActivity.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Click
	void loginMainBtn() {
		Intent intent = new Intent(this,
				ClassUtils.getAAClass(LoginActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Click
	void registerMainBtn() {
		Intent intent = new Intent(this,
				ClassUtils.getAAClass(RegisterActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Running, records, help and share all check AppConfig.isBleConnected and show the connect
	 * dialog instead of opening when it is false.
	 */
	@Click
	void runningMainLat() {
		if (AppConfig.isBleConnected) {
			Intent intent = new Intent(this,
					ClassUtils.getAAClass(RunningActivity.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showConnectTreadmillDialog();
		}
	}

	@Click
	void settingMainLat() {
		Intent intent = new Intent(this,
				ClassUtils.getAAClass(SettingActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Click
	void athleticRecordsInfoMainLat() {
		if (AppConfig.isBleConnected) {
			Intent intent = new Intent(this, FitnessRecordsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showConnectTreadmillDialog();
		}

	}

	@Click
	void internetMainLat() {
		
		Intent intent = new Intent();
		intent.setClass(this, ClassUtils.getAAClass(InternetActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Click
	void helpMainLat() {
		if (AppConfig.isBleConnected) {
			Intent intent = new Intent(this,
					ClassUtils.getAAClass(HelpActivity.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showConnectTreadmillDialog();
		}
	}

	@Click
	void fitnessWebMainLat() {
		Intent intent = new Intent();
		intent.setClass(this, ClassUtils.getAAClass(FitnessWebActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Click
	void shareMainLat() {
		if (AppConfig.isBleConnected) {
			Intent intent = new Intent(this, ClassUtils.getAAClass(ShareActivity.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showConnectTreadmillDialog();
		}
	}
	@UiThread
	void updateBTState() {	
		logger.d(AppConfig.isBleConnected);
		if (AppConfig.isBleConnected) {
			if(mBluetoothModel!=null&&StringUtils.isNotEmpty(mBluetoothModel.deviceName)){
				blueToothNameMainTxt.setText(mBluetoothModel.deviceName.trim());
				blueToothMainLats.setBackgroundResource(R.drawable.home_page_bluetooth_pressed);
			}
			else
				blueToothNameMainTxt.setText("--");
		} else {
			blueToothMainLats.setBackgroundResource(R.drawable.home_page_bluetooth_normal);
			blueToothNameMainTxt.setText("--");
		}
	}
	/**
	 * Does nothing until the service is bound and a cached device exists; the command string goes
	 * to that device's MAC.
	 */
	public void sendOrderDataForBT(final String data) {
		if (mLeService != null&&mBluetoothModel!=null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLeService.send(mBluetoothModel.macAddress,data);
				}
			});
		}
	}


	public void setUserData(UserModel uModel) {
		if (uModel != null) {
			if(uModel.nickname!=""&&!uModel.nickname.equals("")){
				userNameMainUInfoTxt.setText(uModel.nickname);
			}else{
				String userAccount = PreferenceUtils.getPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, "");
				userNameMainUInfoTxt.setText(userAccount);
			}
			ageMainUInfoTxt.setText(uModel.age + "");
			String height = uModel.height+"";
			// Keeps the text before the decimal point, so a height of 170.0 is shown as 170.
			height = height.substring(0, height.indexOf("."));
			heightMainUInfoTxt.setText(height + getString(R.string.foot));
			weightMainUInfoTxt.setText(uModel.weight + "");
			// Gender 0 shows female and 1 shows male; any other value leaves the previous text in
			// place.
			switch (uModel.gender) {
			case 0:
				sexMainUInfoTxt.setText(getString(R.string.userInfo_female));
				break;
			case 1:
				sexMainUInfoTxt.setText(getString(R.string.userInfo_male));
				break;
			}
		}
	}

	/**
	 * Tries a reconnect only when not already connected, a cached MAC exists and the service is
	 * bound. The cached model is reloaded after that attempt, and the final updateBTState call
	 * then shows its name. Logged-in users get their stored profile and avatar; guests see cleared
	 * fields and defaults.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		BluetoothModel bModel = (BluetoothModel) ACache.get(this)
				.getAsObject(Constant.CONNECTED_BLUE_TOOTH);
		if (!AppConfig.isBleConnected&&bModel != null
				&& StringUtils.isNotEmpty(bModel.macAddress)&&mLeService!=null) {
			repeatConnBle(bModel.macAddress);
		}
		
		mBluetoothModel = (BluetoothModel) ACache.get(this).getAsObject(
				Constant.CONNECTED_BLUE_TOOTH);
		if (AppConfig.isLogined) {
			loginMainBtn.setClickable(false);
			loginMainBtn.setBackgroundResource(R.drawable.home_setting_pressed);
			UserModel uModel = UserDB.getUserInfo(AppConfig.userAccount);
			setUserData(uModel);
			
			getUserInfoPhoto();
		} else {
			loginMainBtn.setClickable(true);
			loginMainBtn.setBackgroundResource(R.drawable.home_setting_normal);
			userNameMainUInfoTxt.setText(getString(R.string.guest));
			ageMainUInfoTxt.setText("");
			heightMainUInfoTxt.setText("");
			weightMainUInfoTxt.setText("");
			sexMainUInfoTxt.setText(getString(R.string.userInfo_male));
			uHeadMainUInfoImg.setImageResource(R.drawable.default_user_male);
		}
		updateBTState();
		setRunningData2Ui(getRunningModel());
	}

	private void setRunningData2Ui(RunningModel rModel) {
		if (rModel != null) {
			timeMainUInfoTxt.setText(rModel.duration);
			distanceMainUInfoTxt.setText(rModel.distance);
			speedMainUInfoTxt.setText(rModel.maxSpeed);
		} else {
			timeMainUInfoTxt.setText("");
			distanceMainUInfoTxt.setText("");
			speedMainUInfoTxt.setText("");
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

	}

	/**
	 * Unbinding and removing mRunnable stop the service binding and the clock loop, which would
	 * otherwise keep running after the screen is gone.
	 */
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		unBindService();
		if(mHandler!=null){
			mHandler.removeCallbacks(mRunnable);
		}	
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Besides unbinding, this overwrites the cached connected device with an empty string, so
	 * later onResume and onDisconnected calls find no MAC to reconnect to.
	 */
	public void unBindService() {
		if (conn != null && mBluetoothAdapter != null) {
			this.unbindService(conn);
			ACache.get(this).put(Constant.CONNECTED_BLUE_TOOTH, "");
		}
	}
	/**
	 * A single OK button that only dismisses the dialog; it does not open the scan screen.
	 */
	private void showConnectTreadmillDialog(){
		CustomDialog.Builder cBuilder = new CustomDialog.Builder(this);
		cBuilder.setTitle(TextUtil.getString(R.string.app_name));
		cBuilder.setMessage(TextUtil.getString(R.string.please_connect_the_treadmill));
		cBuilder.setNegativeButton(TextUtil.getString(R.string.commonOK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		cBuilder.create().show();
	}
}
