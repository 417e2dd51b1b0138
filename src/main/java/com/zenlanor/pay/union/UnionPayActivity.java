/*
 * Runs one card payment for the target and amount passed in the intent, then returns the outcome
 * to the caller through setResult. onCreate checks the extras and registers a broadcast receiver
 * on an action name unique to this instance. It then schedules the order request on the background
 * handler. handleBackgroundMessage creates the order off the UI thread and posts the result to
 * handleUiMessage. That method launches the plugin activity with the pay data and the action name.
 * The plugin's reply broadcast reaches handlePayResult, which on success schedules a coin query;
 * its result ends the flow. Every exit goes through finishWithResult.
 */
package com.zenlanor.pay.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.callback.UnionPayCancelReport;
import com.zenlanor.sdk.callback.UnionPayFailReport;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.CoinQueryRequest.CoinQueryResult;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.request.PayOrderApi.PayOrderResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayActivity extends BaseSDKWorkerFragmentActivity{
	/**
	 * Static flag that this class only clears, in finish, so any exit path resets it.
	 */
	public static boolean isPaying;

	private Activity payActivity;
	private ProgressDialog progressDialog;
	private int payTarget;
	private int money;
	/**
	 * Assigned on the background thread when the order is built and read by finishWithResult; it
	 * is still null if the activity exits from onCreate.
	 */
	private String outOrderId;
	private BroadcastReceiver payEndReceiver;
	/**
	 * A random suffix per instance makes the receiver react only to the reply meant for this
	 * activity's own plugin launch.
	 */
	private String payEndAction;
	
	/**
	 * Codes 32 to 34 are handled on the UI thread, and 16 and 17 on the background thread.
	 */
	private final int MSG_SHOW_PROGRESS = 32;
	private final int MSG_PAY_RESPONSE = 33;
	private final int MSG_COIN_RESULT = 34;

	private final int MSG_PAY_REQUEST = 16; 
	private final int MSG_LOGIN_REQUEST = 17; 
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    payActivity = this;
	    // A missing extra reads as -1, which the next check treats as invalid input.
	    payTarget = getIntent().getIntExtra("key_pay_target", -1);
	    money = getIntent().getIntExtra("key_input_money", -1);
	    
	    // For example, if key_input_money is absent, money is -1 and the flow ends with result 2
	    // before the receiver exists, so onDestroy's null check skips unregistering.
	    if (payTarget == -1 || money == -1) {
	    	finishWithResult(2, "payTarget or money is wrong.", -1);
	    	return;
	    }
	    
	    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    // Stops an outside touch from closing the activity mid-payment; the call exists only from
	    // API 11.
	    if (SdkUtils.getSdkInt() >= 11) {
	    	setFinishOnTouchOutside(false);
	    }
	    
	    payEndAction = "com.zenlanor.pay.pay_end." + UUID.randomUUID().toString();
	    
	    payEndReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (payEndAction.equals(action)) {
					// The reply is a JSON string; anything that fails to parse lands in
					// handlePayResult's catch and ends as a failure.
					String result = intent.getStringExtra("upPay.Rsp");
					// 根据返回的数据进行相应的处理
					handlePayResult(result);
				}
			}
	    };
	    
	    // 注册广播接收者
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(payEndAction);
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    // The receiver stays registered until onDestroy, so a reply that arrives while the plugin
	    // activity is in front is still delivered here.
	    registerReceiver(payEndReceiver, filter);
	    
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
	    // The dialog cannot be dismissed by the user, so it stays up until a response message or
	    // onDestroy closes it.
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.setCancelable(false);
	    
	    // The order request runs 200 ms later on the background handler, not inline in onCreate.
	    sendEmptyBackgroundMessageDelayed(MSG_PAY_REQUEST, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismissing here keeps a showing dialog from outliving its destroyed window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// 取消注册广播接收者
		if (payEndReceiver != null) {
			unregisterReceiver(payEndReceiver);
			payEndReceiver = null;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Messages can arrive after the activity has started finishing or been destroyed, so no
		// dialog is shown and no activity is launched then; isDestroyed exists only from API 17.
		if (isFinishing()) {
			finish();
			return;
		} else {
			if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
	    		finish();
	    		return;
	    	}
		} 
		
		switch (msg.what) {
		case MSG_SHOW_PROGRESS:
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			break;
		case MSG_PAY_RESPONSE:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or wrongly typed result from the order request also ends as a failure, with
			// the generic request-failed text.
			if (msg.obj != null && (msg.obj instanceof PayOrderResult)) {
				PayOrderResult resp = (PayOrderResult)msg.obj;
				if (resp.isSuccess()) {
					String upPayReqString = resp.getPayData();
				    
				    // The plugin receives the order's pay data and the broadcast action to reply
				    // on; the pay result comes back later through payEndReceiver, not through
				    // onActivityResult.
				    Intent intent = new Intent(payActivity, PayecoPluginLoadingActivity.class);
				    intent.putExtra("upPay.Req", upPayReqString);
				    intent.putExtra("Broadcast", payEndAction);
				    intent.putExtra("Environment", "01");
				    
					startActivity(intent);
				} else {
					finishWithResult(2, resp.getMessage(), -1);
				}
			} else {
				finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
			}
			break;
		case MSG_COIN_RESULT:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (msg.obj != null && (msg.obj instanceof CoinQueryResult)) {
				CoinQueryResult resp = (CoinQueryResult)msg.obj;
				if (resp.isSuccess()) {
					int coinNum = resp.getCoins();
					finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccess), coinNum);
				} else {
					// The payment still counts as successful (result 1, order id saved) when only
					// the coin query failed; the coin count is then -1.
					finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)+"(unknow)", -1);
				}
			} else {
				finishWithResult(1, getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed)+"(network_error)", -1);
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
		} else {
			if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
	    		finish();
	    		return;
	    	}
		} 
		
		switch (msg.what) {
			case MSG_PAY_REQUEST: {
				sendEmptyUiMessage(MSG_SHOW_PROGRESS);
				
				// Fixed pay type passed as the first argument of createPayOrder; the other payment
				// activity passes 13.
				int paytype = 1;
				String username = UserCache.getUserName();
				long appid = SdkCore.getAppId();
				int target = payTarget;
				// The intent amount is scaled by 100 for the request, e.g. 6 becomes 600; the
				// unscaled field is what finishWithResult returns.
				int money = this.money*100;
				outOrderId = "";
				String serverid="";
				String roleId="";
				String ext1="";
				String ext2="";
				String userid = UserCache.getUserId();
				String servername = "";
				String roleName="";
				String rolelevel = "";
				
				// Without PayInfo every server and role field stays an empty string.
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
				
				// Target 1 reuses the order id from PayInfo, which stays "" if there is none; any
				// other target gets a fresh UUID.
				if (target == 1) {
					if(pi!= null){
						outOrderId = pi.getOrderId();
					}
				} else {
					outOrderId = UUID.randomUUID().toString();
				}
				
				PayOrderApi task = new PayOrderApi();
				// A blocking network call, which is why it runs on the background handler; its
				// result is forwarded to the UI thread unchecked.
				PayOrderResult response = task.createPayOrder(paytype, username, appid, target, money, outOrderId,serverid,roleId,ext1,ext2,userid, servername,rolelevel,roleName);
				Message message = obtainUiMessage();
				message.what = MSG_PAY_RESPONSE;
				message.obj = response;
				message.sendToTarget();
				break;
			}
			case MSG_LOGIN_REQUEST: {
				sendEmptyUiMessage(MSG_SHOW_PROGRESS);
				// Runs only after a successful payment: it fetches the coin count with the cached
				// credentials, and the UI thread turns the result into the final outcome.
				CoinQueryResult resp = null;
				String userName = UserCache.getUserName();
				String password = UserCache.getPassword();
				
				CoinQueryRequest rct = new CoinQueryRequest();
				resp = rct.execute(userName, password);
				
				Message newMsg = obtainUiMessage();
				newMsg.what = MSG_COIN_RESULT;
				newMsg.obj = resp;
				newMsg.sendToTarget();
				break;
			}
		}
	}

	/**
	 * Runs on the main thread from the receiver. It maps the plugin's reply to an outcome:
	 * respCode "W101" gives a cancel (result 3), and any other code except "0000" gives a failure
	 * (result 2) with respDesc as the message. "0000" schedules the coin query. For example,
	 * {"respCode":"1234","respDesc":""} ends as result 2 with "unknown msg".
	 */
	private void handlePayResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String respCode = "";
			// 响应码，通常来说，只关注该值即可；其他字段可根据实际情况取值
		    String respErrorDesc = "";
		    String status = "";

		    if (json.has("respCode")) {
		    	respCode = json.getString("respCode");
		    }

		    if (json.has("respDesc")) {
		    	respErrorDesc = json.getString("respDesc");
		    }

		    // These fields are read but their values are not used
		    if (json.has("OrderId")) {
		    	json.getString("OrderId");
		    }

		    if (json.has("Amount")) {
		    	json.getString("Amount");
		    }

		    if (json.has("PayTime")) {
		    	json.getString("PayTime");
		    }

		    if (json.has("Status")) {
		    	status = json.getString("Status");
		    }
		    
		    if ("W101".equals(respCode)) {
		    	finishWithResult(3, getString(ResourceLookup.Str.cyHasCancelPayment), -1);
		    	return;
		    } else {
		    	// A reply without respCode keeps the empty default and so takes this failure
		    	// branch.
		    	if (!"0000".equals(respCode)) {
		    		finishWithResult(2, respErrorDesc, -1);
		    		return;
		    	}
		    }

		    // The status texts are looked up but not shown
		    if ("01".equals(status)) {
		    	getString(ResourceLookup.Str.cyUnPay);
            }

            if ("02".equals(status)) {
            	getString(ResourceLookup.Str.cyHasPaied);
            }

            if ("03".equals(status)) {
            	getString(ResourceLookup.Str.cyHasRefunded);
            }

            if ("04".equals(status)) {
            	getString(ResourceLookup.Str.cyHasOverDate);
            }

            if ("05".equals(status)) {
            	getString(ResourceLookup.Str.cyIsInvalid);
            }

            if ("06".equals(status)) {
            	getString(ResourceLookup.Str.cyIsPaying);
            }

            if ("07".equals(status)) {
            	getString(ResourceLookup.Str.cyIsRefunding);
            }

            if ("08".equals(status)) {
            	getString(ResourceLookup.Str.cyHasCancelByShop);
            }

            if ("09".equals(status)) {
            	getString(ResourceLookup.Str.cyHasCancelByCardholder);
            }

            if ("10".equals(status)) {
            	getString(ResourceLookup.Str.cyPaySuccessButChargeItCorrect);
            }

            if ("11".equals(status)) {
            	getString(ResourceLookup.Str.cyRefundSuccessButChargeItCorrect);
            }

            if ("12".equals(status)) {
            	getString(ResourceLookup.Str.cyReturnOfGoods);
            }
            
            // The final outcome is decided later, when MSG_COIN_RESULT arrives on the UI thread.
            sendEmptyBackgroundMessage(MSG_LOGIN_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
			finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
		}
	}
	
	/**
	 * Result codes as used here: 1 success, 2 failure, 3 cancel. The activity result is always
	 * RESULT_OK and the outcome travels in the pay_result extra. Only code 1 saves the order id,
	 * and only codes 2 and 3 send a stats report. An empty message becomes "unknown msg".
	 */
	private void finishWithResult(int resultCode, String msg, int coinNum) {
		if (resultCode == 1) {
			PayRecordManager.getInstance().saveOrderId(outOrderId);
		}
		
		if (resultCode == 2) {
			StatsExecutor.execute(new UnionPayFailReport());
		} else if (resultCode == 3) {
			StatsExecutor.execute(new UnionPayCancelReport());
		}
		
		if (TextUtils.isEmpty(msg)) {
			msg = "unknown msg";
		}
		
		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("pay_msg", msg);
		intent.putExtra("pay_outorderid", outOrderId);
		intent.putExtra("pay_target", payTarget);
		intent.putExtra("pay_money", money);
		intent.putExtra("pay_coin_num", coinNum);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Overridden so that every route out, including the handler guards, clears isPaying before
	 * closing.
	 */
	@Override
	public void finish() {
		isPaying = false;
		LogUtil.d("cysdk", "unionpay finish");
		super.finish();
	}
}
