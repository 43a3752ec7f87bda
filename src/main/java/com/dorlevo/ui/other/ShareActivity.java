/*
 * Builds a summary card of the newest run, captures it as a screenshot and hands the image to
 * ShareSDK's one-key share dialog. loadView fills the unit labels, then loads the newest
 * RunningModel, either the logged-in user's record by AppConfig.userUID or the guest record, and
 * writes its fields into the text views. A share click captures the decor view without the status
 * bar and writes it as a PNG to a fixed path. Only after that write succeeds does showShare open
 * the dialog, pointing at the same file through shareImgUrl, so shareImgUrl must be set before
 * savePic runs. shareMsg sends text or an image through the system chooser instead.
 */
package com.dorlevo.ui.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.RunningDB;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_running_share)
@Fullscreen
@SuppressLint("SdCardPath")
public class ShareActivity extends BaseActivity {
	/**
	 * 日志
	 */
	private LogUtil logger = LogUtil.jLog();

	/**
	 * 返回分享fragBtn
	 */
	@ViewById
	Button backShareFragBtn;

	/**
	 * 发布分享fragBtn
	 */
	@ViewById
	Button shareFragBtn;

	/**
	 * 跑步数据显示控件
	 */
	@ViewById
	TextView timeShareFragTxt, distanceShareFragTxt, speedShareFragTxt, calorieShareFragTxt, tTimeShareFragTxt,
			tDistanceShareFragTxt, tCalorieShareFragTxt, userNameShareFragTxt;

	/**
	 * shareTextView
	 */
	@ViewById
	TextView userName, share_time, share_distance, share_speed, share_calorie, share_totalTime, share_totalDistance,
			share_totalCalorie;

	/**
	 * 分享截图的保存路径
	 */
	private String shareImgUrl;

