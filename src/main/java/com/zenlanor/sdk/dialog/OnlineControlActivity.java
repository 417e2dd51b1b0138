/*
 * Shows an anti-addiction prompt set up from a serialized AntiAddictionResult in the intent. Its
 * fcmType picks the buttons: 1 allows skipping or entering identity, 2 offers identity or leaving
 * the app, 3 is a plain notice, and 4 only allows leaving. Type 0, or a missing extra, closes the
 * dialog at once. The identity button passes the type and the second tip to
 * OnlineControlIdentityActivity. The static active flag is true between onCreate and finish().
 */
package com.zenlanor.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.AntiAddictionQuery.AntiAddictionResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

/** 在线防沉迷对接活动 */
public class OnlineControlActivity extends AbsDialogActivity {

	public static boolean active = false;

	private TextView tipView;
	private AntiAddictionResult controlResponse;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		setDialogTitle("防沉迷提示");
		if (getIntent() != null
				&& getIntent().hasExtra(
						"key_onlinecontrolresponse")) {
			controlResponse = (AntiAddictionResult) getIntent()
					.getSerializableExtra(
							"key_onlinecontrolresponse");

			// A type outside 0 to 4 sets up no buttons but still shows the tip.
			int type = controlResponse.getFcmType();
			if (type == 0) {
				finish();
			} else {
				if (type == 1) {// 可暂不填写
					// Type 1 registers no cancel listener, unlike type 2, which exits on cancel.
					setDialogCancelable(true);
					setCancelText("暂不填写");
					setEnsureText("填写身份验证");
					setEnsureListener(identityListener);
				} else if (type == 2) {// 下线休息或填写身份验证
					setDialogCancelable(false);
					setCancelText("下线休息");
					setCancelListener(exitListener);
					setEnsureText("填写身份验证");
					setEnsureListener(identityListener);
				} else if (type == 3) {// 仅提示
					setDialogCancelable(true);
					setCancelVisible(false);
					setEnsureText("知道了");
				} else if (type == 4) {// 只能下线休息
					setDialogCancelable(false);
					setCancelVisible(false);
					setEnsureText("下线休息");
					setEnsureListener(exitListener);
				}
				tipView.setText(controlResponse.getFcmTip());
			}
		} else {
			finish();
		}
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackAllowed()) {
				// 允许使用回退按钮退出
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 是否允许back的弹框类型 */
	private boolean isBackAllowed() {
		// Back works only for types 1 and 3. For example, type 4 consumes it, which leaves the
		// exit button as the only way out.
		return controlResponse != null
				&& (controlResponse.getFcmType() == 1 || controlResponse
						.getFcmType() == 3);
	}

	private OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			SdkUtils.finishStoppedActivities();
			SdkCore.exitProcess(true);
		}
	};

	private OnClickListener identityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes getFcmTip2() rather than the tip shown here. It finishes this prompt after
			// starting the identity form so that only one of them stays open.
			Intent intent = new Intent(OnlineControlActivity.this, OnlineControlIdentityActivity.class);
			intent.putExtra(
					"key_fcm_type",
					controlResponse.getFcmType());
			intent.putExtra(
					"key_fcm_tip",
					controlResponse.getFcmTip2());
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void finish() {
		super.finish();
		active = false;
	}

}
