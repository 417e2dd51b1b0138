/*
 * Payment-success dialog that shows an optional rebate, an auto-login prompt for users flagged as
 * auto, and buttons to return to the game or open AutoLoginActivity. The rebate count must be set
 * before show, which reads it; the order id is read only when a button is clicked. Returning to
 * the game, by button, close icon or the static backToGame, dispatches a pay-success event
 * carrying the order id and then broadcasts a back-to-game intent.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.SdkBaseDialog;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;

public class OrderResultDialog extends SdkBaseDialog {
	
	/**
	 * Static, so the id last set through any instance is the one backToGame receives from the
	 * close and back buttons.
	 */
	public static String currentOrderId;
	private Button backToGameButton;
	private Button autoLoginButton;
	
	private TextView autoLoginTipText;
	private TextView giveBackText;
	
	private ImageView closeImage;
	
	private int giveBackCoinNum;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every click dismisses first; because the dialog is not cancelable, these three views
			// are the way out.
			dismiss();
			
			if (v == backToGameButton || v == closeImage) {
				backToGame(activity, currentOrderId);
			} else if (v == autoLoginButton) {
				//跳转到游客登录页面
				Intent intent=new Intent(activity, AutoLoginActivity.class);
				//跳转进游客登录页面
				intent.putExtra(AutoLoginActivity.entranceKey, 19);
				activity.startActivity(intent);
			}
		}
	};

	public OrderResultDialog(Activity activity) {
		this(activity, ResourceLookup.Style.sdkDialog);
	}

	public OrderResultDialog(Activity activity, int theme) {
		super(activity, theme);
		setContentView(ResourceLookup.Layout.cyDialogPaySuccess);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int[] screenSize = SdkUtils.getScreenSize(activity);
		
		int activityOrientation = SdkCore.getOrientation();
		int dialogWidth;
		// Portrait uses 80% of the shorter side and landscape 50% of the longer one: on a
		// 1080x1920 screen that is 864 px and 960 px.
		if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
			dialogWidth = (int)(Math.min(screenSize[0], screenSize[1]) * 0.8);
		} else {
			dialogWidth = (int)(Math.max(screenSize[0], screenSize[1]) * 0.5);
		}
		lp.width = dialogWidth;
		window.setAttributes(lp);
		
		// setContentView must run before bindViews, since findViewById finds these views only once
		// the layout is set.
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		closeImage = (ImageView) findViewById(ResourceLookup.Id.cyIvBtnClose);
		
		autoLoginButton = (Button) findViewById(ResourceLookup.Id.cyBtnResetAccount);
		backToGameButton = (Button) findViewById(ResourceLookup.Id.cyBtnBackToGame);
		giveBackText = (TextView) findViewById(ResourceLookup.Id.cyTvGiveBackCoin);
		autoLoginTipText = (TextView) findViewById(ResourceLookup.Id.cyTvResetAccountTips);
	}

	private void bindListeners() {
		
		closeImage.setOnClickListener(clickListener);
		autoLoginButton.setOnClickListener(clickListener);
		backToGameButton.setOnClickListener(clickListener);
	}
	
	public void setOutOrderId(String outOrderId) {
		this.currentOrderId = outOrderId;
		LogUtil.d("cysdk", "ourOrderId:" + this.currentOrderId);
	}
	
	public void setGiveBackCoinNum(int coinNum) {
		giveBackCoinNum = coinNum;
	}

	@Override
	public void show() {
		super.show();
		// A rebate above zero is shown and broadcast as a user-info change; zero or a negative
		// count hides the line.
		if (giveBackCoinNum > 0) {
			giveBackText.setText(activity.getString(ResourceLookup.Str.cyRebateCCionNum, giveBackCoinNum));
			giveBackText.setVisibility(View.VISIBLE);
			
			activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
		} else {
			giveBackText.setVisibility(View.GONE);
		}
		
		User user = UserCache.getCurrentUser();
        
		// The auto-login button and its tip are made visible only when there is a current user
		// with isAuto equal to 1.
		if(user!=null && user.getIsAuto()==1)
		{
			autoLoginButton.setVisibility(View.VISIBLE);
			autoLoginTipText.setVisibility(View.VISIBLE);
		}
	}
	
	public static void backToGame(Activity activity, String orderId) {
		// A null or empty order id skips the pay-success event, but the back-to-game broadcast
		// still goes out whenever an activity is given.
		if (!TextUtils.isEmpty(orderId)) {
			Bundle bundle = new Bundle();
			bundle.putString("extra_out_order_id", orderId);
			EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_SUCCESS, bundle);
		}
		
		//发送返回游戏的广播
		if (activity != null) {
			activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_back_to_game"));
		}
	}
}
