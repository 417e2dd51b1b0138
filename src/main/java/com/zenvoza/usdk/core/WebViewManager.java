/*
 * Builds and configures the WebView for a ZenvoZaWebActivity and relays SDK events into its page.
 * The constructor registers the activity as the SdkState event handler. handleEvent turns login,
 * payment and logout events into calls to global JavaScript functions, passing JSON where there is
 * data. createWebView exposes the given object to page scripts as zenvoza. It also installs
 * clients that raise the app cache quota and keep only same-origin link navigations inside the
 * WebView.
 */
package com.zenvoza.usdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvoza.usdk.api.ZenvoZaWebActivity;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.device.NetworkUtil;

import org.json.JSONObject;

public class WebViewManager {
	private ZenvoZaWebActivity activity;

	public WebViewManager(ZenvoZaWebActivity activity) {
		this.activity = activity;
		// 设置事件处理
		SdkState.setEventHandler(activity);
	}

	@SuppressLint("NewApi")
	public View createWebView(Object javaScriptInterface) {
		WebView webView = new WebView(activity);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// The bridge is visible under the name zenvoza to every page this WebView loads.
		webView.addJavascriptInterface(javaScriptInterface, "zenvoza");
		webView.setWebChromeClient(new CacheChromeClient());
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setHorizontalScrollBarEnabled(false);
		// Only API 10 and below lose the vertical scroll bar.
		if (Build.VERSION.SDK_INT <= 10) {
			webView.setVerticalScrollBarEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		// This path remains only if the try below throws before its own setAppCachePath.
		setting.setAppCachePath(activity.getCacheDir().getAbsolutePath());

		// 启用应用缓存
		try {
			setting.setAppCacheEnabled(true);
			String appCachePath = activity.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath();
			setting.setAppCachePath(appCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 启用数据库
		try {
			setting.setDatabaseEnabled(true);
			String dbPath = activity.getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
			setting.setDatabasePath(dbPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Below API 19 images start disabled; UrlWebViewClient.onPageFinished turns them on once
		// the page has loaded.
		if (Build.VERSION.SDK_INT >= 19) {
			setting.setLoadsImagesAutomatically(true);
		} else {
			setting.setLoadsImagesAutomatically(false);
		}
		setting.setDomStorageEnabled(true);
		// Connectivity is checked once at creation; an offline start loads only from cache, even
		// after the network returns.
		if (NetworkUtil.isNetworkConnected(activity)) {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		return webView;
	}

	public void handleEvent(int event, Bundle data) {
		switch (event) {
		case 17: {
			// 通知web页面用户登录成功
			UserInfo user = (UserInfo) data
					.getSerializable("key_user");
			// Requires a UserInfo under key_user in data; this lookup sits outside the try.
			String userId = user.getUserId();
			String token = user.getToken();
			try {
				JSONObject job = new JSONObject();
				job.put("userid", userId);
				job.put("token", token);
				// The JSON text goes inside a single-quoted JS string, so it is escaped before it
				// is concatenated.
				activity.loadUrl("javascript:onLoginSuccess('"
						+ escapeJsString(job.toString()) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 20: {
			String orderId = data
					.getString("key_out_order_id");
			try {
				JSONObject job = new JSONObject();
				job.put("orderid", orderId);
				activity.loadUrl("javascript:onPaySuccess('"
						+ escapeJsString(job.toString()) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 21: {
			String msg = data.getString("key_msg");
			try {
				JSONObject job = new JSONObject();
				job.put("errormsg", msg);
				activity.loadUrl("javascript:onPayFailed('"
						+ escapeJsString(job.toString()) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		// Cancel and logout call their page functions with no arguments, so data is not read.
		case 22:
			activity.loadUrl("javascript:onPayCancel()");
			break;
		case 23:
			activity.loadUrl("javascript:onLogout()");
			break;
		default:
			break;
		}
	}

	// 转义后可安全放入JS单引号字符串
	private static String escapeJsString(String text) {
		// Backslashes are doubled before quotes are escaped, or the backslash added for each quote
		// would be doubled too; e.g. a'b\c becomes a\'b\\c.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	static class CacheChromeClient extends WebChromeClient {

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage,
				long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the required size each time the limit is hit; e.g. 4 MB required gives
			// an 8 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

	}

	static class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只有与app字符串url同一来源的页面在WebView中打开，其他网页交给系统打开，不能调用zenvoza
			Context context = view.getContext();
			// The home origin comes from the app string resource named url, looked up again on
			// each navigation.
			Uri home = Uri.parse(context.getString(context.getResources().getIdentifier("url", "string", context.getPackageName())));
			Uri uri = Uri.parse(url);
			// Scheme and authority must both match. Other http/https links open through an
			// ACTION_VIEW intent, and any other scheme is dropped because true is always returned.
			if (TextUtils.equals(home.getScheme(), uri.getScheme()) && TextUtils.equals(home.getAuthority(), uri.getAuthority())) {
				view.loadUrl(url);
			} else if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			return true;
		}

		/**
		 * Runs after every page load, undoing the pre-19 image setting from createWebView.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// 低版本先不加载图片，页面加载完成后再加载
			view.getSettings().setLoadsImagesAutomatically(true);
		}
	}

}
