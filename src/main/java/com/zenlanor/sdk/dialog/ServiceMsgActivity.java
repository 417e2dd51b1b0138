/*
 * Displays one system message passed as JSON in the key_msg extra, as an HTML dialog with
 * clickable links. The screen closes at once if the extra is missing, the JSON is malformed, or
 * the message is flagged to be ignored. It also closes for a message that was the last one
 * recorded and is not forced. Recharge messages offer a recharge button and cancel, while other
 * messages offer only an acknowledge button. Every button marks the message read.
 */
package com.zenlanor.sdk.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenlanor.sdk.activity.RechargeActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.resource.ResourceLookup;

import org.json.JSONObject;

/**
 * 显示系统消息的 dialog 对话框
 * 
 */

public class ServiceMsgActivity extends AbsDialogActivity {

	private TextView contentView;
	private String messageJson;

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyCommonDialogText, null);
		contentView = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvDialogMessage);
		contentView.setGravity(Gravity.LEFT);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		messageJson = getIntent().getStringExtra("key_msg");
		if (!TextUtils.isEmpty(messageJson)) {
			try {
				JSONObject json = new JSONObject(messageJson);
				// getLong, getString and getInt throw when msgid, title, content or opttype is
				// missing, which ends in finish() below. isforce and ignore default to 0.
				final long msgId = json.getLong("msgid");
				String title = json.getString("title");
				String content = json.getString("content");
				final int optType = json.getInt("opttype");
				int isForce = json.optInt("isforce", 0); // 是否是不管是否读过都强制显示的消息
				int ignore = json.optInt("ignore", 0); // 1表示本条消息需要忽略

				if (ignore == 1) {
					finish();
					return;
				} else if (SendCountManager.getInstance().getLastMsgId() == msgId
						&& isForce == 0) {
					finish();
					return;
				}

				setDialogTitle(title);
				contentView.setText(Html.fromHtml(content));
				contentView.setMovementMethod(LinkMovementMethod.getInstance());

				// Opt type 1 is the recharge variant; any other value shows the plain acknowledge
				// form.
				if (optType == 1) {
					setEnsureText(getString(ResourceLookup.Str.cyIWantToRecharge));
					setEnsureListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ServiceMsgActivity.this,
									RechargeActivity.class);
							startActivity(intent);
							SendCountManager.getInstance().markMsgRead(msgId);
						}
					});

					setCancelListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SendCountManager.getInstance().markMsgRead(msgId);
						}
					});
				} else {
					setCancelVisible(false);
					setEnsureText(getString(ResourceLookup.Str.cyKnowed));

					setEnsureListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SendCountManager.getInstance().markMsgRead(msgId);
						}
					});
				}

			} catch (Exception e) {
				finish();
			}
		} else {
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation value 0 requests 80% of the height and other values 50%, with width passed
		// as -1.
		if (SdkCore.getOrientation() == 0) {
			setSizePercent(-1, 0.8);
		} else {
			setSizePercent(-1, 0.5);
		}
	}
}
