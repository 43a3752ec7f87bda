/*
 * Shows a full-screen in-app browser that opens a fixed fitness URL and lets the user type another
 * address. loadView sets up the WebView through initWeb, loads the start page through loadUrl,
 * then fetches the input method service. The search button normalises the typed text and sends it
 * through the same loadUrl. MyWebViewClient keeps followed links inside this WebView. Every load
 * path writes the URL into addressSurfNetEdt, so the field tracks the page being loaded.
 */
package com.dorlevo.ui.other;

import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

/**
 * 网络
 */
@EActivity(R.layout.activity_running_surf_internet)
@Fullscreen
public class FitnessWebActivity extends BaseActivity {
	/**
	 * 返回
	 */
	@ViewById
	Button backSurfNetBtn;
	/**
	 * 搜索
	 */
	@ViewById
	Button internetEditSearch;
	/**
	 * 健身WebView
	 */
	@ViewById
	WebView siteIERunningWebView;
	/**
	 * EditText
	 */
	@ViewById
	EditText addressSurfNetEdt;
	/**
	 * InputMethodManager
	 */
	private InputMethodManager inputMethodManager;
	
	/**
	 * Runs once the views are bound; initWeb must come first so JavaScript, the cache mode and
	 * MyWebViewClient already apply to the first load.
	 */
	@AfterViews
	void loadView(){
		//初始化Web
		initWeb();
		//加载健身URL
		loadUrl(Constant.FITNESS_WEB_URL);
		//键盘
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	/**
	 * 初始化Web
	 */
	private void initWeb(){
		//获得WebSettings
		WebSettings mWebSettings = siteIERunningWebView.getSettings();
		//设置WebView属性,运行执行js脚本
		mWebSettings.setJavaScriptEnabled(true);
		//优先使用缓存
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//设置可以支持缩放
		mWebSettings.setBuiltInZoomControls(true);
		//单列布局
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//设置Web视图
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		siteIERunningWebView.setWebViewClient(myWebViewClient);  
	}
	
	/**
	 * 加载URL
	 * @param url
	 */
	private void loadUrl(String url){
		try {
			// The scheme only has to occur somewhere in the string, not at its start; a null or
			// scheme-less URL shows a toast instead of loading.
			if (url != null && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
				siteIERunningWebView.loadUrl(url);
			}else {
				ToastUtil.showShort("链接不存在");
			}
			// Runs for rejected URLs too, so the field shows what was attempted.
			addressSurfNetEdt.setText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索
	 */
	@Click
	void internetEditSearch(){
		String url = addressSurfNetEdt.getText().toString();
		if(StringUtils.isNotEmpty(url)){
			if(!url.contains("http://") && !url.contains("https://")){
				url = "http://" + url;
			}
			loadUrl(url);
		}
		
	}
	
	/**
	 * 返回
	 */
	@Click
	void backSurfNetBtn(){
		AppManager.getAppManager().finishActivity(this);
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			addressSurfNetEdt.setText(url);
			// Returning true means the navigation was handled here, so the loadUrl call above is
			// the only load.
			return true;
		}

	}
	
	public boolean onTouchEvent(MotionEvent event) {  
		if(event.getAction()==MotionEvent.ACTION_DOWN){  
	       // Only touches that no view consumed reach this method; a press hides the keyboard when
	       // a focused view with a window token exists, using the manager fetched in loadView.
	       if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){  
	          inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	       }  
		}
		return super.onTouchEvent(event);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands this activity to AppManager again after super.onDestroy, as the back button does.
		AppManager.getAppManager().finishActivity(this); 
	}
}
