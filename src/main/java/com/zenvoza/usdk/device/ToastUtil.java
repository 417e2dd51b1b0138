/*
 * Shows toasts from any thread by posting a message to a Handler on the main looper, which builds
 * the toast with the SDK's stored application context.
 */
package com.zenvoza.usdk.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zenvoza.usdk.core.SdkState;

public class ToastUtil {

	/**
	 * Bound to the main looper so the Toast is created and shown on the UI thread even when
	 * showToast is called from a worker thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			Context context = SdkState.getAppContext();
			switch (msg.what) {
			case 1:
				// Non-string payloads are ignored; arg1 carries the duration set by the sender.
				if (msg.obj != null && (msg.obj instanceof String)) {
					Toast.makeText(context, (String) msg.obj, msg.arg1).show();
				}
				break;
			}
		};
	};

	public static void showToast(String msg) {
		// obtainMessage reuses a pooled Message already targeted at this handler, so sendToTarget
		// queues it there.
		Message message = handler.obtainMessage();
		message.what = 1;
		message.arg1 = Toast.LENGTH_SHORT;
		message.obj = msg;
		message.sendToTarget();
	}

	public static void showLongToast(String msg) {
		Message message = handler.obtainMessage();
		message.what = 1;
		message.arg1 = Toast.LENGTH_LONG;
		message.obj = msg;
		message.sendToTarget();
	}

}
