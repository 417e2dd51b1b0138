/*
 * Runs one Alipay payment through the WFT H5 plugin inside a transparent, full-screen activity and
 * returns the outcome to the caller as an Intent result. onCreate checks the intent extras, then
 * posts a delayed dialog message to the UI queue and a delayed order-creation message to the
 * background queue. The background handler creates the server order and posts the response back as
 * MSG_ORDER_RESULT, and the UI handler launches the plugin from it. onActivityResult turns a
 * success into a background coin query, and that query's result ends the activity. Each outcome is
 * reported through finishWithResult, which always ends in finish.
 */
package com.zenlanor.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.AliPayCancelReport;
import com.zenlanor.sdk.callback.AliPayFailReport;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;

import java.util.UUID;

import org.json.JSONObject;

public class AliPayWFTActivity extends BaseSDKWorkerFragmentActivity {

	private Activity activity;
	/**
	 * Order number sent with the server order and returned as pay_outorderid; it is set in
	 * MSG_CREATE_ORDER and is still null if the activity finishes before that runs.
	 */
	private String outTradeNo;

	/**
	 * Read from key_pay_target. The value 1 takes the order number from PayInfo, any other value
	 * gets a fresh UUID, and -1 means the extra was missing.
	 */
	private int payTarget;
	/**
	 * Amount from key_input_money; it is multiplied by 100 before it goes to the server, and -1
	 * means the extra was missing.
	 */
	private int inputMoney;

	private ProgressDialog progressDialog;
	/**
	 * Time of the last back-key press while the dialog is up. Because it starts at 0, the first
	 * press always counts as a first press.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Static, so every instance shares it; finish() resets it to false.
	 */
	public static boolean payRunning = false;

	// UI块
	private final int MSG_SHOW_DIALOG = 32;
	private final int MSG_ORDER_RESULT = 33;
	private final int MSG_COIN_RESULT = 34;

	// Background块
	private final int MSG_CREATE_ORDER = 16;
	/**
	 * Codes 16 and 17 are matched only in handleBackgroundMessage, and 32 to 34 only in
	 * handleUiMessage.
	 */
	private final int MSG_LOGIN_AND_CHARGE = 17;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;

		// Both extras default to -1, so a missing one is caught below before any dialog or order
		// exists.
		payTarget = getIntent().getIntExtra("key_pay_target", -1);
		inputMoney = getIntent().getIntExtra("key_input_money", -1);

