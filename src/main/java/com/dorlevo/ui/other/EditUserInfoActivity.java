/*
 * Lets a logged-in user view and edit their profile (nickname, gender, age, height, weight) and
 * replace their avatar. Profile data comes from the local UserDB on start, and edits are sent to
 * the server as set_characters. On success it requests get_characters, converts grams and
 * millimetres back to kilograms and metres, saves the result to UserDB and shows it. The avatar
 * path runs from a gallery pick or camera shot, through the system crop activity and
 * FileUtil.sendPhoto, to a set_avatar post on a worker thread whose result code returns to the UI
 * through mHandler. setUserInfoPhoto redraws the avatar from the file at FileUtil.PHOTO_FILE_PATH
 * plus PHOTO_FILENAME.
 */
package com.dorlevo.ui.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.UserDB;
import com.dorlevo.dialog.LoadingDialog;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.R;
import com.dorlevo.ui.widget.RoundImageView;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.Arith;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.CustomDialog;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.HttpUtile;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.TextUtil;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息页
 * 
 * Class name EditUserInfoActivity.java
 *
 */
@EActivity(R.layout.activity_running_edit_user_infomation)
@Fullscreen
public class EditUserInfoActivity extends BaseActivity{
	/** log中输出的调试语句Tag **/
	LogUtil logger = LogUtil.jLog();
	/** 上传照片requestCode**/
	private final int REQUEST_CODE_UPLOADING = 1001;
	/** 照相requestCode**/
	private final int REQUEST_CODE_PHOTOGRAPH = 1002;
	/**裁切requestCode **/
	private final int REQUEST_CODE_ZOOMED = 1003;
	/**
	 * Created anew in setUserHeadImgToServer before the upload thread starts, and dismissed by
	 * mHandler when that thread reports its result code.
	 */
	private LoadingDialog 		 mLoadingDialog;
	@ViewById
	RoundImageView				 uHeadUInfoImg;
	@ViewById
	EditText					 userNameEditUInfoEdt;
	@ViewById
	EditText					 nickNameEditUInfoEdt;
	@ViewById
	EditText					 ageEditUInfoEdt;
	@ViewById
	EditText					 heightEditUInfoEdt;
	@ViewById
	EditText					 weightEditUInfoEdt;
	@ViewById
	Button						 editUserInfoUInfoBtn;
	@ViewById
	Button						 commitEditUInfoBtn;
	@ViewById
	LinearLayout                 headImgUInfoLat;
	@ViewById
	RadioGroup 				     genderGroupEditUInfo;
	@ViewById
	RadioButton                  maleEditUInfoRaBtn;
	@ViewById
	RadioButton                  femaleEditUInfoRaBtn;
	@ViewById
	Button                       takePhotoUInfoBtn;
	@ViewById
	Button                       selectlocalUInfoBtn;
	@ViewById
	Button                       cancleUInfoBtn;
	@ViewById
	ImageView					 backTopNaviImg;
	/**
	 * Shared working copy of the profile: getUserInfo writes the edited fields into it and
	 * commitEditUInfoBtn reads the request values from it, so the two must run in that order.
	 */
	private UserModel 			 mUModel = null;
	/**
	 * Toggled by editUserInfoUInfoBtn; while true the text fields are focusable and initDate skips
	 * overwriting them from UserDB.
	 */
	private boolean   			 isEdit  = false;
	private InputMethodManager   inputMethodManager;
	
	@AfterViews
	void initDate(){
		// Starts from an empty model so mUModel is non-null even when no account is set and the
		// UserDB lookup is skipped.
		mUModel = new UserModel();
		if(StringUtils.isNotEmpty(AppConfig.userAccount)){
			mUModel = UserDB.getUserInfo(AppConfig.userAccount);
			if(!isEdit) setUserInfoToUi(mUModel);
		}else{
			showNoticeDialog(getString(R.string.pleaseLogin));
		}
		//显示照片--从本地获取用户照片设置在用户头像
		setUserInfoPhoto();
		// The account stored in preferences fills the user name field, independent of the UserDB
		// lookup above.
		String userAccount = PreferenceUtils.getPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, "");
		userNameEditUInfoEdt.setText(userAccount);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * 设置用户照片到用户头像
	 */
	public void setUserInfoPhoto(){
		// decodeFile returns null when the file is missing or cannot be decoded, which selects the
		// default picture.
		Bitmap bm = BitmapFactory.decodeFile(FileUtil.PHOTO_FILE_PATH+FileUtil.PHOTO_FILENAME);
		if(bm == null)
			uHeadUInfoImg.setImageResource(R.drawable.default_user_male_rund_corn);
		else
			uHeadUInfoImg.setImageBitmap(bm);
	}
	
