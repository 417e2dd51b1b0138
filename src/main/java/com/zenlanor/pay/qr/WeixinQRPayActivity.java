/*
 * Pays through a QR code supplied by the server. onCreate validates the target and amount and
 * queues both the wait dialog and the order request. handleBackgroundMessage creates the order,
 * and handleUiMessage decodes the Base64 "imagedata" from the pay data and shows it in a
 * QrCodePayDialog. A dialog result of 1 queues a coin-balance query whose outcome ends the flow as
 * a success, while other answers, a failed order or a quick double back press end it as a cancel
 * or an error. finishWithResult returns the outcome as an intent result, and finish() resets the
 * static payInProgress flag and dismisses the wait dialog.
 */
package com.zenlanor.pay.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.WeixinPayCancelReport;
import com.zenlanor.sdk.callback.WeixinPayFailReport;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.QrCodePayDialog;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.resource.Base64Utils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;

import java.util.UUID;

import org.json.JSONObject;

public class WeixinQRPayActivity extends BaseSDKWorkerFragmentActivity {
	
	/**
	 * Static, so it is shared by every instance of this class; finish() resets it to false.
	 */
	public static boolean payInProgress = false;

	private Activity activity;
	private ProgressDialog progressDialog;
	private int payTarget;
	private int inputMoney;
	private String outOrderId;

	/**
	 * Time of the last back press on the wait dialog; it is 0 until the first press.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Codes 32 to 34 are handled in handleUiMessage, and 16 and 17 in handleBackgroundMessage.
	 */
	private final int msgShowProgress = 32;
	private final int msgPayResult = 33;
	private final int msgCoinResult = 34;
	private final int msgBgPay = 16;
	private final int msgBgCheck = 17;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;
		payTarget = getIntent().getIntExtra("key_pay_target", -1);
		inputMoney = getIntent().getIntExtra("key_input_money", -1);

