package com.zenlanor.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.api.ISDKEventHandler;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.dialog.CollectContactActivity;
import com.zenlanor.sdk.dialog.IdentityAfterLoginActivity;
import com.zenlanor.sdk.dialog.ServiceMsgActivity;
import com.zenlanor.sdk.request.AccountStateRequest;

/**
 * 事件分发器
 */
public final class EventDispatcher {

	protected static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ISDKEventHandler eventHandler = SdkCore.getEventHandler();

					if (eventHandler != null) {
						int eventCode = msg.arg1;
						Bundle data = (Bundle) msg.obj;

						if (data != null) {
							User user = (User) data.getSerializable("extra_user");
							if (user != null) {
								User copyUser = user.copySimpleUser();
								data.putSerializable("extra_user", copyUser);
							}
						}

						try {
							eventHandler.handleEvent(eventCode,
									data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};

	public static void dispatchEvent(int eventCode,
			Bundle data) {
		Message msg = mainHandler.obtainMessage(1, eventCode, 0, data);
		msg.sendToTarget();
		runEventActions(eventCode, data);
	}

	public static void postToMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postToMainDelayed(Runnable runnable, long millis) {
		mainHandler.postDelayed(runnable, millis);
	}

	private static void runEventActions(int eventCode,
			Bundle data) {
		switch (eventCode) {
			case SDKEventCode.CODE_LOGIN_SUCCESS:
				SdkWorker.getInstance().requestUpdate();
				if (!TextUtils.isEmpty(SdkConfig.serviceMsg)) {
					Context context = SdkCore.getAppContext();

					if (context != null) {
						Intent intent = new Intent(context,
								ServiceMsgActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("key_msg", SdkConfig.serviceMsg);
						context.startActivity(intent);
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						AccountStateRequest task = new AccountStateRequest();
						final AccountStateRequest.AccountStateResult response = task
								.execute(UserCache.getUserName());
						if (response != null && response.isSuccess()) {

							if (response.getState() == 1) {
								EventDispatcher.postToMainDelayed(new Runnable() {
									@Override
									public void run() {
										Context context = SdkCore
												.getAppContext();

										if (context != null) {
											Intent intent = new Intent(
													context,
													CollectContactActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra(
													"key_tips",
													response.getTip());
											intent.putExtra(
													"key_title",
													response.getTitle());
											context.startActivity(intent);
										}
									}
								}, 2000);

							}
						}
					}
				}).start();
				if (UserCache.getRealNameState() != 1
						&& SdkConfig.realNameAuthLoginAfter != 0) {
					EventDispatcher.postToMainDelayed(new Runnable() {
						@Override
						public void run() {
							Context context = SdkCore.getAppContext();

							if (context != null) {
								Intent intent = new Intent(
										context,
										IdentityAfterLoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}
					}, 500);
				}
				if (SdkConfig.fcmState == 1 && SdkConfig.fcmInterval > 0) {
					SdkWorker.getInstance().startOnlineControl();
				}
				break;
		}
	}

}
