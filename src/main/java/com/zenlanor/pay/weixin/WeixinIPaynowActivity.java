/*
 * Runs one payment for the target and amount passed in the intent, using a plugin called
 * in-process whose result comes back through the onIpaynowTransResult callback. onCreate
 * initialises the plugin, checks the extras and schedules the order request on the background
 * handler. The background thread creates the order and posts it to the UI thread, which hands the
 * pay data to the plugin. A successful callback triggers a background coin query, whose result
 * ends the flow through finishWithResult. Dialog calls are wrapped in try/catch, and finish also
 * dismisses the dialog.
 */
package com.zenlanor.pay.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.callback.WeixinPayCancelReport;
import com.zenlanor.sdk.callback.WeixinPayFailReport;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.CoinQueryRequest.CoinQueryResult;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.request.PayOrderApi.PayOrderResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.UUID;

public class WeixinIPaynowActivity extends BaseSDKWorkerFragmentActivity implements ReceivePayResult{
	/**
	 * Static flag that this class only clears, in finish.
	 */
	public static boolean isPaying;

	private Activity payActivity;
	private ProgressDialog progressDialog;
	private int payTarget;
	private int money;
	private String outOrderId;
	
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
	    // The plugin is initialised before the extras are checked, so this also runs when the
	    // activity exits right away.
	    IpaynowPlugin.getInstance().init(this);
	    payActivity = this;
	    payTarget = getIntent().getIntExtra("key_pay_target", -1);
	    money = getIntent().getIntExtra("key_input_money", -1);
	    
	    // A missing extra reads as -1 and ends the flow as a failure with a null order id.
	    if (payTarget == -1 || money == -1) {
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
	    progressDialog.setCancelable(false);
	    
	    // The order request runs 300 ms later on the background handler.
	    sendEmptyBackgroundMessageDelayed(MSG_PAY_REQUEST, 300);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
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
			// Errors from showing or dismissing the dialog are printed and ignored, so the payment
			// flow continues.
			try {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_PAY_RESPONSE:
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg.obj != null && (msg.obj instanceof PayOrderResult)) {
				PayOrderResult resp = (PayOrderResult)msg.obj;
				if (resp.isSuccess()) {
					String upPayReqString = resp.getPayData();
					
					// Registers this activity as the receiver first, then starts payment with the
					// order's pay data; the outcome arrives in onIpaynowTransResult.
					IpaynowPlugin.getInstance().setCallResultReceiver(this).pay(upPayReqString); 
					
				} else {
					finishWithResult(2, resp.getMessage(), -1);
				}
			} else {
				finishWithResult(2, getString(ResourceLookup.Str.cyRequestPayFailed), -1);
			}
			break;
		case MSG_COIN_RESULT:
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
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
				                         
				// Fixed pay type for createPayOrder; the amount below is scaled by 100, e.g. 6
				// becomes 600.
				int weiXinPayType = 13;
				String username = UserCache.getUserName();
				long appid = SdkCore.getAppId();
				int target = payTarget;
				int money = this.money*100;
				outOrderId = "";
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
				
				// Target 1 reuses the order id from PayInfo, which stays "" if there is none;
				// other targets get a fresh UUID.
				if (target == 1) {
					if(pi!= null){
						outOrderId = pi.getOrderId();
					}
				} else {
					outOrderId = UUID.randomUUID().toString();
				}
				
				PayOrderApi task = new PayOrderApi();
				// A blocking network call on the background thread; its result, even null, is
				// posted to the UI thread.
				PayOrderResult response = task.createPayOrder(weiXinPayType, username, appid, target, money, outOrderId,serverid,roleId,ext1,ext2,userid, servername,rolelevel,roleName);
				Message message = obtainUiMessage();
				message.what = MSG_PAY_RESPONSE;
				message.obj = response;
				message.sendToTarget();
				break;
			}
			case MSG_LOGIN_REQUEST: {
				// Runs after a successful payment to fetch the coin count with the cached
				// credentials.
				sendEmptyUiMessage(MSG_SHOW_PROGRESS);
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
	 * Result code 1 saves the order id, 2 sends a fail report and 3 a cancel report. The activity
	 * result is always RESULT_OK, with the outcome in pay_result and an empty message replaced by
	 * "unknown msg".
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
	 * Maps the plugin's result: null gives a failure, "00" starts the coin query and "02" gives a
	 * cancel. Any other code gives a failure whose text depends on the code. For example, "01"
	 * with errorCode E1 and respMsg timeout builds the trade-failed text, a newline, the
	 * error-code label with E1, and the state label with timeout. "03" adds only the state label
	 * and respMsg, and unknown codes use the request-failed text.
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams resp) {
		if (resp==null) {
			finishWithResult(2, getString(ResourceLookup.Str.cyUnPay), -1);
			return;
		}
		
		String respCode = resp.respCode;
		String errorCode = resp.errorCode;//错误码 
		String respMsg = resp.respMsg;//错误描述 

		if("00".equals(respCode)){
			sendEmptyBackgroundMessage(MSG_LOGIN_REQUEST);
		}else if("02".equals(respCode)){
			finishWithResult(3, getString(ResourceLookup.Str.cyHasCancelPayment), -1);
		}else{
			StringBuilder temp=new StringBuilder();
			if("01".equals(respCode)){
				temp.append(getString(ResourceLookup.Str.cyTradeFailed))
				.append("\n")
				.append(getString(ResourceLookup.Str.cyTradeErrorCode))
				.append(errorCode)
				.append(getString(ResourceLookup.Str.cyTradeStateMsg)+respMsg);

			}else if ("03".equals(respCode)){
				temp.append(getString(ResourceLookup.Str.cyTradeUnknownState))
				.append("\n")
				.append(getString(ResourceLookup.Str.cyTradeStateMsg)+respMsg);
			}else{					
				temp.append(getString(ResourceLookup.Str.cyRequestPayFailed));
			}
			finishWithResult(2, temp.toString(), -1);	
		}
	}
	
	/**
	 * With no onDestroy here, finish is where the dialog is dismissed, so each exit path closes it
	 * before the activity goes away.
	 */
	@Override
	public void finish() {
		isPaying = false;
		LogUtil.d("cysdk", "weixinipaynow finish");
		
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