	/**
	 * 从服务器获取用户个人信息
	 */
	private void getUserInfoFromServer(){
		// Nothing is sent without a logged-in account; the body is
		// {"action":"get_characters","params":{"email":account}}.
		if(StringUtils.isNotEmpty(AppConfig.userAccount)){
			try {
				String url = Constant.USER_URL;
				JSONObject    jsonRequest = new JSONObject();
				jsonRequest.put("action", "get_characters");
				JSONObject    params = new JSONObject();
		        params.put("email", AppConfig.userAccount);
		        jsonRequest.put("params", params);
				executeRequest(new JsonObjectRequest(Request.Method.POST, url , jsonRequest,
						getUInfoResponseListener(), errorListener()));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * UserInfo返回回调（从服务器获取用户个人信息）
	 * @return
	 */
	private Response.Listener<JSONObject> getUInfoResponseListener() {
		Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				logger.d(response);
				// optInt yields 0 when "error" is absent, so such a response takes the success
				// branch; -1, -2 and -3 map to parameter, missing-account and database notices.
				int code = response.optInt("error");
				UserModel umModel = null;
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
					String params = response.optString("params");
					Gson gson = new Gson();
					if(StringUtils.isNotEmpty(params)){
						umModel = gson.fromJson(params, UserModel.class);
						//服务器返回的是g和mm为单位  需要换算成kg，m为单位的数字。
						umModel.weight = Arith.round(Arith.div(umModel.weight,1000),3);
						umModel.height = Arith.round(Arith.div(umModel.height,1000),3);
						// The converted model replaces the local copy before the fields are
						// refreshed, so a later initDate shows the same values.
						UserDB.saveUserInfo(umModel);
						setUserInfoToUi(umModel);
						AppManager.getAppManager().finishActivity();
					}
					break;
				default:
					break;
				}
			}
		};
		return userInfoListener;
	}
	/**
	 * 将用户个人信息写入UI
	 * @param umModel
	 */
	private void setUserInfoToUi(UserModel umModel){
		if(umModel!=null){
			nickNameEditUInfoEdt.setText(umModel.nickname);
			ageEditUInfoEdt.setText(umModel.age+"");
			heightEditUInfoEdt.setText(umModel.height+"");
			weightEditUInfoEdt.setText(umModel.weight+"");
		}
	}
	
