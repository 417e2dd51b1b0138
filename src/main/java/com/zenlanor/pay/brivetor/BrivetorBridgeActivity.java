/*
 * Drives one payment through the Brivetor SDK. onCreate reads the target and amount from the
 * launching intent and queues msgBgPay. handleBackgroundMessage creates a server order and posts
 * the result to handleUiMessage as msgPayResult, which builds a PayRequest from the order's JSON
 * pay data and starts BrivetorActivity. onActivityResult then either queues msgBgCheck to re-read
 * the user's coin balance or ends with an error or a cancel. Each of these endings goes through
 * finishWithResult, which records stats and then, depending on sdkMode, either dispatches SDK
 * events in-app or returns an intent result to the caller.
 */
package com.zenlanor.pay.brivetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.PaypalFailReport;
import com.zenlanor.sdk.callback.PaypalCancelReport;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.BrivetorConfig;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;

import java.util.UUID;

import org.json.JSONObject;

public class BrivetorBridgeActivity extends BaseSDKWorkerFragmentActivity {

	/**
	 * Static, so it is shared by every instance of this class; finish() resets it to false.
	 */
	public static boolean payInProgress = false;

	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Read from the "key_pay_target" extra, where -1 means missing and aborts onCreate; 1 pays
	 * with the game's order id, and any other value with a fresh UUID.
	 */
	private int payTarget;
	/**
	 * Whole amount from "key_input_money"; it is multiplied by 100 for the order but passed
	 * unscaled to CoinCalculator and to the caller's result.
	 */
	private int inputMoney;
	/**
	 * Sent with the payment order and reported back in every result; it stays null if onCreate
	 * aborts before msgBgPay runs.
	 */
	private String outOrderId;
	/**
	 * Snapshot of SdkConfig.brivetorState taken in onCreate; 2 selects finishInApp, and any other
	 * value selects returnResultToCaller.
	 */
	private int sdkMode;

	/**
	 * Codes 16 and 18 are handled in handleBackgroundMessage, and 32, 33 and 35 in
	 * handleUiMessage.
	 */
	private final int msgBgPay = 16;
	private final int msgBgCheck = 18;
	private final int msgShowProgress = 32;
	private final int msgPayResult = 33;
	private final int msgCoinResult = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;
		payTarget = getIntent().getIntExtra("key_pay_target", -1);
		inputMoney = getIntent().getIntExtra("key_input_money", -1);
		sdkMode = SdkConfig.brivetorState;

