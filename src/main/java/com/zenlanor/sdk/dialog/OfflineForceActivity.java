/*
 * Shows an anti-addiction notice that can't be dismissed and whose only button closes the app.
 * That button finishes this dialog, then the stopped activities, then exits the process. The
 * static active flag stays true from onCreate until finish().
 */
package com.zenlanor.sdk.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

/***
 * 强制下线的Dialog界面
 * 
 */
public class OfflineForceActivity extends AbsDialogActivity {

	// 是否正在显示
	public static boolean active = false;

	private TextView tipView;
	private String offlineTip;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		setDialogTitle("防沉迷提示");
		// Without the key_offline_tip extra, the text view keeps the layout's default text.
		if (getIntent() != null
				&& getIntent().hasExtra("key_offline_tip")) {
			offlineTip = getIntent().getStringExtra(
					"key_offline_tip");
			tipView.setText(offlineTip);
		}

		setCancelVisible(false);
		setEnsureText("下线休息");

		setEnsureListener(exitListener);
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyCommonDialogText, null);
		tipView = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvDialogMessage);
		tipView.setGravity(Gravity.LEFT);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the exit button is the only way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Calling finish() first clears active before the process exit is requested.
			finish();
			SdkUtils.finishStoppedActivities();
			SdkCore.exitProcess(true);
		}
	};

	@Override
	public void finish() {
		super.finish();
		active = false;
	}
}
