/*
 * Registration screen where the user enters a phone number, an SMS code and a password, then
 * registers and logs in with a single request. Clicks post work to the background handler: what 1
 * sends the code and what 2 registers. Results go back to the UI handler: 18 for a failed send, 19
 * for success, 20 for a failed registration and 21 for countdown ticks. On success the user is
 * cached, a login-success event is dispatched and the screen finishes. When the configured
 * registration state is 2, the guest cancel button is hidden and back is blocked.
 */
package com.zenlanor.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.framework.utils.ResourceUtil;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.PhoneLoginRequest;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

/**
 * 手机号注册界面
 */

public class PhoneRegisterActivity extends AbsDialogActivity {

	private EditText phoneInput; // 手机号输入框
	private EditText smsCodeInput; // 验证码输入框
	private EditText passwordInput; // 密码输入框
	private TextView sendCodeButton; // 发送验证码按钮
	private TextView toLoginButton; // 帐号登录按钮
	private CheckBox agreeCheckBox; // 同意用户协议复选框
	private TextView licenseButton; // 阅读用户协议按钮
	private int countdownSeconds = 60; // 验证码倒计时变量

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDialogTitle(getResources().getString(
				ResourceLookup.Str.cyPhoneRegisterTitle));
		// The guest-mode cancel button is offered only when phone registration can be skipped. It
		// opens the auto-login screen through the main-thread dispatcher.
		setCancelVisible(canSkipPhoneRegister());
		setCancelText("游客模式");
		setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventDispatcher.postToMain(new Runnable() {

					@Override
					public void run() {
						startActivity(new Intent(PhoneRegisterActivity.this,
								AutoLoginActivity.class));
					}
				});
			}
		});
		setEnsureText(getString(ResourceLookup.Str.cyPhoneRegisterAndLogin));
		bindEnsureListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		}, false);
	}

	/**
	 * 注册操作
	 */
	private void register() {
		String phone = phoneInput.getText().toString();
		String smsCode = smsCodeInput.getText().toString();
		String pwd = passwordInput.getText().toString();

		// The checks run in order, and only the first failure is toasted. The password must also
		// pass SdkUtils.isValidPassword.
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (TextUtils.isEmpty(smsCode)) {
			showToast("请输入验证码");
		} else if (TextUtils.isEmpty(pwd) || !SdkUtils.isValidPassword(pwd)) {
			showToast("请输入6-16位密码");
		} else if (!agreeCheckBox.isChecked()) {
			showToast("请勾选用户协议");
		} else {
			// The button is relabelled and disabled before posting, so a second tap cannot send
			// another request; what 20 restores both.
			setEnsureText("正在注册，请稍候...");
			setEnsureEnabled(false);
			sendEmptyBackgroundMessage(2);
		}
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyDialogPhoneRegister, null);
		phoneInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtPhone);
		smsCodeInput = (EditText) view
				.findViewById(ResourceLookup.Id.cyEtSmscode);
		passwordInput = (EditText) view
				.findViewById(ResourceLookup.Id.cyEtPassword);
		sendCodeButton = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvSendCode);
		toLoginButton = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvAccountLogin);
		agreeCheckBox = (CheckBox) view
				.findViewById(ResourceLookup.Id.cyCbLicense);
		licenseButton = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvAgreeLicenseText);

		sendCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneInput.getText().toString();
				// Only emptiness is checked here; the background handler starts the countdown.
				if (TextUtils.isEmpty(phone)) {
					showToast("请输入手机号");
				} else {
					sendEmptyBackgroundMessage(1);
				}
			}
		});

		toLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneRegisterActivity.this,
						AutoLoginActivity.class);
				intent.putExtra(AutoLoginActivity.entranceKey, 17);
				intent.putExtra(AutoLoginActivity.fromKey, 1);
				// Opens the account login screen and finishes this one.
				startActivity(intent);
				finish();
			}
		});

		licenseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLicenseDialog();
			}
		});

		return view;
	}

	/**使用协议对话框*/
	private void showLicenseDialog() {
		final MessageDialog dialog = new MessageDialog(this);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		int[] size = SdkUtils.getScreenSize(this);
		int w = 0;
		int h = 0;

		int orientation = SdkCore.getOrientation();
		// Portrait takes 80% of the shorter side, with height 1.5 times that width. Otherwise the
		// width is 50% of the longer side, with height 0.95 times it. On a 1080x1920 screen that
		// gives 864x1296 or 960x912.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (Math.min(size[0], size[1]) * 0.8);
			h = (int) (w * 1.5);
		} else {
			w = (int) (Math.max(size[0], size[1]) * 0.5);
			h = (int) (w * 0.95);
		}
		p.width = w;
		p.height = h;
		window.setAttributes(p);

		String license = ResourceUtil.getFileFromRaw(this,
				ResourceLookup.Raw.cyLicense);
		dialog.setTitle(getString(ResourceLookup.Str.cyUserAgreement));
		// A '|' in the raw license text marks a line break.
		dialog.setMessage(license.replace("|", "\n"));
		dialog.setGravity(Gravity.LEFT);
		dialog.setCancelVisible(false);
		dialog.setOkText(getString(ResourceLookup.Str.cyIKnow));
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 1: {
			// The countdown starts before the request so the button locks at once; a failed send
			// (what 18) cancels it.
			sendEmptyUiMessage(21);
			String mobile = phoneInput.getText().toString();
			SendSmsRequest request = new SendSmsRequest();
			SendSmsRequest.SendSmsResult response = request.execute("", mobile,
					1);
			if (response != null) {
				if (response.isSuccess()) {
					sendEmptyUiMessage(17);
				} else {
					Message m = obtainUiMessage();
					m.what = 18;
					m.obj = response.getMessage();
					m.sendToTarget();
				}
			} else {
				Message m = obtainUiMessage();
				m.what = 18;
				m.sendToTarget();
			}
			break;
		}
		case 2: {
			String phone = phoneInput.getText().toString();
			String smsCode = smsCodeInput.getText().toString();
			String pwd = passwordInput.getText().toString();
			PhoneLoginRequest loginRequest = new PhoneLoginRequest();
			// Sends the stored real name, ID card number and app id along with the phone, password
			// and code.
			String chineseName = SdkCore.realName;
			String userIdCard = SdkCore.idCardNumber;
			long appid = SdkCore.getAppId();
			PhoneLoginRequest.PhoneLoginResult loginResult = loginRequest.execute(
					phone, pwd, smsCode, chineseName, userIdCard, appid);
			Message message = new Message();
			if (loginResult != null) {
				if (loginResult.isSuccess()) {
					// 设置用户信息
					User user = loginResult.getUser();
					// The password is set on the user before caching, and the pay modes and server
					// config are saved, all before the UI is notified.
					user.setPassword(pwd);
					UserCache.setCurrentUser(user);
					CoinCalculator.setPayModes(loginResult.getPayModes());
					SdkUtils.saveConfigToCore(loginResult);
					message.what = 19;
					message.obj = user;
				} else {
					message.what = 20;
					message.obj = loginResult.getMessage();
				}
			} else {
				message.what = 20;
				message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
			}
			sendUiMessage(message);
			break;
		}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 18:
			// A failed send removes the pending tick, re-enables the button and resets the count,
			// so the next send starts again from 60.
			removeUiMessages(21);
			sendCodeButton.setEnabled(true);
			countdownSeconds = 60;
			sendCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
			if (msg.obj != null && msg.obj instanceof String) {
				ToastUtils.show((String) msg.obj);
			} else {
				ToastUtils
						.show(getString(ResourceLookup.Str.cySendAuthcodeFailedAndTryAgain));
			}
			break;

		case 19: {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(ResourceLookup.Str.cyRegisterSuccess));
			// Register coins are appended only when configured. The text is HTML, so it goes
			// through Html.fromHtml.
			if (!TextUtils.isEmpty(SdkConfig.registerCoin)) {
				sb.append(getString(ResourceLookup.Str.cyAccountReceiveCCoinNum,
						SdkConfig.registerCoin));
			}
			Spanned spanned = Html.fromHtml(sb.toString());
			ToastUtils.show(spanned);
			User user = (User) msg.obj;
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_user", user);
			// Reports login success to SDK listeners with the user under extra_user, then
			// broadcasts back-to-game before finishing.
			EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, bundle);
			sendBroadcast(new Intent("com.zenlanor.sdk.action_back_to_game"));
			finish();
			break;
		}
		case 20:
			// Both senders of what 20 put a String in obj.
			String errorMessage = (String) msg.obj;
			if (!TextUtils.isEmpty(errorMessage)) {
				ToastUtils.show(errorMessage);
			}
			setEnsureText(getString(ResourceLookup.Str.cyPhoneRegisterAndLogin));
			setEnsureEnabled(true);
			break;
		case 21:
			// The count is decremented before display, so the first tick shows 59. While it is
			// between 1 and 59, the button stays disabled and another tick is queued. At 0 the
			// count resets to 60 and the get-again label returns.
			sendCodeButton.setText("" + (--countdownSeconds)
					+ getString(ResourceLookup.Str.cySecond));
			if (countdownSeconds > 0 && countdownSeconds < 60) {
				sendCodeButton.setEnabled(false);
				sendEmptyUiMessageDelayed(21, 1000);
			} else {
				sendCodeButton.setEnabled(true);
				countdownSeconds = 60;
				sendCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
			}
			break;
		}
	}

	// 注册模式为 2 时必须完成手机号注册，此时返回 false
	private boolean canSkipPhoneRegister() {
		return SdkConfig.phoneRegState != 2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed, with a toast, only when registration is mandatory; otherwise normal
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && !canSkipPhoneRegister()) {
			ToastUtils.show("必须完成手机号注册哦");
			handled = true;
		} else {
			handled = super
					.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
