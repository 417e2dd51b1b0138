/*
 * Takes one WeChat payment from order creation to a result intent for the caller. After onCreate
 * checks the pay target and amount extras, the UI handler shows a progress dialog and the
 * background handler creates the order through PayOrderApi. The order reply comes back to
 * handleUiMessage, which takes the token from its JSON and starts PayPlugin with the server order
 * id. onActivityResult treats a "success" code as paid and queues a coin balance query; any other
 * code, or a missing intent, is reported as unpaid. Every reported outcome goes through
 * finishWithResult, which uses outTradeNo, payTarget and inputMoney set earlier.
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
import com.zenlanor.session.UserCache;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 微信支付Activity
 */
public class WeixinPayActivity extends BaseSDKWorkerFragmentActivity {

    /**
     * what codes for handleUiMessage; payTaskMsg and loginTaskMsg are handled by
     * handleBackgroundMessage.
     */
    private final int showProgressMsg = 32;
    private final int payResultMsg = 33;
    private final int queryCoinMsg = 34;
    
    private final int payTaskMsg = 16;
    private final int loginTaskMsg = 17;
    
    /**
     * Filled from intent extras in onCreate; -1 means the extra was absent and ends the screen at
     * once.
     */
    private int payTarget;
    private int inputMoney;
    
    /**
     * Written by the order task and reported in every result intent; it is null if the screen ends
     * before that task runs.
     */
    private String outTradeNo;
    
    /**
     * Reset to false in finish.
     */
    public static boolean payInProgress = false;
    
    private ProgressDialog progressDialog;
    
    private Activity activity;
    /**
     * Time of the last counted back press on the dialog; a cancel needs two presses less than one
     * second apart.
     */
    private long lastBackPressTime = 0;
    
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       activity  = this;
       
       payTarget = getIntent().getIntExtra("key_pay_target",-1);
       inputMoney = getIntent().getIntExtra("key_input_money", -1);
       
