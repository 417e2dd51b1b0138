/*
 * Debug panel with three buttons whose results all land in one text view: device info from
 * SdkUtils, the pay-record list from PayRecordManager, or a cache reset guarded by a MessageDialog
 * confirmation. Views are looked up and wired in createContentView, and onClick picks the action
 * by the clicked view's id.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

public class AccountInfoDialog extends CommonDialog implements View.OnClickListener {

	private TextView resultText;
	private Button queryInfoButton;
	private Button payRecordButton;
	private Button logoutButton;

	public AccountInfoDialog(Activity activity) {
		super(activity);
		// LogUtil is switched into debug mode as soon as the dialog is constructed, before any
		// button is pressed.
		LogUtil.setDebug(true);
		setTitle(activity.getString(ResourceLookup.Str.cyDebugPattern));
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(ResourceLookup.Layout.cyDialogDebug, null);
		resultText = (TextView) view.findViewById(ResourceLookup.Id.cyTvInfo);
		queryInfoButton = (Button) view.findViewById(ResourceLookup.Id.cyBtn1);
		payRecordButton = (Button) view.findViewById(ResourceLookup.Id.cyBtn2);
		logoutButton = (Button) view.findViewById(ResourceLookup.Id.cyBtn3);

		resultText.setText(activity.getString(ResourceLookup.Str.cyHasNotOperateRecord));

		queryInfoButton.setOnClickListener(this);
		payRecordButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		// The OK and Cancel buttons are hidden, so the three action buttons are the only actions
		// offered.
		setOkVisible(false);
		setCancelVisible(false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// CommonDialog sees every click first; the id checks below act only on the three buttons
		// bound in createContentView.
		super.onClick(v);
		int id = v.getId();
		if (id == ResourceLookup.Id.cyBtn1) {
			String info = SdkUtils.buildDeviceInfo(getContext());
			resultText.setText(info);
		} else if (id == ResourceLookup.Id.cyBtn2) {
			String payRecordList = PayRecordManager.getInstance().getPayRecordList();
			if (TextUtils.isEmpty(payRecordList)) {
				resultText.setText(activity.getString(ResourceLookup.Str.cyHasNotRechargeRecord));
			} else {
				// Records arrive as one string separated by '|', so "a|b" is shown as two lines.
				resultText.setText(payRecordList.replace("|", "\n"));
			}
		} else if (id == ResourceLookup.Id.cyBtn3) {
			final MessageDialog dialog = new MessageDialog(activity);
			dialog.setTitle(activity.getString(ResourceLookup.Str.cyComfirmDialogTitle));
			dialog.setMessage(activity.getString(ResourceLookup.Str.cyIsSureToClearCachaData));
			dialog.setGravity(Gravity.CENTER);
			dialog.setOkText(activity.getString(ResourceLookup.Str.cyClear));
			dialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The cache is reset only after the user confirms, and the confirmation dialog
					// is dismissed before the reset runs.
					CachePaths.resetDirectories();
					resultText.setText(activity.getString(ResourceLookup.Str.cyCachaDataHasBeenClear));
				}
			});
			dialog.show();
		}
	}
}
