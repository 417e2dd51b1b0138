/*
 * Collects a real name and identity number for an anti-addiction check whose type and tip arrive
 * as intent extras. Type 0, including a missing extra, closes the dialog at once. Type 1 can be
 * dismissed and has no cancel button; type 2 can't be dismissed and turns cancel into an exit from
 * the whole app. Submitting validates, disables the button and posts message 2. The background
 * handler verifies with the user's credentials and answers 18 with the whole result or 19 with an
 * error text. On success the current user is marked verified, and if the result asks for it,
 * OfflineForceActivity opens before this dialog finishes.
 */
package com.zenlanor.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.IdentityVerifyRequest;
import com.zenlanor.sdk.request.IdentityVerifyRequest.IdentityVerifyResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

/*** 在线防沉迷身份认证的对接工作 */
public class OnlineControlIdentityActivity extends AbsDialogActivity {

	public static boolean active = false;

	/**
	 * Stays 0 when key_fcm_type is missing, which closes the dialog in onCreate.
	 */
	private int controlType;
	private String tipText;

	private EditText nameInput;
	private EditText identityInput;
	private TextView tipView;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		setDialogTitle("防沉迷身份验证");
		if (getIntent() != null
				&& getIntent().hasExtra("key_fcm_type")) {
			controlType = getIntent().getIntExtra(
					"key_fcm_type", 0);
		}
		if (getIntent() != null
				&& getIntent().hasExtra("key_fcm_tip")) {
			tipText = getIntent().getStringExtra("key_fcm_tip");
		}

		if (controlType == 0) {
			finish();
		} else {
			// Types other than 1 and 2, such as 3, skip the cancel setup but still show the form.
			if (controlType == 1) {
				setDialogCancelable(true);
				setCancelVisible(false);
			} else if (controlType == 2) {
				setDialogCancelable(false);
				setCancelVisible(true);
				setCancelText("下线休息");
				setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Same exit order as the other prompts: close this dialog, finish the
						// stopped activities, then exit the process.
						SdkUtils.finishStoppedActivities();
						SdkCore.exitProcess(true);
					}
				});
			}

			setEnsureText(getString(ResourceLookup.Str.cyDialogEnsure));
			bindEnsureListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!validateInput())
						return;
					setEnsureText(getString(ResourceLookup.Str.cySubmiting));
					setEnsureEnabled(false);
					sendEmptyBackgroundMessage(2);
				}
			}, /* closeOnClick */false);
			tipView.setText(tipText);
		}
	}

	/**
	 * Returns true only when both fields are non-empty, and toasts for the name first.
	 */
	private boolean validateInput() {
		String userChineseName = nameInput.getText().toString();
		String userIdentity = identityInput.getText().toString();
		if (TextUtils.isEmpty(userChineseName)) {
			showToast(ResourceLookup.Str.cyEnterUserNameTips);
		} else if (TextUtils.isEmpty(userIdentity)) {
			showToast(ResourceLookup.Str.cyEnterUserIdentityTips);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyDialogCollectIdentity, null);
		nameInput = (EditText) view
				.findViewById(ResourceLookup.Id.cyChineseUsername);
		identityInput = (EditText) view
				.findViewById(ResourceLookup.Id.cyUserIdentity);
		tipView = (TextView) view.findViewById(ResourceLookup.Id.cyTvTips);
		return view;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		String userName, password;
		// Credentials come from the live session when logged in, otherwise from the cached ones.
		if (UserCache.isLoggedIn()) {
			userName = UserCache.getUserName();
			password = UserCache.getPassword();
		} else {
			userName = UserCache.getCachedUserName();
			password = UserCache.getCachedPassword();
		}
		switch (msg.what) {
		case 2:
			// 获取输入的内容
			String userChineseName = nameInput.getText().toString();
			String userIdentity = identityInput.getText().toString();
			// 开始请求实名认证
			Message message = new Message();
			IdentityVerifyRequest task = new IdentityVerifyRequest();
			IdentityVerifyResult response = task.execute(userName, password,
					userChineseName, userIdentity);

			if (response != null) {
				if (response.isSuccess()) {
					message.what = 18;
					// The whole result goes to the UI handler because the force-offline fields are
					// read there.
					message.obj = response;
				} else {
					message.what = 19;
					message.obj = response.getMessage();
				}
			} else {
				message.what = 19;
				message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
			}
			sendUiMessage(message);

			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 19:
			showToast((String) msg.obj);
			setEnsureText(getString(ResourceLookup.Str.cyDialogEnsure));
			setEnsureEnabled(true);
			break;
		case 18:
			// 修改User里面的实名认证状态
			User user = UserCache.getCurrentUser();
			if (user != null) {
				// State 1 is written to the current user before any offline notice starts.
				user.setRealNameState(1);
				UserCache.setCurrentUser(user);
			}
			showToast(ResourceLookup.Str.cySubmitSuccess);
			if (msg.obj != null
					&& msg.obj instanceof IdentityVerifyResult) {
				IdentityVerifyResult resp = (IdentityVerifyResult) msg.obj;
				//继续启动强制下线的弹框
				if (resp.getForceOffline() == 1) {
					Intent intent = new Intent(this,
							OfflineForceActivity.class);
					intent.putExtra("key_offline_tip",
							resp.getOfflineTips());
					startActivity(intent);
				}
			}
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				// 允许使用回退按钮退出
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 只有类型1允许回退
	private boolean canGoBack() {
		// Only type 1 lets back close the form; under type 2, back is consumed, so the user must
		// submit or exit.
		return controlType == 1;
	}

	@Override
	public void finish() {
		// Cleared on every finish, including the early one for type 0.
		super.finish();
		active = false;
	}

}