       // A missing extra ends the screen as a failure before the dialog exists or any task is
       // queued.
       if (payTarget == -1 || inputMoney == -1) {
          finishWithResult(2,
                  "payTarget or money is wrong.", -1);
       } else {
           getWindow().setBackgroundDrawableResource(android.R.color.transparent);
           //API 11及以上版本，设置点击外面不关闭activity
           if(SdkUtils.getSdkInt() >= 11){
               // Keeps a touch outside the window from closing the screen.
               setFinishOnTouchOutside(false);
           }
        
           progressDialog = new ProgressDialog(this);  
           progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));  
           progressDialog.setCanceledOnTouchOutside(false); 
           progressDialog.setCancelable(true); 
           progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
                 // Example: the field starts at 0, so the first press always only records the
                 // time; a second press 400 ms later cancels with result 3, and one 2000 ms later
                 // records a new time instead.
                 if(System.currentTimeMillis() - lastBackPressTime > 1000){
                     lastBackPressTime = System.currentTimeMillis();
                 }else{
                     finishWithResult(3, 
                         getString(ResourceLookup.Str.cyPaymentHasCancelDonotToPay),
                         -1);
                 }
                 return true;	
                }
              return false;	
           }
	       });  
           // Both wait 300 ms; the dialog shows on the UI handler while the order request runs on
           // the background handler.
           this.sendEmptyUiMessageDelayed(showProgressMsg, 300);
           this.sendEmptyBackgroundMessageDelayed(payTaskMsg, 300);
       }
    }
    
    @SuppressLint("NewApi") @Override
    public void handleUiMessage(Message msg) {
       super.handleUiMessage(msg);
       
       // Late messages are dropped once the screen is finishing or destroyed; isDestroyed is only
       // checked on API 17 and above.
       if (isFinishing()) {
           finish();
           return;
       }
       
       if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
           finish();
           return;
       }
       
       switch (msg.what) {
       
	        case showProgressMsg:
	            try {
	                if (progressDialog != null && !progressDialog.isShowing()) {
	                    progressDialog.show();
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            
	            break;
	            
	        case payResultMsg:
	            
	            // A null or unexpected object from the order task ends the screen as a failed
	            // request.
	            if(msg.obj == null || !(msg.obj instanceof PayOrderApi.PayOrderResult)){
	                
	                finishWithResult(2, 
	                        getString(ResourceLookup.Str.cyRequestPayFailed),
	                        -1);
	             
	                return;
	            }
            
	            PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult)msg.obj;
            
	            if(resp.isSuccess()){
	                String orderId = resp.getOrderId();
	                String upPayReqString = resp.getPayData();
	                
	                try {
	                    // A missing token_id gives "" rather than an exception; only an unparsable
	                    // payload reaches the catch.
	                    JSONObject job = new JSONObject(upPayReqString);
	                    String tokenId = job.optString("token_id", "");
	                            
	                    // 请求微信支付统一下单
	                    RequestMsg requestMsg = new RequestMsg();
	                    requestMsg.setTokenId(tokenId);
	                    // The server's order id, not the local outTradeNo, is set as the trade
	                    // number on the plugin request.
	                    requestMsg.setOutTradeNo(orderId);
	                    requestMsg.setTradeType(MainApplication.PAY_WX_WAP);// 微信支付
	                            
	                    // The plugin's outcome comes back in onActivityResult as a resultCode
	                    // extra.
	                    PayPlugin.unifiedH5Pay(this, requestMsg);
	                } catch (Exception e) {
	                    finishWithResult(2, 
                            getString(ResourceLookup.Str.cyRequestPayFailed),
                            -1);
	                    return;
	                }
	            } else {
                    // The server's own message is passed on; an empty one becomes "unknown msg" in
                    // finishWithResult.
                    finishWithResult(2,
                            resp.getMessage(),
                            -1);
	            }
                
	            break;

	       // Payment has already succeeded here, so every branch reports result 1; a failed
	       // balance read only changes the message and leaves the coin count at -1.
	       case queryCoinMsg:
	            if(msg.obj == null || !(msg.obj instanceof CoinQueryRequest.CoinQueryResult)){
	                finishWithResult(1, 
	                        getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(network_error)",
                            -1);
	                
	                return;
	            }
            
	            CoinQueryRequest.CoinQueryResult coinResult = (CoinQueryRequest.CoinQueryResult) msg.obj;
	            if(coinResult.isSuccess()){
	                int coinNum = coinResult.getCoins();
	                
	                finishWithResult(1,
	                        getString(ResourceLookup.Str.cyPaySuccess),
	                        coinNum);
	            }else{
	                finishWithResult(1,
	                        getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(unknow)",
	                        -1);
	            }
	            break;
       }
       
       return;
    }
    
    @SuppressLint("NewApi") @Override
    public void handleBackgroundMessage(Message msg){
        super.handleBackgroundMessage(msg);
        
        if (isFinishing()) {
            finish();
            return;
        }
        
        if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
            finish();
            return;
        }
        
        switch (msg.what) {
        
        case payTaskMsg: {
            // Fixed pay type code sent with every order from this screen.
            int payType = 3;      
            String userName = UserCache.getUserName();
            long appId = SdkCore.getAppId();
            int payTarget = this.payTarget;
            // Converted by a factor of 100 before sending, so an input of 30 goes out as 3000.
            int money = inputMoney*100;
            
            // Cleared first so that a target-1 order without PayInfo is sent with an empty trade
            // number.
            outTradeNo = "";
            String serverId = "";
            String roleId = "";
            String ext1 = "";
            String ext2 = "";
            String userId = UserCache.getUserId();
            String serverName = "";
            String roleName = "";
            String roleLevel = "";

            PayInfo payInfo = SdkCore.getPayInfo();
            if (payInfo != null) {
                serverId = payInfo.getServerId();
                roleId = payInfo.getRoleId();
                ext1 = payInfo.getExt1();
                ext2 = payInfo.getExt2();
                serverName = payInfo.getServerName();
                roleName = payInfo.getRoleName();
                roleLevel = payInfo.getRoleLevel();
            }

            if (payTarget == 1) { //使用PayInfo中的订单号
                if (payInfo != null) {
                    outTradeNo = payInfo.getOrderId();
                }
            } else { //生成随机订单号
                // Any target other than 1 gets a fresh random UUID.
                outTradeNo = UUID.randomUUID().toString();
            }

            PayOrderApi task = new PayOrderApi();
            // The server reply is returned directly, so this case waits for the order request to
            // finish.
            PayOrderApi.PayOrderResult response = task.createPayOrder(payType, userName, appId, payTarget,
                    money, outTradeNo, 
                    serverId, roleId, ext1, ext2, 
                    userId, serverName, roleLevel, roleName);
            // Hands the reply to the UI handler as payResultMsg.
            Message message = obtainUiMessage();
            message.what = payResultMsg;
            message.obj = response;
            message.sendToTarget();
            break;
        }

        case loginTaskMsg: {
            // Brings the dialog back for the balance query; a dialog that is already showing is
            // left as is.
            this.sendEmptyUiMessage(showProgressMsg);
            //query coins from server
            String username = UserCache.getUserName();
            String psw = UserCache.getPassword();
            
            CoinQueryRequest rct = new CoinQueryRequest();
            // Uses the cached user name and password; the result closes the screen through
            // queryCoinMsg.
            CoinQueryRequest.CoinQueryResult coinResult = rct.execute(username, psw);
            
            Message newMsg = this.obtainUiMessage();
            newMsg.what  = queryCoinMsg;
            newMsg.obj = coinResult;
            newMsg.sendToTarget();
            break;
        }
        
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means no result was delivered and is reported as unpaid.
        if(null == data){
            finishWithResult(2, 
                getString(ResourceLookup.Str.cyUnPay),
                -1);
            return;
        }
    
        Bundle bundle = data.getExtras();
        String respCode = bundle.getString("resultCode");
    
        // Compared without regard to case; a null or empty code counts as unpaid.
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            this.sendEmptyBackgroundMessage(loginTaskMsg);
        } else {
            finishWithResult(2, 
                getString(ResourceLookup.Str.cyUnPay),
                -1);
        }
    }
    
    // result: 1 success, 2 failed, 3 cancel
    private void finishWithResult(int result, String msg, int coins) {
    	// Only a success stores outTradeNo in PayRecordManager; failure and cancel each send their
    	// own stats report.
    	if (result == 1) {
    		PayRecordManager.getInstance().saveOrderId(outTradeNo);
    	}

    	if(result==2){
    		StatsExecutor.execute(new WeixinPayFailReport());
    	}else if(result==3){
    		StatsExecutor.execute(new WeixinPayCancelReport());
    	}
    	if(TextUtils.isEmpty(msg)){
            msg = "unknown msg";
        }
    	Intent resultData = new Intent();
    	resultData.putExtra("pay_result", result);
    	resultData.putExtra("pay_msg", msg);
    	resultData.putExtra("pay_outorderid", outTradeNo);
    	resultData.putExtra("pay_target", payTarget);
    	resultData.putExtra("pay_money", inputMoney);
    	resultData.putExtra("pay_coin_num", coins);
    	// Always RESULT_OK; the outcome is in pay_result, and pay_coin_num stays -1 unless the
    	// coin query returned a balance.
    	this.setResult(Activity.RESULT_OK, resultData);
    	finish();
    }
    
    @Override 
    public void finish(){

        // Reached from finishWithResult and from the dropped-message paths alike, so the flag
        // reset and dialog dismissal happen on every exit.
        WeixinPayActivity.payInProgress = false;
        LogUtil.d("cysdk","weixinpay finish");

        // A failing dismiss is caught so super.finish is still reached.
        try{
            // Null when onCreate ended on missing extras.
            if(null != progressDialog){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        super.finish();
    }
}
