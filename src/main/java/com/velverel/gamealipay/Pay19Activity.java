package com.velverel.gamealipay;

import android.app.Activity;
import android.os.Bundle;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import name.wwd.util.CommonUtil;

/**
 * 19pay 充值卡支付页：按金额（extra "amount"）打开 19pay 的支付网页。
 */
public class Pay19Activity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lhz_19paywebview);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(PayUitl.pay19Url + "?amount=" + getIntent().getStringExtra("amount") + "&userId="
				+ Uri.encode(CommonUtil.contentString));
	}
}
