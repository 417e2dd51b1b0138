/*
 * Asks the user to confirm installing a file. It shows the HTML text from the key_msg extra, and
 * the ensure button passes the path from the key_file_path extra to InstallHelper.
 */
package com.zenlanor.sdk.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenlanor.sdk.core.InstallHelper;
import com.zenlanor.sdk.resource.ResourceLookup;

/** 安装确认界面 */
public class InstallConfirmActivity extends AbsDialogActivity {

	private TextView messageView;
	private String message;
	private String filePath;

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyCommonDialogText, null);
		messageView = (TextView) view
				.findViewById(ResourceLookup.Id.cyTvDialogMessage);
		messageView.setGravity(Gravity.LEFT);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(getString(ResourceLookup.Str.cyWarmHint));
		message = getIntent().getStringExtra("key_msg");
		filePath = getIntent().getStringExtra("key_file_path");
		// A missing or empty message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(Html.fromHtml(message));
		}
		setEnsureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// filePath is read once in onCreate and is null when the extra is absent; it is
				// passed on unchanged.
				InstallHelper.getInstance().install(filePath);
			}
		});
		setEnsureText(getString(ResourceLookup.Str.cyInstallKnow));
	}

}
