/*
 * Runs one payment through a web payment page and returns the outcome to the caller as an activity
 * result. onCreate checks the target and amount extras, then schedules two delayed messages: one
 * shows the progress dialog, the other asks the background handler to create the order with
 * PayOrderApi. The order reply comes back as payResultMsg. Its "data" field is URL-decoded and
 * opened with SyfPay, and a success callback posts loginMsg, which queries the coin balance and
 * hands the reply to coinResultMsg. Every path ends in finishWithResult, which reads the shared
 * payTarget, money and outOrderId fields.
 */
package com.zenlanor.pay.weixin;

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
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.WeixinPayCancelReport;
import com.zenlanor.sdk.callback.WeixinPayFailReport;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.melvetec.wappay.SyfPay;
import com.melvetec.wappay.interfaces.ISyfPayListener;

import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONObject;

public class WeixinPaySYFActivity extends BaseSDKWorkerFragmentActivity {
	/**
	 * 标记是否正在支付
	 */
	public static boolean isPaying;

	private Activity activity;
	private int payTarget;
	private int money;
	private String outOrderId;

	/**
	 * Time of the last recorded Back press on the progress dialog. It starts at 0, so the first
	 * press is always more than 1000 ms after it and only records the time.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Codes dispatched by handleUiMessage.
	 */
	private final int showProgressMsg = 32;
	private final int payResultMsg = 33;
	private final int coinResultMsg = 34;

	/**
	 * Codes dispatched by handleBackgroundMessage. loginMsg runs the coin balance query, not a
	 * login.
	 */
	private final int startPayMsg = 16;
	private final int loginMsg = 17;

	private ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;

		// A missing extra reads as -1, which the check below treats as invalid input.
		payTarget = getIntent().getIntExtra("key_pay_target", -1);
		money = getIntent().getIntExtra("key_input_money", -1);

