/*
 * Shows a full-screen privacy page in a WebView. Once the views are bound, it picks the Chinese or
 * English address from the device language and sets up the view before the first load. It enables
 * JavaScript, cache-first loading and zoom, and keeps every followed link in the same view. The
 * back image closes the screen through AppManager.
 */
package com.dorlevo.ui.other;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.ToastUtil;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EActivity(R.layout.fragment_surf_internet_page)
@Fullscreen
public class PrivacyActivity extends BaseActivity {

	@ViewById
	ImageView backTopNaviImg;

	@ViewById
	WebView siteIEFragWebView;

	@ViewById
	EditText internetEdit;

	@AfterViews
	void initDate() {
		// The shared layout carries an address field, which this screen hides so only the page
		// shows.
		internetEdit.setVisibility(View.GONE);
		initWeb();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {

		WebSettings mWebSettings = siteIEFragWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		siteIEFragWebView.setWebViewClient(myWebViewClient);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage gives the bare language code, so a zh locale of any region takes the Chinese
		// path and every other language takes the English one.
		if (language.endsWith("zh"))
			webView(Constant.PRIVACY_CH_PATH);
		else
			webView(Constant.PRIVACY_EN_PATH);
	}

	public void webView(String url) {

		try {
			if (null != url && url.indexOf("http://") != -1) {
				siteIEFragWebView.loadUrl(url);
			} else {
				ToastUtil.showShort("链接不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click
	void backTopNaviImg() {
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it elsewhere.
			view.loadUrl(url);
			return true;
		}
	}
}