	@AfterViews
	void loadView() {
		// ShareSDK is initialised here and again in showShare before every share.
		ShareSDK.initSDK(this);
		// 初始化标签文本
		userName.setText(getResources().getString(R.string.userName) + ":");
		// Each label gets its unit suffix: min for times, km for distances, km/h for speed and cal
		// for calories.
		share_time.setText(getResources().getString(R.string.time) + "(min)");
		share_distance.setText(getResources().getString(R.string.distance) + "(km)");
		share_speed.setText(getResources().getString(R.string.speed) + "(km/h)");
		share_calorie.setText(getResources().getString(R.string.calorie) + "(cal)");
		share_totalTime.setText(getResources().getString(R.string.totalTime) + "(min)");
		share_totalDistance.setText(getResources().getString(R.string.totalDistance) + "(km)");
		share_totalCalorie.setText(getResources().getString(R.string.totalCalorie) + "(cal)");

		// 登录从数据库取登录者最新的数据并显示在控件上
		if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
			// The branch is chosen by userAccount being non-empty, while setUserDataForUi branches
			// on AppConfig.isLogined. The guest path passes 0, 0 instead of the user id and 1.
			setUserDataForUi(RunningDB.getRunningModelByAccount(AppConfig.userUID, 1));
		} else {
			// 客人跑步最新的数据并显示在控件上
			setUserDataForUi(RunningDB.getRunningModelByAccount(0, 0));
		}
	}

	/**
	 * 发布跑步数据
	 */
	@Click
	void shareFragBtn() {
		// The path is fixed, so each share overwrites the previous screenshot file.
		shareImgUrl = FileUtil.PHOTO_FILE_PATH + FileUtil.SHARE_PHOTO_FILENAME;
		// 取得屏幕的图片
		savePic(takeScreenShot(), shareImgUrl);
	}

	// 第三方分享数据
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(getString(R.string.app_name));
		// text是分享文本，所有平台都需要这个字段
		oks.setText(getString(R.string.please_input_share_content));
		// imagePath是图片的本地路径
		oks.setImagePath(shareImgUrl);// 确保SDcard下面存在此张图片
		// 分享链接
		oks.setUrl("http://www.downloads.example/downcn_list.aspx");
		// 启动分享GUI
		oks.show(ShareActivity.this);
	}

	/**
	 * 用户登录和未登录情况下的数据处理
	 * 
	 * @param rModel
	 *            最新区间数据
	 */
	private void setUserDataForUi(RunningModel rModel) {
		if (AppConfig.isLogined) {
			// Looks up the profile by account; if no row comes back, the account name itself is
			// shown.
			UserModel uModel = UserDB.getUserInfo(AppConfig.userAccount);
			// 获取用户信息,获取成功为用户的昵称用户信息为传递过去的登录名
			if (uModel != null) {
				userNameShareFragTxt.setText(uModel.nickname);
			} else {
				userNameShareFragTxt.setText(AppConfig.userAccount);
			}
		} else {
			userNameShareFragTxt.setText(getString(R.string.guest));
		}

		// 最新区间跑步数据
		if (rModel != null) {
			// These fields are shown exactly as stored; when rModel is null, every run field keeps
			// its layout default.
			timeShareFragTxt.setText(rModel.duration);
			distanceShareFragTxt.setText(rModel.distance);
			speedShareFragTxt.setText(rModel.maxSpeed);
			calorieShareFragTxt.setText(rModel.calorie);

			// replace swaps every dot, so "12.30" shows as "12:30". The next line treats
			// total_distance as metres: "2500" shows as "2.5", and a non-numeric string throws
			// NumberFormatException.
			tTimeShareFragTxt.setText(rModel.total_duration.replace(".", ":") + "");

			// 米转换为千米
			tDistanceShareFragTxt.setText(Double.parseDouble(rModel.total_distance) / 1000 + "");
			tCalorieShareFragTxt.setText(rModel.total_calorie + "");
		}
	}

	/**
	 * 截取去掉状态栏的屏幕图片
	 * 
	 * @return 当前屏幕图片bitmap
	 */
	public Bitmap takeScreenShot() {
		// 获取window中的decorView
		View wholeScreenView = getWindow().getDecorView();
		// 设置是否可以进行绘图缓存
		wholeScreenView.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		wholeScreenView.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap b1 = wholeScreenView.getDrawingCache();

		// 取得状态栏高度
		Rect frame = new Rect();
		// The top of the visible display frame is taken as the status bar height; when it is 0,
		// nothing is cropped.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		logger.d("-------------------=" + statusBarHeight);
		// 取得屏幕宽高
		int width1 = getWindowManager().getDefaultDisplay().getWidth();
		// The crop keeps height minus the status bar, starting below it: with a height of 1280 and
		// a bar of 50, that is 1230 rows from y = 50. createBitmap throws if this exceeds the size
		// of the cache bitmap.
		int height1 = getWindowManager().getDefaultDisplay().getHeight();

		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width1, height1 - statusBarHeight);
		// The cropped bitmap is made from the cache before the cache is destroyed, so this call
		// must stay after the crop.
		wholeScreenView.destroyDrawingCache();
		return b;
	}

	/**
	 * 保存到sdcard
	 * 
	 * @param b
	 *            当前图片bitmap
	 * @param strFileName
	 *            当前保存文件路劲或文件名
	 */
	public void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// PNG is lossless, so the quality argument of 90 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				// The dialog opens only after the flush and close succeed; any exception skips
				// showShare, so no share starts without the image file.
				fos.flush();
				fos.close();
				// 调起分享界面
				showShare();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The bitmap is recycled on every path, so callers must not use it after savePic
			// returns.
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * 统一处理的发送消息
	 * 
	 * @param activityTitle
	 *            activity标题
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 * @param imgPath
	 *            图片路径，不分享图片则传null
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path sends plain text. A path that doesn't name an existing file leaves
		// the type unset and attaches no stream.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start from any context; activityTitle becomes the chooser's
		// title.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * 返回分享数据fgrame
	 */
	@Click
	void backShareFragBtn() {
		// Closes this screen through AppManager, which onDestroy also calls.
		AppManager.getAppManager().finishActivity(this);
	}

	/*
	 * 销毁类即finish()结束该类时调用,防止内存泄漏
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

}
