/*
 * Shows the shop page under WebGlobalConfig.WebRoot in a WebView, with buttons that step back and
 * forward through the view's own history.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantaza.WebGlobalConfig;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;

/**
 * The shop's page, with back and forward.
 */
public class BuyDeviceActivity extends LocalActivity {
	public static final String SHOP_URL = WebGlobalConfig.WebRoot + "shop";

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_device_buy);
		setActivityTitle(R.string.hp_device_buy);
		mWebView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps followed links inside this view rather than handing them to
		// a browser app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(SHOP_URL);
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first page this does nothing, so the button never leaves the activity.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		findViewById(R.id.web_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
	}
}
