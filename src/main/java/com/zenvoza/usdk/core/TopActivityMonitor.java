package com.zenvoza.usdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 支付期间记录出现在最上层的应用包名，用来判断实际使用的支付应用
 */
public class TopActivityMonitor {
	private static final Set<String> topActivities = Collections.synchronizedSet(new HashSet<String>());

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static Runnable task;

	public static synchronized void startMonitor(final Context context) {
		stopMonitor();
		topActivities.clear();
		task = new Runnable() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
					topActivities.add(tasks.get(0).topActivity.getPackageName());
				}
				handler.postDelayed(this, 500);
			}
		};
		handler.post(task);
	}

	public static synchronized void stopMonitor() {
		if (task != null) {
			handler.removeCallbacks(task);
			task = null;
		}
	}

	public static Set<String> getTopActivities() {
		return topActivities;
	}
}
