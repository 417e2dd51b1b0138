/*
 * init hands fixed version values and the event handler to SdkCore, and invokeLogin starts a login
 * after a series of guards. invokeLogin needs prior init, records the activity and runs a one-time
 * task. It then stops with a toast when the network is down, installs a crash handler once, and
 * refuses while another login is in progress. Finally it marks a login as running, clears the
 * stored real-name and ID-card values, and opens the auto-login screen if a cached login user
 * exists, or the normal login flow if not.
 */
package com.zenlanor.sdk.api.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.session.UserFileStore;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.AbsPlatform;
import com.zenlanor.sdk.api.AbsSDKConfig;
import com.zenlanor.sdk.api.ISDKEventHandler;
import com.zenlanor.sdk.api.RoleInfo;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.CrashHandler;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;

/**
 * Thank you very much for using CYouSDK.
 * 
 */
public class CYouSDK extends AbsPlatform {
	/**
	 * The version name and code handed to SdkCore.init on each init call.
	 */
	private static final String SDK_VERSION_NAME = "1.6.0";
	private static final int SDK_VERSION_CODE = 160;

	/**
	 * Makes the crash handler install happen once, so repeated logins do not replace it.
	 * invokeLogin being synchronized guards this flag.
	 */
	private static boolean isSetExceptionHandler = false;

	/**
	 * 初始化SDK。<br/>
	 * 
	 * @param context
	 * @param sdkConfig
	 *            参考{@link AbsSDKConfig}
	 * @param sdkEventListener
	 *            SDK事件处理器，参考{@link ISDKEventHandler}
	 */
	public static void init(Context context, AbsSDKConfig sdkConfig, ISDKEventHandler sdkEventListener) {
		SdkCore.init(context, sdkConfig, SDK_VERSION_CODE, SDK_VERSION_NAME, sdkEventListener);
	}

	/**
	 * 调用此方法后SDK会自动打开登录页面，如果自登录页面登录成功后，游戏会触发{@link SDKEventCode#CODE_LOGIN_SUCCESS}事件，如果取消登录则触发
	 * {@link SDKEventCode#CODE_LOGIN_FAILED}或者{@link SDKEventCode#CODE_GO_BACK_TO_GAME}事件。<br/>
	 * 注：请在主线程调用
	 * 
	 * @param activity
	 */
	public synchronized static void invokeLogin(final Activity activity) {
		checkInit();
		SdkCore.setCurrentActivity(activity);

		SdkUtils.startTaskOnce();

		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtils.show(activity.getString(ResourceLookup.Str.cyCheckYourNetwork));
			return;
		}

		if (!isSetExceptionHandler) {
			isSetExceptionHandler = true;
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}

		if (activity == null || activity.isFinishing())
			return;

		// While the flag is set, later calls only show a wait toast. It is set below before either
		// branch runs, so a second tap cannot start a parallel login.
		if (SdkCore.loginInProgress) {
			ToastUtils.show(activity.getString(ResourceLookup.Str.cyLoggingAndWait));
			return;
		}

		// 确保只当前登录操作生效，其它处于等待登录状态的操作全部无效
		SdkCore.loginInProgress = true;
		SdkCore.realName = "";
		SdkCore.idCardNumber = "";

		User cacheUser = UserFileStore.findLoginUser();
		if (cacheUser == null) {// 普通登录
			SdkUtils.login(activity);
		} else {// 自动登录

			EventDispatcher.postToMain(new Runnable() {
				public void run() {
					activity.startActivity(new Intent(activity, AutoLoginActivity.class));
				}
			});
		}
	}

	/**
	 * 提交游戏中的角色信息。<br/>
	 * 
	 * @param roleInfo
	 *            角色信息对象<br/>
	 */
	public static void submitRoleInfo(RoleInfo roleInfo) {
		// Unlike the other entry points, this one does not call checkInit.
		SdkUtils.uploadRoleInfo(roleInfo);
	}
}
