package com.zenlanor.sdk.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.request.PhoneBindApi;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

/**
 * 支付前绑定手机号的界面，关闭后继续支付
 */
public class BindPhoneDialog extends AbsDialogActivity {

	public static PayInfo pendingPayInfo;

	private EditText phoneInput; // 手机号输入框
	private EditText smsCodeInput; // 验证码输入框
	private TextView sendCodeButton; // 发送验证码按钮
	private TextView hintView;
	private int countdownSeconds = 60; // 验证码倒计时变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(getString(ResourceLookup.Str.cyBindPhone));
		// 绑定为必须时不能取消
		setCancelVisible(!isBindRequired());
		setDialogCancelable(!isBindRequired());
		setEnsureText(getString(ResourceLookup.Str.cySureSubmit));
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
		hintView.setText(SdkConfig.phoneBindTip);
	}

	private boolean validateInput() {
		if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
			showToast(ResourceLookup.Str.cyInputYourPhoneNum);
		} else if (TextUtils.isEmpty(smsCodeInput.getText().toString().trim())) {
			showToast(ResourceLookup.Str.cyInputYourAuthcode);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyDialogBindPhone, null);
		phoneInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtPhone);
		smsCodeInput = (EditText) view
				.findViewById(ResourceLookup.Id.cyEtSmscode);
		sendCodeButton = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvSendCode);
		hintView = (TextView) view.findViewById(ResourceLookup.Id.cyTvTips);

		sendCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
					showToast(ResourceLookup.Str.cyInputYourPhoneNum);
				} else {
					sendEmptyBackgroundMessage(1);
				}
			}
		});
		return view;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		String userName = UserCache.getUserName();
		String password = UserCache.getPassword();
		String phone = phoneInput.getText().toString().trim();
		switch (msg.what) {
		case 1: {
			sendEmptyUiMessage(21);
			SendSmsRequest request = new SendSmsRequest();
			SendSmsRequest.SendSmsResult response = request.execute(userName,
					phone, 3);
			Message m = obtainUiMessage();
			if (response != null && response.isSuccess()) {
				m.what = 17;
			} else {
				m.what = 18;
				m.obj = response == null ? null : response.getMessage();
			}
			m.sendToTarget();
			break;
		}
		case 2: {
			String smsCode = smsCodeInput.getText().toString().trim();
			PhoneBindApi api = new PhoneBindApi();
			PhoneBindApi.PhoneBindResult result = api.bindPhone(userName,
					password, phone, smsCode);
			Message message = new Message();
			if (result != null) {
				if (result.isSuccess()) {
					message.what = 19;
					message.obj = phone;
				} else {
					message.what = 20;
					message.obj = result.getMessage();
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
		case 17:
			ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndWaitSms));
			break;
		case 18:
			removeUiMessages(21);
			sendCodeButton.setEnabled(true);
			countdownSeconds = 60;
			sendCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
			if (msg.obj != null && msg.obj instanceof String) {
				ToastUtils.show((String) msg.obj);
			} else {
				ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeFailedAndTryAgain));
			}
			break;
		case 19:
			// 修改User里面的绑定手机号
			User user = UserCache.getCurrentUser();
			if (user != null) {
				user.setBindPhoneNum((String) msg.obj);
				UserCache.setCurrentUser(user);
			}
			showToast(ResourceLookup.Str.cyBindPhoneSuccess);
			sendBroadcast(new Intent("com.zenlanor.sdk.action_bind_phone_state_change"));
			finish();
			break;
		case 20:
			showToast((String) msg.obj);
			setEnsureText(getString(ResourceLookup.Str.cySureSubmit));
			setEnsureEnabled(true);
			break;
		case 21:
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

	// 支付前绑定手机为 2 时必须绑定
	private boolean isBindRequired() {
		return SdkConfig.bindPhoneStatePay == 2;
	}

	@Override
	public void finish() {
		super.finish();
		if (pendingPayInfo != null) {
			SdkUtils.startPay(this, pendingPayInfo);
		}
		pendingPayInfo = null;
	}

}
