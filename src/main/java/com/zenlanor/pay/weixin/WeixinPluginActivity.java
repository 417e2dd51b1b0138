/*
 * Pays through a separate plugin app and returns the outcome as an activity result. onCreate
 * validates the target and amount extras and posts background message 16, which creates the order
 * and posts orderResultMsg. The order's pay data names a plugin package, a download URL and a
 * version code. When a matching plugin is installed, it is started with the pay data; otherwise
 * the plugin APK is downloaded and installed, and this attempt ends as a failure. The plugin
 * answers by broadcast to ResultReceiver, which reaches this activity through the static
 * activeInstance. A paid answer triggers message 17, the coin balance query, whose reply arrives
 * as coinResultMsg.
 */
package com.zenlanor.pay.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.download.DownloadFile;
import com.zenlanor.download.DownloadHelper;
import com.zenlanor.download.IProgressListener;
import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.callback.WeixinPayCancelReport;
import com.zenlanor.sdk.callback.WeixinPayFailReport;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.core.InstallHelper;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPluginActivity extends BaseSDKWorkerFragmentActivity {
	/**
	 * 标记是否正在支付
	 */
	public static boolean isPaying;

	/**
	 * Set in onCreate and cleared in finish. ResultReceiver reaches the running payment only
	 * through it, so a broadcast arriving when no activity is open is ignored.
	 */
	private static WeixinPluginActivity activeInstance;

	private Activity activity;
	private int payTarget;
	private int money;
	private String outOrderId;

	/**
	 * Codes for handleUiMessage. Background work uses the literals 16 (create order) and 17 (coin
	 * query).
	 */
	private final int showProgressMsg = 32;
	private final int hideProgressMsg = 33;
	private final int orderResultMsg = 34;
	private final int coinResultMsg = 35;

	private ProgressDialog progressDialog;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the extras are checked; finish clears it again, including on the
		// invalid-input path.
		activeInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;

		// A missing extra reads as -1 and ends the flow with failure code 2 before any request is
		// sent.
		payTarget = getIntent().getIntExtra("key_pay_target", -1);
		money = getIntent().getIntExtra("key_input_money", -1);

		if (payTarget == -1 || money == -1) {
			finishWithResult(2, "payTarget or money is wrong.", -1);
		} else {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			if (SdkUtils.getSdkInt() >= 11) {
				setFinishOnTouchOutside(false);
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog is not cancelable, so Back does not close it while it is shown.
			progressDialog.setCancelable(false);
			// Message 16 creates the order after a 300 ms delay.
			sendEmptyBackgroundMessageDelayed(16, 300L);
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
				case hideProgressMsg: {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case orderResultMsg: {
					// Hides the dialog shown by message 16 before acting on the reply.
					sendEmptyUiMessage(hideProgressMsg);// 隐藏进度窗口
					if (msg.obj != null && msg.obj instanceof PayOrderApi.PayOrderResult) {
						PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
						if (resp.isSuccess()) {
							String payData = resp.getPayData();
							LogUtil.d("cysdk", "weixin plugin pay payData=" + payData);
							try {
								JSONObject jsonObject = new JSONObject(payData);
								// optString gives "" and optInt gives 0 for missing keys, so an
								// empty download URL ends in failure code 2 below.
								String pluginPackageName = jsonObject.optString("plugpackage");
								String pluginDownloadUrl = jsonObject.optString("plugurl");
								final int pluginVersionCode = jsonObject.optInt("plugcode");

								// With a matching installed plugin, the pay data is handed over
								// and this activity stays open to wait for the broadcast.
								if (SdkUtils.isPackageVersionMatch(activity, pluginPackageName, pluginVersionCode)) {
									startPluginActivity(pluginPackageName, payData);//启动插件
								} else {
									if (!TextUtils.isEmpty(pluginDownloadUrl)) {
										// The dialog stays up for the whole download.
										sendEmptyUiMessage(showProgressMsg);
										final String fileName = SdkUtils.getFileNameFromUrl(pluginDownloadUrl);
										// The APK is saved in the SDK apk cache directory under
										// the file name taken from the URL.
										DownloadHelper.download(pluginDownloadUrl, CachePaths.apkDir + fileName,
												new IProgressListener() {

													@Override
													public void onProgressChanged(DownloadFile downloadFile,
																				  int state) {
														// State 5 triggers the install and ends this attempt
														// with failure code 2 and the unpaid message, so a
														// new payment must be started once the plugin is
														// installed.
														if (state == 5) {
															sendEmptyUiMessage(hideProgressMsg);
															InstallHelper.getInstance().install(
																	CachePaths.apkDir + fileName);
															finishWithResult(2, getString(ResourceLookup.Str.cyUnPay), -1);
														}
													}

													@Override
													public void onError(DownloadFile downloadFile,
																		int errorCode) {
														// A download error hides the dialog and ends with
														// failure code 2.
														sendEmptyUiMessage(hideProgressMsg);
														finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
													}

												});
									} else {
										finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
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
					// Hides the dialog shown by message 17.
					sendEmptyUiMessage(hideProgressMsg);// 隐藏进度窗口
					if (msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult) {
						CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
						// The payment counts as success (code 1) even when the balance query
						// fails. Only the message changes, and the coin count is -1.
						if (resp.isSuccess()) {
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

	/**
	 * Targets the class PayActivity inside the plugin package (package "a.b" gives component
	 * "a.b.PayActivity") and passes the raw pay data under "payinfo" with action "paytype.wx".
	 */
	private void startPluginActivity(String pluginPackageName, String payData) {
		android.content.ComponentName componentName = new android.content.ComponentName(pluginPackageName, pluginPackageName + ".PayActivity");
		Intent localIntent = new Intent();
		localIntent.setAction("paytype.wx");
		localIntent.putExtra("payinfo", payData);
		localIntent.setPackage(this.getPackageName());
		localIntent.setComponent(componentName);
		startActivity(localIntent);
		LogUtil.d("cysdk", "weixin plugin pay called plugin");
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
				case 16: {
					sendEmptyUiMessage(showProgressMsg); // 显示进度窗口
					// Payment type code sent to the order API for this flow.
					int weiXinPayType = 16;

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
							weiXinPayType, username, appid, target, amount, outOrderId,  serverid, roleId,
							ext1, ext2, userid, servername, rolelevel, roleName);

					// The UI handler checks that the reply is non-null and of the expected type
					// before reading it.
					Message message = obtainUiMessage();
					message.what = orderResultMsg;
					message.obj = response;
					message.sendToTarget();
				}
					break;
				case 17: {
					// Shows the dialog while the balance is queried with the cached account name
					// and password.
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
	 * Receives the plugin's result broadcast. A missing resultCode reads as -3 and falls into the
	 * failure branch.
	 */
	public static class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("resultCode", -3);
			String resultMsg = intent.getStringExtra("resultMsg");
			LogUtil.d("cysdk", "weixin plugin pay onReceive resultCode=" + resultCode + " resultMsg=" + resultMsg);
			if (activeInstance != null) {
				// 0 starts the coin query (message 17), -2 ends with cancel code 3, and every
				// other value ends with failure code 2.
				if (resultCode == 0) {//支付完成
					activeInstance.sendEmptyBackgroundMessage(17);
				} else if (resultCode == -2) {//取消支付
					activeInstance.finishWithResult(3, context.getString(ResourceLookup.Str.cyHasCancelPayment), -1);
				} else {//支付失败
					activeInstance.finishWithResult(2, context.getString(ResourceLookup.Str.cyUnPay), -1);
				}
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
		isPaying = false;
		// Clearing it keeps later broadcasts from acting on an activity that has already finished.
		activeInstance = null;
		LogUtil.d("cysdk", "weixini plugin pay finish");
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
