/*
 * Shows one saved run's details, passed in as a serializable RunningModel under the extra key
 * "RunningModel", over a background image read from assets. The bitmap is kept in a field so
 * onDestroy can recycle it once the screen is gone.
 */
package com.dorlevo.ui.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

/**
 * 健身记录 详细页
 * 
 * Class name FitnessRecordsDetailActivity.java
 *
 */
@EActivity(R.layout.activity_fitness_records_details)
@Fullscreen
public class FitnessRecordsDetailActivity extends BaseActivity{
	@ViewById
	ImageView backTopNaviImg;
	@ViewById
	TextView dateRecordsTxt;
	@ViewById
	TextView startTimeRecordsTxt;
	@ViewById
	TextView runTimeRecordsTxt;
	@ViewById
	TextView maxSpeedRecordsTxt;
	@ViewById
	TextView runDistanceRecordsTxt;
	@ViewById
	TextView burnCalorieRecordsTxt;
	@ViewById
	TextView averageSpeedRecordsTxt;
	@ViewById
	TextView totalTimeRecordsTxt;
	@ViewById
	TextView totalDisRecordsTxt;
	@ViewById
	TextView totalCalRecordsTxt;
	@ViewById
	LinearLayout fitnessDetialBg;
	private Bitmap mBitmap;
	
	private RunningModel mRunningModel;
	
	@AfterViews
	void initDate(){
		mBitmap = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), "athletic_records_detail_bg.png");
		BitmapDrawable mDrawable = new BitmapDrawable(getResources(), mBitmap);
		fitnessDetialBg.setBackground(mDrawable);
		// Without that extra the model is null and setDataToUi leaves every text view as laid out.
		mRunningModel = (RunningModel) getIntent().getSerializableExtra("RunningModel");
		setDataToUi(mRunningModel);
	}
	
	/**
	 * 本地数据写入UI
	 * @param rModel
	 */
	private void setDataToUi(RunningModel rModel){
		if(rModel!=null){
			dateRecordsTxt.setText(rModel.date);
			startTimeRecordsTxt.setText(rModel.starttime);
			runTimeRecordsTxt.setText(rModel.duration+getString(R.string.minutes));
			maxSpeedRecordsTxt.setText(rModel.maxSpeed+getString(R.string.kilometrePerHour));
			runDistanceRecordsTxt.setText(rModel.distance+getString(R.string.kilometre));
			burnCalorieRecordsTxt.setText(rModel.calorie+getString(R.string.calorie));
			// An empty average speed shows the commonNum string followed by the speed unit.
			if(StringUtils.isNotEmpty(rModel.averageSpeed))
				averageSpeedRecordsTxt.setText(rModel.averageSpeed+getString(R.string.kilometrePerHour));
			else
				averageSpeedRecordsTxt.setText(getString(R.string.commonNum)+getString(R.string.kilometrePerHour));
				
			// total_duration uses "." between its parts and is shown with ":", e.g. "12.30"
			// becomes "12:30" plus the minutes label.
			totalTimeRecordsTxt.setText(rModel.total_duration.replace(".", ":")+getString(R.string.minutes));
			// total_distance is parsed and divided by 1000, so "2500" shows as 2.5 with the
			// kilometre label; null or non-numeric text throws here.
			totalDisRecordsTxt.setText(Double.parseDouble(rModel.total_distance)/1000+getString(R.string.kilometre));
			totalCalRecordsTxt.setText(rModel.total_calorie+getString(R.string.calorie));
		}
	}
	@Click
	void backTopNaviImg(){
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled only if it was loaded and not already recycled.
		if(mBitmap!=null){
			if(!mBitmap.isRecycled()){
				mBitmap.recycle();
			}
		}
		AppManager.getAppManager().finishActivity(this);
	}
	
}
