/*
 * Runs an in-app browser made of a WebView, an address box, a go button and a back image.
 * onCreateView binds the views and sets the listeners, then configures the WebView with
 * JavaScript, cache-first loading, zoom controls, single-column layout and its own client. It then
 * loads Constant.INTERNET_WEB_URL through webView. Every path that loads or navigates writes a URL
 * into the address box: webView, the client's link interception and the back button. A tap on the
 * root view hides the soft keyboard.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlevo.ui.R;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;

/**
 * 网站浏览器
 */
public class WebsiteFragment extends Fragment {

	private WebView siteIEFragWebView;
	private EditText internetEdit;
	private ImageView backTopNaviImg;
	private Button internetEditSearch;

	/**
	 * 初始化Webv
	 */
	private void initWeb() {
		WebSettings mWebSettings = siteIEFragWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Cached copies are used even if stale, and the network only when nothing is cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setBuiltInZoomControls(true); // 显示缩放按钮(wap网页不支持)   
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 自适应屏幕 
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		siteIEFragWebView.setWebViewClient(myWebViewClient);
	}

	/**
	 * 内部类 中转
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Loading the link in this same view and returning true keeps navigation inside the
			// fragment, while the address box tracks each followed link.
			view.loadUrl(url);
			internetEdit.setText(url);
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 加载页面
	 * 
	 * @param url
	 */
	public void webView(String url) {
		try {
			if (url != null && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
				siteIEFragWebView.loadUrl(url);
			} else {
				ToastUtil.showShort("链接不存在");
			}
			internetEdit.setText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_surf_internet_page, container, false);
		initView(view);
		// initWeb runs before webView so that the settings and the client are in place before the
		// first load.
		setListener(view);
		// 初始化
		initWeb();
		// 调用
		webView(Constant.INTERNET_WEB_URL);
		return view;
	}

	/**
	 * 单独ui初始化
	 */
	private void initView(View view) {
		siteIEFragWebView = (WebView) view.findViewById(R.id.siteIEFragWebView);
		internetEdit = (EditText) view.findViewById(R.id.internetEdit);
		internetEditSearch = (Button) view
				.findViewById(R.id.internetEditSearch);
		backTopNaviImg = (ImageView) view.findViewById(R.id.backTopNaviImg);
	}

	/**
	 * 监听
	 */
	private void setListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the window token of the tapped root view, with no
				// flags.
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
		});

		// 返回上一层
		backTopNaviImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no history the tap does nothing; otherwise the box gets the entry just
				// before the current index, read from a copy taken before goBack.
				if (siteIEFragWebView.canGoBack()) {
					WebBackForwardList history = siteIEFragWebView.copyBackForwardList();
					siteIEFragWebView.goBack(); // goBack()表示返回WebView的上一页面
					// Mirror the page we went back to in the address box: goBack only starts its
					// load, so the history names it.
					internetEdit.setText(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
				}
			}
		});

		internetEditSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String websiteNavi = internetEdit.getText().toString();
				if (StringUtils.isNotEmpty(websiteNavi)) {
					if (!websiteNavi.contains("http://") && !websiteNavi.contains("https://")) {
						websiteNavi = "http://" + websiteNavi;
					}
					webView(websiteNavi);
				}
			}
		});
	}
}