		if (payTarget == -1 || inputMoney == -1) {
			// Finishing here leaves progressDialog null, and finish() checks for that.
			finishWithResult(2, "payTarget or money is wrong.", -1);
			return;
		}

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// setFinishOnTouchOutside exists only from API 11, hence the guard; it stops a touch
		// outside the window from closing the payment screen.
		if (SdkUtils.getSdkInt() >= 11) {
			setFinishOnTouchOutside(false);
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog is cancelable, but the key listener below consumes back-key-down events, so a
		// single back press does not end the payment.
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 一秒内连续按两次返回键则结束支付
					if (System.currentTimeMillis() - lastBackPressTime > 1000) {
						// Example: a first press at t=5000 ms only records the time. A second
						// press at 5600 (600 ms later) cancels with result 3, while one at 6200
						// (1200 ms later) just becomes the new first press.
						lastBackPressTime = System.currentTimeMillis();
					} else {
						finishWithResult(3,
								getString(ResourceLookup.Str.cyPaymentHasCancelDonotToPay),
								-1);
					}
					// Returning true for each back-key-down keeps the dialog's default back
					// handling from acting on it.
					return true;
				}
				return false;
			}

		});
		// The dialog and order creation both start 300 ms later, on the UI and background queues.
		// In this class, order creation does not ask for the dialog itself.
		this.sendEmptyUiMessageDelayed(MSG_SHOW_DIALOG, 300);
		this.sendEmptyBackgroundMessageDelayed(MSG_CREATE_ORDER, 300);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		// Messages can still arrive after finish has begun; they are dropped here instead of
		// touching a closing activity.
		if (this.isFinishing()) {
			finish();
			return;
		}

		// isDestroyed exists only from API 17.
		if (SdkUtils.getSdkInt() >= 17) {
			if (isDestroyed()) {
				finish();
				return;
			}
		}

		switch (msg.what) {
		case MSG_SHOW_DIALOG:
			try {
				// show() can throw once the window is no longer valid, so a failure is only
				// logged.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_ORDER_RESULT:
			// A null or foreign obj means the background call gave no usable response, which is
			// treated as a failed request (result 2).
			if (msg.obj == null
					|| !(msg.obj instanceof PayOrderApi.PayOrderResult)) {
				finishWithResult(2,
						getString(ResourceLookup.Str.cyRequestPayFailed), -1);
				break;
			}

			PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
			if (resp.isSuccess()) {
				String orderId = resp.getOrderId();
				// payData is a JSON string. Only its token_id field is used, and it defaults to an
				// empty string when absent.
				String upPayReqString = resp.getPayData();
				String tokenId = "";
				try {
					JSONObject obj = new JSONObject(upPayReqString);
					tokenId = obj.optString("token_id", "");

					RequestMsg requestMsg = new RequestMsg();
					requestMsg.setTokenId(tokenId);
					// The plugin gets the server's order id, not outTradeNo.
					requestMsg.setOutTradeNo(orderId);
					requestMsg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
					// Starts the plugin's H5 payment, and this activity then waits for
					// onActivityResult. A malformed payData throws in the JSONObject constructor
					// and ends in the catch as result 2. The dialog stays up until finish
					// dismisses it.
					PayPlugin.unifiedH5Pay(this, requestMsg);
				} catch (Exception e) {
					finishWithResult(2,
							getString(ResourceLookup.Str.cyRequestPayFailed), -1);
				}
			} else {
				finishWithResult(2, resp.getMessage(), -1);
			}
			break;

		case MSG_COIN_RESULT:
			if (msg.obj == null
					|| !(msg.obj instanceof CoinQueryRequest.CoinQueryResult)) {
				// The payment has already gone through here, so a failed coin query still reports
				// result 1, with coin count -1 and a suffix naming the cause.
				finishWithResult(
						1,
						getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)
								+ "(network_error)", -1);
				break;
			}

			CoinQueryRequest.CoinQueryResult coinResult = (CoinQueryRequest.CoinQueryResult) msg.obj;
			if (coinResult.isSuccess()) {
				int coinNum = coinResult.getCoins();
				finishWithResult(1,
						getString(ResourceLookup.Str.cyPaySuccess), coinNum);
			} else {
				// 充值成功，但是查账失败
				finishWithResult(
						1,
						getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)
								+ "(unknow)", -1);
			}
			break;

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);

		if (this.isFinishing()) {
			finish();
			return;
		}

		if (SdkUtils.getSdkInt() >= 17) {
			if (isDestroyed()) {
				finish();
				return;
			}
		}

		switch (msg.what) {
		case MSG_CREATE_ORDER:
			// Pay-type code sent to the server for this channel.
			int payType = 7;
			String username = UserCache.getUserName();
			long appid = SdkCore.getAppId();
			int target = payTarget;
			// Example: an inputMoney of 6 gives 600.
			int money = this.inputMoney * 100; // 支付金额，单位分
			outTradeNo = "";
			String serverid = "";
			String roleId = "";
			String ext1 = "";
			String ext2 = "";
			String userid = UserCache.getUserId();
			String servername = "";
			String roleName = "";
			String rolelevel = "";
			PayInfo pi = SdkCore.getPayInfo();
			if (pi != null) {
				serverid = pi.getServerId();
				roleId = pi.getRoleId();
				ext1 = pi.getExt1();
				ext2 = pi.getExt2();
				servername = pi.getServerName();
				roleName = pi.getRoleName();
				rolelevel = pi.getRoleLevel();
			}

			// 计费点处生成
			// 用户中心充值生成
			if (payTarget == 1) { // 应用充值
				// Without PayInfo, an app payment keeps the empty order number set above.
				if (pi != null) {
					outTradeNo = pi.getOrderId();
				}
			} else { // 用户中心充值
				outTradeNo = UUID.randomUUID().toString();
			}

			PayOrderApi task = new PayOrderApi();
			// This is a blocking call. Its response, possibly null, is passed to the UI queue
			// unchanged and checked there.
			PayOrderApi.PayOrderResult response = task.createPayOrder(payType, username,
					appid, target, money, outTradeNo, serverid, roleId, ext1,
					ext2, userid, servername, rolelevel, roleName);

			Message message = obtainUiMessage();
			message.what = MSG_ORDER_RESULT;
			message.obj = response;
			message.sendToTarget();
			break;
		case MSG_LOGIN_AND_CHARGE:
			// The dialog is usually already showing from onCreate, and the UI handler skips show()
			// when it is.
			sendEmptyUiMessage(MSG_SHOW_DIALOG);
			String userName = UserCache.getUserName();
			String password = UserCache.getPassword();
			CoinQueryRequest rct = new CoinQueryRequest();
			// Fetches the user's coin balance with the cached credentials after the plugin
			// reported success.
			CoinQueryRequest.CoinQueryResult resp = rct.execute(userName, password);
			Message newMsg = obtainUiMessage();
			newMsg.what = MSG_COIN_RESULT;
			newMsg.obj = resp;
			newMsg.sendToTarget();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No returned Intent is treated as not paid (result 2).
		if (data == null) {
			finishWithResult(2, getString(ResourceLookup.Str.cyUnPay), -1);
			return;
		}
		String respCode = data.getExtras()
				.getString("resultCode");
		// Only a resultCode extra equal to success, ignoring case, counts as paid; a missing,
		// empty or other value is reported as unpaid.
		if (!TextUtils.isEmpty(respCode)
				&& respCode.equalsIgnoreCase("success")) {
			// 支付成功，后台查询账变记录
			sendEmptyBackgroundMessage(MSG_LOGIN_AND_CHARGE);
		} else {
			finishWithResult(2, getString(ResourceLookup.Str.cyUnPay), -1);
		}
	}

	// resultCode: 1--成功；2--失败；3--取消
	private void finishWithResult(int resultCode, String msg, int coinNum) {
		if (resultCode == 1) {
			// Only successful payments record outTradeNo with PayRecordManager.
			PayRecordManager.getInstance().saveOrderId(outTradeNo);
		}
		// Result 1 sends no stats report, while 2 and 3 each send their own report.
		if (resultCode == 2) {
			StatsExecutor.execute(new AliPayFailReport());
		} else if (resultCode == 3) {
			StatsExecutor.execute(new AliPayCancelReport());
		}
		if (TextUtils.isEmpty(msg)) {
			msg = "unknown msg";
		}
		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("pay_msg", msg);
		intent.putExtra("pay_outorderid", outTradeNo);
		intent.putExtra("pay_target", payTarget);
		intent.putExtra("pay_money", inputMoney);
		intent.putExtra("pay_coin_num", coinNum);
		// RESULT_OK is set for every outcome, so the caller must read pay_result to tell success,
		// failure and cancel apart.
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		// finish can run more than once, since the handlers call it again when isFinishing is
		// already true. The isShowing check keeps dismiss from repeating, and the null check
		// covers an early finish in onCreate.
		payRunning = false;
		LogUtil.d("cysdk", "alipay-wft finish");
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
}
