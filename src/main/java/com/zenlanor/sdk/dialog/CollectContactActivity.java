package com.zenlanor.sdk.dialog;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.request.ContactBind;
import com.zenlanor.sdk.request.ContactBind.ContactBindResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;

/***
 * 登录后收集联系方式(手机号&QQ号)的界面
 * 
 */
public class CollectContactActivity extends AbsDialogActivity {

	private EditText phoneInput;
	private EditText qqInput;
	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(getIntent().getStringExtra("key_title"));
		hintView.setText(getIntent().getStringExtra("key_tips"));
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
	}

	/** 手机号和QQ号至少填一个，填了的要合法 */
	private boolean validateInput() {
		String phone = phoneInput.getText().toString().trim();
		String qq = qqInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(qq)) {
			showToast(ResourceLookup.Str.cyInputContactWay);
		} else if (!TextUtils.isEmpty(phone) && !SdkUtils.isValidPhone(phone)) {
			showToast(ResourceLookup.Str.cyInputRigthPhone);
		} else if (!TextUtils.isEmpty(qq) && !SdkUtils.isValidQq(qq)) {
			showToast(ResourceLookup.Str.cyInputRigthQq);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyDialogCollectContact, null);
		phoneInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtPhone);
		qqInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtQq);
		hintView = (TextView) view.findViewById(ResourceLookup.Id.cyTvTips);
		return view;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 2:
			String phone = phoneInput.getText().toString().trim();
			String qq = qqInput.getText().toString().trim();
			Message message = new Message();
			ContactBind task = new ContactBind();
			ContactBindResult response = task.bindContact(
					UserCache.getUserName(), UserCache.getPassword(), phone, qq);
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
			setEnsureText(getString(ResourceLookup.Str.cySureSubmit));
			setEnsureEnabled(true);
			break;
		case 18:
			showToast(ResourceLookup.Str.cySubmitSuccessAndThankYou);
			finish();
			break;
		}
	}

}