		if (payTarget == -1 || inputMoney == -1) {
			finishWithResult(2, "payTarget or money is wrong.", -1);
			return;
		}

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		if (SdkUtils.getSdkInt() >= 11) {
			setFinishOnTouchOutside(false);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelable so that back presses reach the key listener, which consumes them, so a single
		// press does not close the dialog.
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// a second back press within one second aborts the payment
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// A first press at 5000 ms is stored; a second press at 5600 ms is 600 ms
					// later and cancels, while one at 6200 ms is 1200 ms later and only restarts
					// the window.
					if (System.currentTimeMillis() - lastBackPressTime > 1000) {
						lastBackPressTime = System.currentTimeMillis();
					} else {
						finishWithResult(3, getString(ResourceLookup.Str.cyPaymentHasCancelDonotToPay), -1);
					}
					return true;
				}
				return false;
			}
		});

		// Both messages fire after 300 ms, and here the wait dialog is requested directly instead
		// of from the background handler.
		sendEmptyUiMessageDelayed(msgShowProgress, 300L);
		sendEmptyBackgroundMessageDelayed(msgBgPay, 300L);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (isFinishing()) {
			finish();
			return;
		}
		if (SdkUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
			finish();
			return;
		}

		switch (msg.what) {
			case msgShowProgress:
				try {
					// show() is wrapped because it can throw once the window is no longer valid;
					// the error is only printed.
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case msgPayResult:
				if (msg.obj != null && msg.obj instanceof PayOrderApi.PayOrderResult) {
					PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
					if (resp.isSuccess()) {
						// Server order id, passed to the dialog together with the decoded image.
						String orderId = resp.getOrderId();
						String upPayReqString = resp.getPayData();

						try {
							JSONObject job = new JSONObject(upPayReqString);
							// A missing "imagedata" gives an empty string, and any exception from
							// parsing, decoding or showing the dialog ends as a request failure.
							String imagedata = job.optString("imagedata", "");

							byte[] byteData = Base64Utils.decodeBytes(imagedata);
							QrCodePayDialog dialog = new QrCodePayDialog(activity);
							dialog.showQrCode(byteData, orderId);
							dialog.setResultListener(new QrCodePayDialog.OnResultListener() {

								@Override
								public void onResult(int result) {
									// Only result 1 continues to the balance check; every other
									// value is treated as a cancel.
									if (result == 1) {
										sendEmptyBackgroundMessage(msgBgCheck);
									} else {
										finishWithResult(3, getString(ResourceLookup.Str.cyHasCancelPayment), -1);
									}
								}

							});
							dialog.show();
						} catch (Exception e) {
							finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
						}
					} else {
						finishWithResult(2, resp.getMessage(), -1);
					}
				} else {
					finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
				}
				break;

			case msgCoinResult:
				// The payment was confirmed in the dialog, so every branch reports result 1, with
				// coin count -1 when the balance query failed.
				if (msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult) {
					CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
					if (resp.isSuccess()) {
						int coinNum = resp.getCoins();
						finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccess), coinNum);
					} else {
						finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(unknow)", -1);
					}
				} else {
					finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(network_error)", -1);
				}
				break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (isFinishing()) {
			finish();
			return;
		}
		if (SdkUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
			finish();
			return;
		}

		switch (msg.what) {
			case msgBgPay:
				// Fixed pay type value passed to createPayOrder.
				int paytype = 103;
				String username = UserCache.getUserName();
				long appid = SdkCore.getAppId();
				int target = payTarget;
				// Amount scaled by 100, e.g. an inputMoney of 10 is sent as 1000.
				int money = inputMoney * 100;
				outOrderId = "";
				String serverid = "";
				String roleId = "";
				String ext1 = "";
				String ext2 = "";
				String userid = UserCache.getUserId();
				String servername = "";
				String roleName = "";
				String rolelevel = "";

				// Server, role and ext fields stay empty strings when no PayInfo is set.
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

				// target 1 pays a game order, so the game's own order id is used
				if (target == 1) {
					// With target 1 and no PayInfo, outOrderId stays the empty string.
					if (pi != null) {
						outOrderId = pi.getOrderId();
					}
				} else {
					outOrderId = UUID.randomUUID().toString();
				}

				PayOrderApi task = new PayOrderApi();
				PayOrderApi.PayOrderResult response = task.createPayOrder(paytype, username, appid, target, money, outOrderId, serverid, roleId, ext1, ext2, userid, servername, rolelevel, roleName);

				Message message = obtainUiMessage();
				message.what = msgPayResult;
				message.obj = response;
				message.sendToTarget();
				break;

			case msgBgCheck:
				// Shows the wait dialog during the balance query; msgShowProgress skips show() if
				// the dialog is already visible.
				sendEmptyUiMessage(msgShowProgress);
				
				String userName = UserCache.getUserName();
				String password = UserCache.getPassword();
				CoinQueryRequest rct = new CoinQueryRequest();
				CoinQueryRequest.CoinQueryResult resp = rct.execute(userName, password);
				Message newMsg = obtainUiMessage();
				newMsg.what = msgCoinResult;
				newMsg.obj = resp;
				newMsg.sendToTarget();
				break;
		}
	}

	// resultCode: 1 success, 2 error, 3 canceled
	private void finishWithResult(int resultCode, String msg, int coinNum) {
		// Only successful payments store outOrderId; errors and cancels send a stats report
		// instead.
		if (resultCode == 1) {
			PayRecordManager.getInstance().saveOrderId(outOrderId);
		}

		if (resultCode == 2) {
			StatsExecutor.execute(new WeixinPayFailReport());
		} else if (resultCode == 3) {
			StatsExecutor.execute(new WeixinPayCancelReport());
		}

		if (TextUtils.isEmpty(msg)) {
			msg = "unknown msg";
		}

		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("pay_msg", msg);
		intent.putExtra("pay_outorderid", outOrderId);
		intent.putExtra("pay_target", payTarget);
		intent.putExtra("pay_money", inputMoney);
		intent.putExtra("pay_coin_num", coinNum);

		// RESULT_OK is set for every outcome, so the caller must read the "pay_result" extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		payInProgress = false;
		LogUtil.d("cysdk", "weixin_qr_pay finish");
		// Every exit passes through here, so the wait dialog is closed however the flow ends; a
		// failing dismiss only prints its error.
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
