package com.zenvoza.usdk.core;

import android.app.Activity;
import android.content.Context;

import com.zenvoza.usdk.api.IEventHandler;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * SDK运行时的全局状态
 */
public class SdkState {
	private static Context appContext;

	private static Activity currentActivity;

	private static AbsSDKPlugin sdkPlugin;

	private static IEventHandler eventHandler;

	// 网络请求依次在此线程中执行
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static AbsSDKPlugin getSdkPlugin() {
		return sdkPlugin;
	}

	public static void setSdkPlugin(AbsSDKPlugin plugin) {
		sdkPlugin = plugin;
	}

	public static IEventHandler getEventHandler() {
		return eventHandler;
	}

	public static void setEventHandler(IEventHandler handler) {
		eventHandler = handler;
	}

	public static Future<?> runInBackground(Runnable task) {
		return worker.submit(task);
	}
}
