/*
 * Collects a real name and identity number before registration and checks them with RealNameVerify
 * without any account credentials. On success it stores them in SdkCore.realName and
 * SdkCore.idCardNumber, then routes to login or registration. Those two fields are cleared on
 * create and on every failure, so a skipped or failed check leaves them empty. Whether the user
 * may skip, by the cancel button or by back, depends on realNameAuthRegBefore through
 * canDismiss().
 */
package com.zenlanor.sdk.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.RealNameVerify;
import com.zenlanor.sdk.request.RealNameVerify.RealNameVerifyResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;

/***
 * 注册前的身份信息(姓名&身份证号)收集界面
 * 
 */
public class IdentityBeforeRegisterActivity extends AbsDialogActivity {

	private EditText nameInput;
	private EditText identityInput;
	private TextView hintView;

	/**
	 * Copied from the inputs at validation time. These copies, not the text read again in the
	 * background, are what a successful check stores.
	 */
	private String chineseName;
	private String identityNumber;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(getResources().getString(ResourceLookup.Str.cyBindUserIdentity));
		setCancelVisible(canDismiss());
		// Only the cancel label depends on realNameAuthReg; the cancel action is the same either
		// way.
		if (SdkConfig.realNameAuthReg == 0) {
			setCancelText("游客模式");
		} else {
			setCancelText("暂不实名");
		}
		setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping routes on without identity data, so the SdkCore fields stay as cleared
				// in onCreate.
				SdkUtils.routeToLoginOrRegister(IdentityBeforeRegisterActivity.this);
			}
		});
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
		hintView.setText(SdkConfig.realNameAuthRegBeforeTip);

		// Reset so that values from an earlier check are not carried into this registration.
		SdkCore.realName = "";
		SdkCore.idCardNumber = "";
	}

	private boolean validateInput() {
		chineseName = nameInput.getText().toString();
		identityNumber = identityInput.getText().toString();
		if (TextUtils.isEmpty(chineseName)) {
			showToast(ResourceLookup.Str.cyEnterUserNameTips);
		} else if (TextUtils.isEmpty(identityNumber)) {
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
		hintView = (TextView) view.findViewById(ResourceLookup.Id.cyTvTips);
		return view;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 2:
			// 获取输入的内容
			String userChineseName = nameInput.getText().toString();
			String userIdentity = identityInput.getText().toString();
			// 开始请求实名认证
			Message message = new Message();
			RealNameVerify task = new RealNameVerify();
			RealNameVerifyResult response = task.verifyRealName(userChineseName, userIdentity);

			if (response != null) {
				// Success needs both isSuccess() and state 1. A successful call with any other
				// state is shown as a failure with the server's message.
				if (response.isSuccess() && response.getState() == 1) {
					message.what = 18;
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
			// A failed check wipes both fields so that no half-verified identity is left behind.
			SdkCore.realName = "";
			SdkCore.idCardNumber = "";
			showToast((String) msg.obj);
			setEnsureText(getString(ResourceLookup.Str.cyDialogEnsure));
			setEnsureEnabled(true);
			break;
		case 18:
			// Stores the copies taken at validation, then routes on and closes this dialog.
			SdkCore.realName = chineseName;
			SdkCore.idCardNumber = identityNumber;
			SdkUtils.routeToLoginOrRegister(IdentityBeforeRegisterActivity.this);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When skipping is not allowed, back is consumed and a toast asks for the identity
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!canDismiss()) {
				ToastUtils.show(getString(ResourceLookup.Str.cyMustSubmitIdentity));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True unless realNameAuthRegBefore is 2. With 2, the cancel button is hidden and back is
	 * blocked.
	 */
	private boolean canDismiss() {
		return SdkConfig.realNameAuthRegBefore != 2;
	}

}