		// Both extras default to -1, so a missing value ends here with an error result before any
		// dialog or order exists, while outOrderId is still null.
		if (payTarget == -1 || inputMoney == -1) {
			finishWithResult(2, "payTarget or money is wrong.", -1);
			return;
		}

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Keeps a touch outside the transparent window from closing the activity; the call is only
		// made on API 11 and above.
		if (SdkUtils.getSdkInt() >= 11) {
			setFinishOnTouchOutside(false);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
		progressDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot dismiss the wait dialog; the flow only ends through
		// finishWithResult.
		progressDialog.setCancelable(false);

		// The progress dialog is not shown here; the background handler requests it with
		// msgShowProgress when it starts the order.
		sendEmptyBackgroundMessageDelayed(msgBgPay, 300L);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Messages that arrive after finishing or destruction are dropped, and finish() is called
		// again so payInProgress is reset.
		if (isFinishing()) {
			finish();
			return;
		}
		// isDestroyed exists only from API 17, hence the version check and the NewApi suppression.
		if (SdkUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
			finish();
			return;
		}

		switch (msg.what) {
			case msgShowProgress:
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;

			case msgPayResult:
				dismissProgress();
				// A null or wrong-typed result from createPayOrder is treated as a request
				// failure.
				if (msg.obj != null && msg.obj instanceof PayOrderApi.PayOrderResult) {
					PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
					if (resp.isSuccess()) {
						String upPayReqString = resp.getPayData();

						try {
							JSONObject job = new JSONObject(upPayReqString);
							// Missing keys fall back to defaults: livemode true, amount "0" giving
							// 0.0, and empty strings elsewhere; a non-numeric amount such as "abc"
							// throws and ends in the catch below.
							boolean livemode = job.optBoolean("livemode", true);
							String apikey = job.optString("apikey", "");
							double money = Double.valueOf(job.optString("amount", "0"));
							String currency = job.optString("currency", "");
							String description = job.optString("description", "");
							String orderid = job.optString("orderid", "");
							String secretkey = job.optString("secretkey", "");
							String email = job.optString("email", "");
							String playname = job.optString("playname", "");
							String pmid = job.optString("pmid", "");
							String dispmid = job.optString("dispmid", "");
							String country = job.optString("country", "");
							String language = job.optString("language", "");

							Intent intent = new Intent(this, BrivetorActivity.class);
							PayRequest payRequest = new PayRequest();
							payRequest.setLiveMode(livemode).setAPIKey(apikey).setAmount(money).setCurrency(currency).setDescription(description).setOrderId(orderid).setSecretKey(secretkey);
							// Payer email and name are only set when non-empty.
							if (!TextUtils.isEmpty(email)) {
								payRequest.setPayerEmail(email);
							}
							if (!TextUtils.isEmpty(playname)) {
								payRequest.setPayerName(playname);
							}

							intent.putExtra("request", payRequest);

							// pmid takes priority, and dispmid is used only when pmid is empty;
							// these BrivetorConfig settings are applied before BrivetorActivity
							// starts.
							if (!TextUtils.isEmpty(pmid)) {
								BrivetorConfig.setPM(pmid);
							} else if (!TextUtils.isEmpty(dispmid)) {
								BrivetorConfig.disablePM(dispmid);
							}
							if (!TextUtils.isEmpty(country)) {
								BrivetorConfig.setDefaultCountry(country);
							}
							if (!TextUtils.isEmpty(language)) {
								BrivetorConfig.setLanguage(language);
							}
							// The outcome comes back in onActivityResult, which does not check
							// request code 0.
							startActivityForResult(intent, 0);
						} catch (Exception e) {
							finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
						}
					} else {
						// The server's message is passed on, and finishWithResult replaces an
						// empty one with "unknown msg".
						finishWithResult(2, resp.getMessage(), -1);
					}
				} else {
					finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
				}
				break;

			case msgCoinResult:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The payment has already succeeded here, so every branch reports result 1; only
				// the coin count differs, -1 when the balance query failed.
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
				sendEmptyUiMessage(msgShowProgress);

				// Fixed pay type value passed to createPayOrder.
				int paytype = 15;
				String username = UserCache.getUserName();
				long appid = SdkCore.getAppId();
				int target = payTarget;
				// Amount scaled by 100, e.g. an inputMoney of 6 is sent as 600.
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
				// The result is posted unchanged, successful or not, to handleUiMessage as
				// msgPayResult.
				PayOrderApi.PayOrderResult response = task.createPayOrder(paytype, username, appid, target, money, outOrderId, serverid, roleId, ext1, ext2, userid, servername, rolelevel, roleName);

				Message message = obtainUiMessage();
				message.what = msgPayResult;
				message.obj = response;
				message.sendToTarget();
				break;

			case msgBgCheck:
				sendEmptyUiMessage(msgShowProgress);

				String userName = UserCache.getUserName();
				// Reads the balance with the cached credentials and posts the result as
				// msgCoinResult whether or not it succeeded.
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

	private void dismissProgress() {
		// dismiss is wrapped so that an exception is only printed and does not stop the result
		// handling that follows.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// resultCode: 1 success, 2 error, 3 canceled
	private void finishWithResult(int resultCode, String msg, int coinNum) {
		// Only successful payments store outOrderId in PayRecordManager; errors and cancels send a
		// stats report instead.
		if (resultCode == 1) {
			PayRecordManager.getInstance().saveOrderId(outOrderId);
		}

		if (resultCode == 2) {
			StatsExecutor.execute(new PaypalFailReport());
		} else if (resultCode == 3) {
			StatsExecutor.execute(new PaypalCancelReport());
		}

		if (TextUtils.isEmpty(msg)) {
			msg = "unknown msg";
		}

		if (sdkMode == 2) {
			finishInApp(resultCode, msg, coinNum);
		} else {
			returnResultToCaller(resultCode, msg, coinNum);
		}
	}

	private void finishInApp(int resultCode, String msg, int coinNum) {
		switch (resultCode) {
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("extra_error_message", msg);
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_FAILED, bundle);
				break;
			case 3:
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_CANCEL, null);
				break;
			case 1:
				int addCoinNum = 0;
				// -1 means the balance check failed, so the cached balance is left as is and
				// addCoinNum stays 0; a new balance of 150 over a cached 100 gives addCoinNum 50.
				if (coinNum != -1) {
					int oldCoinNum = UserCache.getCoinNum();
					addCoinNum = coinNum - oldCoinNum;
					UserCache.getCurrentUser().setCoinNum(coinNum);
				}
				// Bonus coins for pay type 15 and the unscaled amount; they appear in the toast
				// only when above 0.
				int coinPresent = CoinCalculator.calculatePresent(15, inputMoney);

				// Target 1 reports success as an event carrying the order id; other targets show a
				// toast, broadcast a user-info change and close.
				if (payTarget == 1) {
					bundle = new Bundle();
					bundle.putString("extra_out_order_id", outOrderId);
					EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_SUCCESS, bundle);
				} else {
					if (coinPresent > 0) {
						Spanned title1 = Html.fromHtml(getString(ResourceLookup.Str.cyRechargeSuccess));
						Spanned title2 = Html.fromHtml(getString(ResourceLookup.Str.cyCCoinTips, coinPresent, addCoinNum));
						ToastUtils.show(title1, title2);
					} else {
						ToastUtils.show(getString(ResourceLookup.Str.cyRechargeSuccess));
					}
					activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
					activity.finish();
				}
				PayRecordManager.getInstance().recordPayType(6);
				break;
		}

		// Runs for every result code, including codes outside 1 to 3, which dispatch nothing.
		finish();
	}

