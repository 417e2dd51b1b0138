/*
 * Static entry points shared by SDK front ends. Most of them first check that the SDK core is
 * initialized, then hand version, exit, config and user queries to SdkCore and UserCache. A
 * payment is routed on the main thread to a real-name check screen, to a phone-binding screen, or
 * straight to payment. The route depends on SdkConfig flags and the cached user state, and the
 * chosen screen gets the pay info through its static pendingPayInfo field.
 */
package com.zenlanor.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlanor.session.UserCache;
import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.BindPhoneDialog;
import com.zenlanor.sdk.dialog.IdentityBeforePayActivity;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;

public abstract class AbsPlatform {

	/**
	 * Throws an unchecked exception on any call made before initialization, so a caller fails at
	 * once instead of reading unset core state. isLogin skips this check.
	 */
	protected static void checkInit() {
		if (!SdkCore.isInitialized())
			throw new RuntimeException("sdk还没有初始化.");
	}

	/**
	 * 获取SDK版本信息
	 * @return
	 */
	public static String getVersionName() {
		checkInit();
		return SdkCore.getSdkVersionName();
	}

	/**
	 * 当触发退出游戏时调用此方法
	 */
	public static void release(boolean isKill) {
		checkInit();
		SdkCore.exitProcess(isKill);
	}

	/**
	 * 获取SDK配置信息
	 */
	public static AbsSDKConfig getSDKConfig() {
		checkInit();
		return SdkCore.getSdkConfig();
	}

	/**
	 * 获取用户是否已经成功登陆
	 * @return
	 */
	public static boolean isLogin() {
		return UserCache.isLoggedIn();
	}

	/**
	 * 调用此方法后SDK会自动打开支付界面，当支付成功或者支付失败或者支付取消时会触发相应的事件。<br/>
	 */
	public static void invokePayActivity(final Activity activity, final PayInfo payInfo) {
		checkInit();
		SdkCore.setCurrentActivity(activity);
		if (payInfo == null) {
			ToastUtils.show(activity.getString(ResourceLookup.Str.cyPayinfoParameterCannotBeEmpty));
			return;
		}

		LogUtil.d("cysdk", payInfo.toString());

		// Both pending slots are cleared before routing, so a screen left from an earlier payment
		// cannot act on an old PayInfo. Only the branch taken below fills one of them again.
		IdentityBeforePayActivity.pendingPayInfo = null;
		BindPhoneDialog.pendingPayInfo = null;

		EventDispatcher.postToMain(new Runnable() {
			public void run() {
				// The real-name check comes before phone binding. If both flags are non-zero, a
				// user whose state is not 1 goes to the identity screen even when no phone is
				// bound.
				if (SdkConfig.realNameAuthPay != 0 && UserCache.getRealNameState() != 1){
					IdentityBeforePayActivity.pendingPayInfo = payInfo;
					Intent it = new Intent(activity, IdentityBeforePayActivity.class);
					activity.startActivity(it);
				} else if (SdkConfig.bindPhoneStatePay != 0 && TextUtils.isEmpty(UserCache.getBindPhoneNum())) {
					BindPhoneDialog.pendingPayInfo = payInfo;
					activity.startActivity(new Intent(activity, BindPhoneDialog.class));
				} else {
					SdkUtils.startPay(activity, payInfo);
				}
			}
		});
	}

	public static User getCurrentUser() {
		checkInit();
		return UserCache.copyCurrentUser();
	}

}
