package com.zenlanor.sdk.dialog;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.request.IdentityVerifyRequest;
import com.zenlanor.sdk.request.IdentityVerifyRequest.IdentityVerifyResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

/***
 * 登录后的身份信息(姓名&身份证号)认证界面
 * 
 */
public class IdentityAfterLoginActivity extends AbsDialogActivity {

	private EditText nameInput;
	private EditText identityInput;
	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(getString(ResourceLookup.Str.cyBindUserIdentity));
		setCancelVisible(canDismiss());
		setCancelText("暂不实名");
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
		hintView.setText(SdkConfig.realNameAuthLoginAfterTip);
	}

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
			IdentityVerifyRequest task = new IdentityVerifyRequest();
			IdentityVerifyResult response = task.execute(UserCache.getUserName(),
					UserCache.getPassword(), userChineseName, userIdentity);

			if (response != null) {
				if (response.isSuccess()) {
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
			showToast((String) msg.obj);
			setEnsureText(getString(ResourceLookup.Str.cyDialogEnsure));
			setEnsureEnabled(true);
			break;
		case 18:
			// 修改User里面的实名认证状态
			User user = UserCache.getCurrentUser();
			if (user != null) {
				user.setRealNameState(1);
				UserCache.setCurrentUser(user);
			}
			showToast(ResourceLookup.Str.cySubmitSuccess);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!canDismiss()) {
				ToastUtils.show(getString(ResourceLookup.Str.cyMustSubmitIdentity));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 登录后实名为 2 时必须完成认证
	private boolean canDismiss() {
		return SdkConfig.realNameAuthLoginAfter != 2;
	}

}