	private void returnResultToCaller(int resultCode, String msg, int coinNum) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(getClass().getSimpleName(), "onActivityResult");
		// Brivetor result codes: 770 ok, 771 canceled, 772 error
		switch (resultCode) {
			case 770:
				if (data != null) {
					PayResponse response = (PayResponse) data.getSerializableExtra("data");
					if (response != null) {
						response.getTransactionId();
						response.getOrderId();
						// The payment is confirmed by re-reading the coin balance via msgBgCheck
						// rather than from the PayResponse.
						sendEmptyBackgroundMessage(msgBgCheck);
					}
				}
				break;
			case 772:
				if (data != null) {
					// The error description is only logged, and the caller gets the generic
					// request-failed text.
					String des = data.getStringExtra("description");
					Log.v(getClass().getSimpleName(), "RESULT_ERROR" + des);
				}
				finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
				break;
			case 771:
				Log.v(getClass().getSimpleName(), "RESULT_CANCELED");
				finishWithResult(3, getString(ResourceLookup.Str.cyHasCancelPayment), -1);
				break;
			// Any other code, including Activity.RESULT_CANCELED, is reported as a cancel.
			default:
				finishWithResult(3, getString(ResourceLookup.Str.cyHasCancelPayment), -1);
				break;
		}

	}

	@Override
	public void finish() {
		// Reached from every finishWithResult path and from the stale-message checks, so the
		// static flag is reset there.
		payInProgress = false;
		LogUtil.d("cysdk", "brivetor finish");
		super.finish();
	}

}
