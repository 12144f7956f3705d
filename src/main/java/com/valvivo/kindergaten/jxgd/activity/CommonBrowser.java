/*
 * Browser screen built in code: a title bar showing the name extra, above a WebView that loads the
 * url extra with JavaScript on. A plain WebViewClient keeps link navigation inside this WebView
 * instead of handing it to another app. On destroy the screen removes itself from the AppManager
 * stack.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;

/**
 * 通用网页：标题为 name，打开 url
 */
public class CommonBrowser extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("name"));
		title.setTextSize(18);
		// Padding and the WebView sizes are plain pixels, set in code rather than from a layout.
		title.setPadding(24, 24, 24, 24);
		title.setBackgroundResource(R.color.yellow_topbar);
		root.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		root.addView(mWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(root);
		String url = getIntent().getStringExtra("url");
		// Without a url extra the page stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the activity is already finishing, so this only removes it
		// from the stack.
		AppManager.getAppManager().finishActivity(this);
	}
}
