/*
 * Shows a full-screen in-app browser that starts on a fixed home page and loads addresses typed by
 * the user. loadView sets up the WebView in initWeb, loads the home page through webView, then
 * fetches the input method service. The search button normalises the typed text and passes it to
 * the same webView method, and MyWebViewClient keeps followed links in this WebView. Each load
 * path writes the URL into addressSurfNetEdt, so the field mirrors the page being loaded.
 */
package com.dorlevo.ui.other;

import android.annotation.SuppressLint;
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
@SuppressLint("SetJavaScriptEnabled") 
@EActivity(R.layout.activity_running_surf_internet)
@Fullscreen
public class InternetActivity extends BaseActivity {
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
	 * Views are bound when this runs; initWeb has to precede the first load so the settings and
	 * MyWebViewClient already apply to it.
	 */
	@AfterViews
	void loadView(){
		//初始化Web
		initWeb();
		//加载首页URL
		webView("http://www.sportsite.example");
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
	 * 搜索
	 */
	@Click
	void internetEditSearch(){
		String url = addressSurfNetEdt.getText().toString();
		if(StringUtils.isNotEmpty(url)){
			if(!url.contains("http://") && !url.contains("https://")){
				url = "http://" + url;
			}
			webView(url);
		}
	}

	public void webView(String url){
		try {
			if (url != null && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
				siteIERunningWebView.loadUrl(url);
			}else {
				ToastUtil.showShort("链接不存在");
			}
			addressSurfNetEdt.setText(url);
		} catch (Exception e) {
			e.printStackTrace();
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
			// true tells the WebView this callback handled the navigation, so the loadUrl call
			// above is the only load.
			return true;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public boolean onTouchEvent(MotionEvent event) {  
		// Reached only by touches no view consumed; a press hides the keyboard when a focused view
		// with a window token exists, using inputMethodManager from loadView.
		if(event.getAction()==MotionEvent.ACTION_DOWN){  
	       if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){  
	          inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	       }  
		}
		return super.onTouchEvent(event);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, handing this activity to AppManager just as the back button
		// does.
		AppManager.getAppManager().finishActivity(this); 
	}
}