	private void showNoticeDialog(String msg){
		CustomDialog.Builder cBuilder = new CustomDialog.Builder(this);
		cBuilder.setTitle(getString(R.string.notice));
		cBuilder.setMessage(msg);
		cBuilder.setNegativeButton(TextUtil.getString(R.string.commonOK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		cBuilder.create().show();
	}
	
	
	/**
	 * 上传用户头像到服务器
	 */
	private void setUserHeadImgToServer(final String value){
		// Only a logged-in account may upload; otherwise the account notice appears and no dialog
		// or thread is started. The email sent comes from preferences, not AppConfig.userAccount.
		if(StringUtils.isNotEmpty(AppConfig.userAccount)){
			try {
				final String url = Constant.USER_URL;
				String email = PreferenceUtils.getPrefString(getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, "");
				final JSONObject    jsonRequest = new JSONObject();
				jsonRequest.put("action", "set_avatar");
				JSONObject    params = new JSONObject();
		        params.put("email", email);
		        params.put("avatar", value);
		        jsonRequest.put("params", params);
		        // The loading dialog is created and shown before the thread starts so mHandler has
		        // a dialog to dismiss; touches outside it don't close it.
		        mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.updata_user_photo));
		        mLoadingDialog.setCanceledOnTouchOutside(false);
				mLoadingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The post runs on its own thread, and its outcome reaches the views only
						// through mHandler.
						HttpUtile    mHttpUtile  = new HttpUtile();
						JSONObject   mJsonObject = mHttpUtile.httpPostData(url, jsonRequest);
						// A missing "error" field defaults to -1 here, so it is reported as a
						// parameter error rather than success.
						int code = mJsonObject.optInt("error", -1);
						 //上传成功后才将图片信息转化成文件
						if (code == 0) FileUtil.getToImgFile(value);
						// The server code travels as message.what; mHandler acts on 0 and -1 to -3
						// on the main thread.
						Message message = new Message();
						message.what = code;
						mHandler.sendMessage(message);
					}
				}).start();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else
			showNoticeDialog(getString(R.string.accountNotExist));
	}
	/**
	 * 编辑按钮
	 */
	@Click
	void editUserInfoUInfoBtn(){
		// The first press unlocks the four fields and the commit button; the second locks them
		// again through setEditFocusable. Each requestFocus moves focus, so it ends on the weight
		// field.
		if(!isEdit){
			//显示编辑框并改名字
			nickNameEditUInfoEdt.setFocusableInTouchMode(true);
			nickNameEditUInfoEdt.setFocusable(true);
			nickNameEditUInfoEdt.requestFocus();
			
			ageEditUInfoEdt.setFocusableInTouchMode(true);
			ageEditUInfoEdt.setFocusable(true);
			ageEditUInfoEdt.requestFocus();
			
			heightEditUInfoEdt.setFocusableInTouchMode(true);
			heightEditUInfoEdt.setFocusable(true);
			heightEditUInfoEdt.requestFocus();
			
			weightEditUInfoEdt.setFocusableInTouchMode(true);
			weightEditUInfoEdt.setFocusable(true);
			weightEditUInfoEdt.requestFocus();
			
			commitEditUInfoBtn.setClickable(true);
			isEdit = true;
		}else{
			setEditFocusable();
			isEdit = false;
		}
	}
	
	/**
	 * 设置编辑框不可操作
	 */
	public void setEditFocusable(){
		// Undoes the unlocking branch of editUserInfoUInfoBtn; callers must also clear isEdit, as
		// the toggle does.
		nickNameEditUInfoEdt.setFocusableInTouchMode(false);
		nickNameEditUInfoEdt.setFocusable(false);
		
		ageEditUInfoEdt.setFocusableInTouchMode(false);
		ageEditUInfoEdt.setFocusable(false);
		
		heightEditUInfoEdt.setFocusableInTouchMode(false);
		heightEditUInfoEdt.setFocusable(false);
		
		weightEditUInfoEdt.setFocusableInTouchMode(false);
		weightEditUInfoEdt.setFocusable(false);
		
		commitEditUInfoBtn.setClickable(false);
	}
	
	/**
	 * 返回顶部按钮
	 */
	@Click
	void backTopNaviImg(){
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * 照片按钮（个人头像)
	 */
	@Click
	void uHeadUInfoImg(){
		// Reveals the panel holding the take-photo, select-local and cancel buttons; each of those
		// hides it again.
		headImgUInfoLat.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 拍照按钮
	 */
	@Click
	void takePhotoUInfoBtn(){
		headImgUInfoLat.setVisibility(View.GONE);
		chooseHeadImg(REQUEST_CODE_PHOTOGRAPH);
	}
	
	/**
	 * 选取本地照片
	 */
	@Click
	void selectlocalUInfoBtn(){
		headImgUInfoLat.setVisibility(View.GONE);
		chooseHeadImg(REQUEST_CODE_UPLOADING);
	}
	
	/**
	 * 确定修改按钮
	 */
	@Click
	void commitEditUInfoBtn(){
		// getUserInfo validates the fields and copies them into mUModel, returning null after a
		// toast if one is empty. With a null result and a logged-in account nothing is sent; with
		// no account the login notice appears regardless.
		UserModel uModel = getUserInfo();
		if(StringUtils.isNotEmpty(AppConfig.userAccount) && uModel!=null){
			commitEditUInfoBtn.setClickable(true);
			try {
				String url = Constant.USER_URL;
				JSONObject    jsonRequest = new JSONObject();
				jsonRequest.put("action", "set_characters");
				JSONObject    params = new JSONObject();
		        params.put("email", AppConfig.userAccount);//邮箱
		        params.put("gender",mUModel.gender);//性别
		        params.put("nickname", mUModel.nickname);//呢称
		        params.put("age", mUModel.age);//年龄
		        //服务器接收的单位是g  和 mm  需要把用户输入本地的单位进行转换 乘以1000并转成字符串
		        params.put("height",Arith.mul(mUModel.height, 1000.0)+"");//身高
		        params.put("weight",Arith.mul(mUModel.weight, 1000.0)+"");//体重
		        jsonRequest.put("params", params);
				executeRequest(new JsonObjectRequest(Request.Method.POST, url , jsonRequest,
						setUInfoResponseListener(), errorListener()));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(StringUtils.isEmpty(AppConfig.userAccount)){
			showNoticeDialog(getString(R.string.pleaseLogin));
		}
	}
	
	/**
	 * 修改用户信息后返回信息处理（成功后重新获取用户信息）
	 * @return
	 */
	private Response.Listener<JSONObject> setUInfoResponseListener() {
		Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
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
					showNoticeDialog(getString(R.string.incomingParamError));
					break;
				case 0:
					// On success the profile is re-read from the server, so UserDB receives the
					// server's converted copy rather than the typed values.
					getUserInfoFromServer();
					break;
				default:
					break;
				}
			}
		};
		return userInfoListener;
	}
	
	/**
	 * 当修改图片或者保存个人信息成功后，请求服务器返回头像信息成功后
	 * @param value
	 * @return
	 */
	private Response.Listener<JSONObject> setHeadImgResponseListener(final String value) {
		// On code 0 the returned image is written to file on a worker thread, then
		// REQUEST_CODE_UPLOADING is posted to mHandler as message.what.
		Response.Listener<JSONObject> setHeadImgListener = new Response.Listener<JSONObject>() {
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
					showNoticeDialog(getString(R.string.incomingParamError));
					break;
				case 0:
					//将用户返回的图片信息转化成文件
					new Thread(new Runnable() {
						@Override
						public void run() {
							 //将用户返回的图片信息转化成文件
							FileUtil.getToImgFile(value);
							Message message = new Message();
							message.what = REQUEST_CODE_UPLOADING;
							mHandler.sendMessage(message);
						}
					}).start();
					break;
				default:
					break;
				}
			}
		};
		return setHeadImgListener;
	}
	
	/**
	 * 返回用户信息
	 * @return 有空项时为null（已提示）
	 */
	private UserModel getUserInfo(){
		String nName    = nickNameEditUInfoEdt.getText().toString();
		String nAge     = ageEditUInfoEdt.getText().toString(); 
		String nheight	= heightEditUInfoEdt.getText().toString();
		String nweight  = weightEditUInfoEdt.getText().toString();
		
		// Checks run nickname, age, weight, height in that order, so only the first empty field's
		// toast is shown. Text that isn't a number makes parseInt or parseDouble throw
		// NumberFormatException, which is not caught here.
		if(StringUtils.isNotEmpty(nName)){
			if(StringUtils.isNotEmpty(nAge)){
				if(StringUtils.isNotEmpty(nweight)){
					if(StringUtils.isNotEmpty(nheight)){
						mUModel.nickname = nName; 
						// Gender is 1 only when the male button is checked; female or no selection
						// gives 0.
						if(genderGroupEditUInfo.getCheckedRadioButtonId() == R.id.maleEditUInfoRaBtn)
							mUModel.gender = 1;
						else
							mUModel.gender = 0;
						mUModel.age      = Integer.parseInt(nAge);
						mUModel.height   = Double.parseDouble(nheight);
						mUModel.weight   = Double.parseDouble(nweight);
						return mUModel;
					}
					else{
						ToastUtil.showShort(getString(R.string.heightNotNull));
					}
				}
				else{
					ToastUtil.showShort(getString(R.string.weightNotNull));
				}
			}
			else{
				ToastUtil.showShort(getString(R.string.ageNotNull));
			}
		}
		else{
			ToastUtil.showShort(getString(R.string.nicknameNotNull));
		}
		return null;
	}
	
	/**
	 * 取消按钮
	 */
	@Click
	void cancleUInfoBtn(){
		headImgUInfoLat.setVisibility(View.GONE);
	}
    
	/**
	 * 选用本地/拍照获取照片
	 */
	@SuppressWarnings("deprecation")
	private void chooseHeadImg(int code) {
		// Each branch uses its request code as the result key, so onActivityResult can tell a
		// gallery pick from a camera shot.
		if (code == REQUEST_CODE_UPLOADING) {
			// 上传本地照片
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, REQUEST_CODE_UPLOADING);
		} else if (code == REQUEST_CODE_PHOTOGRAPH) {
			// 拍照
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (hasSdcard())
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(AppConfig.headImgSavePath)));
			startActivityForResult(intentFromCapture, REQUEST_CODE_PHOTOGRAPH);
		}
	}
    
    /**
     * 拍照/选取本地返回操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except RESULT_CANCELED proceeds, and each step starts the next: a pick or
        // photo goes to cropping, and the crop result goes to getImageToView.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case REQUEST_CODE_UPLOADING:
                // For gallery picks the chosen image URI is in data; for camera shots the image is
                // the file at headImgSavePath, so data isn't read there.
                startPhotoZoom(data.getData());
                break;
            case REQUEST_CODE_PHOTOGRAPH:
            	if (hasSdcard()) {
	                File tempFile = new File(AppConfig.headImgSavePath);
	                startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                	showNoticeDialog("未找到存储卡，无法存储照片！");
	            }
            break;
            case REQUEST_CODE_ZOOMED:
                if (data != null) {
                    getImageToView(data);
                }
            break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
	 * 检查sd卡是否可用
	 * @return
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
	 * 图片裁剪
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a crop at the aspect ratio and output size in
		// Constant; "return-data" true makes it return the bitmap in the result extras under
		// "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例 
		intent.putExtra("aspectX", Constant.REG_HEAD_IMG_ASPECT_X);
		intent.putExtra("aspectY", Constant.REG_HEAD_IMG_ASPECT_Y);
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", Constant.REG_HEAD_IMG_OUTPUT_X);
		intent.putExtra("outputY", Constant.REG_HEAD_IMG_OUTPUT_Y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_ZOOMED);
	}
    
	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap is shown at once, then FileUtil.sendPhoto turns the drawable into
			// the string sent as the avatar value.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			uHeadUInfoImg.setImageDrawable(drawable);
			Log.d("debug", "drawable:" + drawable);
			String value = FileUtil.sendPhoto(drawable);
			setUserHeadImgToServer(value);
		}
	}
    
    /**
     * 点击空白处隐藏输入框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
   	    // On a touch-down that reaches the activity, the soft keyboard is hidden for the focused
   	    // view if that view has a window.
   	    if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
            	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }  
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads the avatar file each time the screen returns, e.g. after the camera or crop
    	// activity.
    	setUserInfoPhoto();
    }
    
    /**
     * Created on the main thread with the activity, so the upload thread reaches the views only
     * through it. msg.what carries the server code: 0 reloads the avatar from the file written on
     * success, and -1 to -3 dismiss the dialog and show the matching notice.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mLoadingDialog.dismiss();
				setUserInfoPhoto();
				break;
			case -1:
				mLoadingDialog.dismiss();
				showNoticeDialog(getString(R.string.incomingParamError));
				break;
			case -2:
				mLoadingDialog.dismiss();
				showNoticeDialog(getString(R.string.accountNotExist));
				break;
			case -3:
				mLoadingDialog.dismiss();
				showNoticeDialog(getString(R.string.databaseError));
				break;
			}
			super.handleMessage(msg);
		}
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AppManager.getAppManager().finishActivity(this);
    }
    
}
