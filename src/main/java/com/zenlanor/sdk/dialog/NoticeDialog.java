/*
 * Shows a centered notice with a fixed title, the configured payment tip, a close icon and a
 * recharge button that opens the recharge screen. The constructor picks a portrait or landscape
 * layout, sets the window width from the screen size, and only then binds and wires the views.
 * Binding must come after setContentView because the views are looked up in the dialog's content.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.sdk.activity.RechargeActivity;
import com.zenlanor.sdk.base.SdkBaseDialog;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

public class NoticeDialog extends SdkBaseDialog {

	private ImageView closeImage;
	private TextView messageTitle;
	private Button rechargeButton;
	private TextView contentText;
	private ScrollView contentScrollView;

	public NoticeDialog(Activity activity) {
		this(activity, ResourceLookup.Style.sdkDialog);
	}

	public NoticeDialog(Activity activity, int themeResId) {
		super(activity, themeResId);

		int layoutId = ResourceLookup.Layout.cyDialogCoinNumNotEnough;
		// An orientation value of 0 selects the Land variant of the layout; any other value keeps
		// the default layout.
		if (SdkCore.getOrientation() == 0) {
			layoutId = ResourceLookup.Layout.cyDialogCoinNumNotEnoughLand;
		}
		setContentView(layoutId);
		// Gravity is written into the live attributes object, and the setAttributes call below
		// applies it together with the width.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(true);
		
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		int[] size = SdkUtils.getScreenSize(activity);
		int w = 0;
		int orientation = SdkCore.getOrientation();
		// Unlike the layout choice above, the width check compares against ORIENTATION_PORTRAIT.
		// Portrait gets 80% of the shorter side and anything else 50% of the longer side, for
		// example 864 or 960 pixels on a 1080x1920 screen.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (Math.min(size[0], size[1]) * 0.8);
		} else {
			w = (int) (Math.max(size[0], size[1]) * 0.5);
		}

		p.width = w;
		window.setAttributes(p);

		bindViews();
		setupViews();
	}

	private void bindViews() {
		closeImage = (ImageView) findViewById(ResourceLookup.Id.cyIvBtnClose);
		messageTitle = (TextView) findViewById(ResourceLookup.Id.cyTvTitle);
		rechargeButton = (Button) findViewById(ResourceLookup.Id.cyBtnRecharge);
		contentText = (TextView) findViewById(ResourceLookup.Id.cyTvTips);
		contentScrollView = (ScrollView) findViewById(ResourceLookup.Id.cyScrollView);
	}

	private void setupViews() {
		messageTitle.setText(activity
				.getString(ResourceLookup.Str.cyCCoinBalanceNotEnoughAndRecharge));
		contentText.setText(SdkConfig.payTip);
		// An empty or null tip hides the whole scroll area rather than showing an empty box.
		if(TextUtils.isEmpty(SdkConfig.payTip)){
			contentScrollView.setVisibility(View.GONE);
		}else{
			contentScrollView.setVisibility(View.VISIBLE);
		}

		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the recharge activity from the host activity, then dismisses the notice.
				Intent intent = new Intent(activity, RechargeActivity.class);
				activity.startActivity(intent);
				dismiss();
			}
		});
	}
}