		// With a bad extra, no dialog is built and no message is sent, and the activity returns
		// failure code 2 at once.
		if (payTarget == -1 || money == -1) {
			finishWithResult(2, "payTarget or money is wrong.", -1);
		} else {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// setFinishOnTouchOutside only exists from API 11 on, so older devices skip it.
			if (SdkUtils.getSdkInt() >= 11) {
				setFinishOnTouchOutside(false);
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog is cancelable, but the key listener below consumes every Back key-down,
			// so Back never cancels it directly.
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						// Back must be pressed twice within one second to cancel. A press at 5000
						// ms only records the time; a second at 5600 ms (600 ms later) finishes
						// with cancel code 3, while one at 6700 ms just records again.
						if (System.currentTimeMillis() - lastBackPressTime > 1000L) {
                            lastBackPressTime = System.currentTimeMillis();
						} else {
							finishWithResult(3, getString(ResourceLookup.Str.cyPaymentHasCancelDonotToPay), -1);
						}
						result = true;
					}
					return result;
				}
			});
			// Both messages share the 300 ms delay, so the dialog appears as the order request
			// starts.
			sendEmptyUiMessageDelayed(showProgressMsg, 300L);
			sendEmptyBackgroundMessageDelayed(startPayMsg, 300L);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

        // Once the activity is finishing or destroyed, queued messages are dropped. isDestroyed
        // needs API 17, so older devices only test isFinishing.
        if (isFinishing()) {
            finish();
        } else if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
            finish();
        } else {
            switch (msg.what) {
				case showProgressMsg: {
					try {
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case payResultMsg: {
					// A null or wrong-type reply is reported as failure code 2, the same as a
					// server refusal.
					if (msg.obj != null && msg.obj instanceof PayOrderApi.PayOrderResult) {
						PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
						if (resp.isSuccess()) {
							String upPayReqString = resp.getPayData();
							try {
								JSONObject json = new JSONObject(upPayReqString);
								// The "data" field holds the URL-encoded payment page address. A
								// missing field becomes an empty string, and it is still decoded
								// and opened.
								String payurl = json.optString("data", "");
								payurl = URLDecoder.decode(payurl, "utf-8");
								// Anything thrown while parsing, decoding or opening the page
								// falls to the catch below and ends with failure code 2.
								SyfPay.getIntance(this).toWapPay(payurl, new ISyfPayListener() {
									// Set on success so that a cancel callback arriving afterwards
									// does not replace the success with a cancel result.
									private boolean paid = false;
									@Override
									public void onPaySuccess() {
										paid = true;
										// Success here only starts the coin query; the final
										// result is sent from coinResultMsg.
										sendEmptyBackgroundMessage(loginMsg);
									}

									@Override
									public void onPayError(int i, String s) {
										finishWithResult(2, s, -1);
									}

									@Override
									public void onPayCancel() {
										if (!paid) {
											finishWithResult(3, "取消支付", -1);
										}
									}
								});

							} catch (Exception e) {
								finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
								return;
							}
						} else {
							finishWithResult(2, resp.getMessage(), -1);
						}
					} else {
						finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
					}
				}
					break;
				case coinResultMsg: {
					if (msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult) {
						CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
						if (resp.isSuccess()) {
							// The payment counts as success (code 1) even when the balance query
							// fails. Only the message changes, and the coin count is -1.
							int coinNum = resp.getCoins();
							finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccess), coinNum);
						} else {
							finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)
									+ "(unknow)", -1);
						}
					} else {
						finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)
								+ "(network_error)", -1);
					}
				}
					break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);

		if (isFinishing()) {
			finish();
		} else if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
			finish();
		} else {
			switch (msg.what) {
				case startPayMsg: {
					// Payment type code sent to the order API for this flow.
					int weiXinPayType = 8;

					String username = UserCache.getUserName();
					long appid = SdkCore.getAppId();
					int target = payTarget;
					// The order amount is money times 100, so an input of 6 is sent as 600.
					int amount = money * 100;

					outOrderId = "";

					String serverid = "";
					String roleId = "";
					String ext1 = "";
					String ext2 = "";
					String userid = UserCache.getUserId();
					String servername = "";
					String roleName = "";
					String rolelevel = "";

					// Without PayInfo, every server and role field stays an empty string.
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

					// Target 1 reuses the order id from PayInfo, left empty when there is none.
					// Any other target gets a fresh random UUID.
					if (target == 1) {
						if (pi != null) {
							outOrderId = pi.getOrderId();
						}
					} else {
						outOrderId = UUID.randomUUID().toString();
					}
					PayOrderApi task = new PayOrderApi();
					PayOrderApi.PayOrderResult response = task.createPayOrder(
							weiXinPayType, username, appid, target, amount, outOrderId, serverid, roleId,
							ext1, ext2, userid, servername, rolelevel, roleName);

					// The UI handler checks that the reply is non-null and of the expected type
					// before reading it.
					Message message = obtainUiMessage();
					message.what = payResultMsg;
					message.obj = response;
					message.sendToTarget();
				}
					break;

				case loginMsg: {
					// Shows the dialog again while the balance is queried with the cached account
					// name and password.
					sendEmptyUiMessage(showProgressMsg);

					String userName = UserCache.getUserName();
					String password = UserCache.getPassword();
					CoinQueryRequest rct = new CoinQueryRequest();
					CoinQueryRequest.CoinQueryResult resp = rct.execute(userName, password);

					Message newMsg = obtainUiMessage();
					newMsg.what = coinResultMsg;
					newMsg.obj = resp;

					newMsg.sendToTarget();
				}
					break;

			}
		}
	}

	/**
	 * Ends the flow with code 1 (success), 2 (failure) or 3 (cancel). Only success records the
	 * order id, failure and cancel each send a stats report, and an empty message becomes "unknown
	 * msg".
	 */
	private void finishWithResult(int resultCode, String msg, int coinNum) {
		if (resultCode == 1) {
			PayRecordManager.getInstance().saveOrderId(outOrderId);
		}
		if (resultCode == 2) {
			StatsExecutor.execute(new WeixinPayFailReport());
		} else if (resultCode == 3) {
			StatsExecutor.execute(new WeixinPayCancelReport());
		}
		msg = TextUtils.isEmpty(msg) ? "unknown msg" : msg;

		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("pay_msg", msg);
		intent.putExtra("pay_outorderid", outOrderId);
		intent.putExtra("pay_target", payTarget);
		intent.putExtra("pay_money", money);
		intent.putExtra("pay_coin_num", coinNum);
		// The outcome travels in the pay_result extra; the activity result code is always
		// RESULT_OK.
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@Override
	public void finish() {
		// finish is reached from finishWithResult and from the handler guards, so this cleanup
		// runs on every exit.
		isPaying = false;
		LogUtil.d("cysdk", "weixinpay-syf finish");
		try {
			// The dialog is dismissed before super.finish so it does not outlive its window; any
			// failure is only logged.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.finish();
	}
}
