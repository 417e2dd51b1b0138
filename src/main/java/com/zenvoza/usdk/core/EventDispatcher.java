/*
 * Moves SDK events onto the main thread. sendEvent wraps an event id and a Bundle into a message
 * for a Handler on the main Looper. The Handler first runs internal handling, then passes the same
 * id and bundle to the handler registered in SdkState. On any payment result, internal handling
 * stops the top-activity monitor; on success it records a pay channel from the observed packages,
 * and on login it may show a float view. post and postDelayed reuse the same Handler.
 */
package com.zenvoza.usdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvoza.usdk.api.IEventHandler;
import com.zenvoza.usdk.device.DeviceUtils;
import com.zenvoza.usdk.device.FloatViewManager;
import com.zenvoza.usdk.pay.PayOrderManager;

import java.util.Set;

/**
 * Dispatches events to the plugin and clients
 */
public final class EventDispatcher {
	private static Handler mainHandler = new Handler(
			Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {// notify
				int id = msg.arg1;
				Bundle bundle = (Bundle) msg.obj;
				// Internal handling runs before the client handler, so the pay channel is already
				// set when the client sees event 20.
				handleEvent(id, bundle);
				// 通知用户
				IEventHandler eventHandler = SdkState
						.getEventHandler();
				if (eventHandler != null) {
					try {
						eventHandler.handleEvent(id, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送一个事件到user和plugin
	 * 
	 * @param eventId
	 * @param bundle
	 */
	public static void sendEvent(int eventId, Bundle bundle) {
		mainHandler.obtainMessage(1, eventId, 0, bundle).sendToTarget();
	}

	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long delay) {
		mainHandler.postDelayed(runnable, delay);
	}

	private static void handleEvent(int event, Bundle data) {
		switch (event) {
		case 22: // 支付取消
		case 20: // 支付成功
		case 21: { // 支付失败
			TopActivityMonitor.stopMonitor();
			if (event == 20) {
				Set<String> apps = TopActivityMonitor.getTopActivities();
				if (apps != null && apps.size() > 0) {
					// Later matches overwrite earlier ones, so when both kinds of package are
					// present the last one iterated decides between 1 and 2.
					for (String pkg : apps) {
						if (pkg.contains("com.alipay")) {
							// 支付宝
							PayOrderManager.getInstance().setPayChannel(1);
						} else if (pkg.contains("com.tencent")) {
							// 微信
							PayOrderManager.getInstance().setPayChannel(2);
						}
					}
				}
			}
		}
			break;
		case 17: { // 登录成功
			// 显示悬浮窗
			Activity activity = SdkState.getCurrentActivity();
			if (activity != null) {
				boolean isDebug = DeviceUtils.isTestMode(activity);
				if(!isDebug){
					break;
				}
				boolean shown = SdkState.getSdkPlugin()
						.showSpeedFloatView(activity);
				// The plugin's float view comes first; FloatViewManager is used only when the
				// plugin returns false.
				if (!shown) {
					FloatViewManager
							.getInstance(activity)
							.show();
				}
			}
		}
			break;
		default:
			break;
		}
	}
}
