/*
 * Runs one Alipay payment inside a transparent full-screen activity and hands the outcome back to
 * the caller through a result intent. onCreate validates two intent extras and posts
 * MSG_START_PAY. The background handler then creates a server order, runs the Alipay SDK's payV2
 * and posts the returned map to the UI handler, which maps the result status to an outcome. A 9000
 * status sends MSG_START_QUERY back to the background handler for a coin balance lookup, and that
 * result returns to the UI handler as MSG_QUERY_COINS. Every path ends in finishWithResult, and
 * both handlers stop working once the activity is finishing or destroyed.
 */
package com.zenlanor.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.alipay.sdk.app.PayTask;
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

import java.util.Map;
import java.util.UUID;

public class AliPayActivity extends BaseSDKWorkerFragmentActivity {
    
    /**
     * Created only after the extras pass validation, so it stays null if onCreate bails out early;
     * every use checks for null first.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Set by the MSG_START_PAY step and later written into the result intent and the saved pay
     * record; it is null until then.
     */
    private String orderId;
    private int payTarget;
    /**
     * Amount as received in the intent. It is never scaled, so the result reports it unchanged
     * even though the order request sends it multiplied by 100.
     */
    private int money;
    
    private Activity activity;
    
    /**
     * Cleared by finish(); nothing in this class sets it to true.
     */
    public static boolean payRunning = false;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        activity = this;
        
        // Both extras default to -1, so a missing extra and an explicit -1 are rejected alike,
        // finishing with code 2 before any dialog or message is set up.
        payTarget = getIntent().getIntExtra("key_pay_target", -1);
        money = getIntent().getIntExtra("key_input_money", -1);
        if (payTarget == -1 || money == -1) {
            finishWithResult(2, "payTarget or money is wrong.", -1);
            return;
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // setFinishOnTouchOutside exists only from API 11, hence the version guard.
        if (SdkUtils.getSdkInt() >= 11) {
            setFinishOnTouchOutside(false);
        }
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
        progressDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the spinner cannot be dismissed while the order request or coin query
        // runs.
        progressDialog.setCancelable(false);
        
        // The pay flow starts on the background handler after a 200 ms delay rather than inside
        // onCreate.
        sendEmptyBackgroundMessageDelayed(MSG_START_PAY, 200L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a still-visible dialog from outliving the activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    private final int MSG_SHOW_PROGRESS = 32;
    private final int MSG_DISMISS_PROGRESS = 33;
    private final int MSG_PAY_RESULT = 34;
    private final int MSG_PAY_ERROR = 35;
    private final int MSG_QUERY_COINS = 36;
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        // Messages that arrive after finishing has begun, or after destruction, are dropped.
        // isDestroyed exists only from API 17.
        if (isFinishing()) {
            finish();
            return ;
        }
        if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
            finish();
            return ;
        }

        switch (msg.what) {
        case MSG_SHOW_PROGRESS:
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            break;
        case MSG_DISMISS_PROGRESS:
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            break;
        case MSG_PAY_RESULT:
            // Only a map from payV2 is handled; anything else counts as a failed request.
            if (msg.obj != null && msg.obj instanceof Map) {
                PayResult payResult = new PayResult((Map<String, String>)msg.obj);

                String resultStatus = payResult.getResultStatus();
                // 9000 is the only status treated as paid, and even then the activity does not
                // finish yet: the coin query decides the message and count. 6001 yields code 3,
                // while 8000, 6002 and any other status yield code 2 with different messages.
                if (TextUtils.equals(resultStatus, "9000")) {
                    sendEmptyBackgroundMessage(MSG_START_QUERY);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    finishWithResult(3,
                            getString(ResourceLookup.Str.cyHasCancelPayment), -1);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    finishWithResult(2,
                            getString(ResourceLookup.Str.cyDealingPaymentAndWait), -1);
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    finishWithResult(2,
                            getString(ResourceLookup.Str.cyNetworkError), -1);
                } else {
                    finishWithResult(2,
                            getString(ResourceLookup.Str.cyRequestPayFailed), -1);
                }
            } else {
                finishWithResult(2,
                        getString(ResourceLookup.Str.cyRequestPayFailed), -1);
            }
            break;
        case MSG_PAY_ERROR:
            String err;
            // Uses the server's message when one was attached. A null server message fails the
            // instanceof test and falls back to the generic failure text.
            if (msg.obj != null && msg.obj instanceof String) {
                err = (String)msg.obj;
            } else {
                err = getString(ResourceLookup.Str.cyRequestPayFailed);
            }
            finishWithResult(2, err, -1);
            break;
        // The payment already counts as done here, so every branch finishes with code 1; only the
        // message and coin count differ. A failed query reports -1 coins and tags the message
        // (unknow), while a missing or wrong-typed result is tagged (network_error).
        case MSG_QUERY_COINS:
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult) {
                CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
                if (resp.isSuccess()) {
                    int coinNum = resp.getCoins();
                    finishWithResult(1,
                            getString(ResourceLookup.Str.cyPaySuccess), coinNum);
                } else {
                    finishWithResult(1,
                            getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) 
                            + "(unknow)", -1);
                }
            } else {
                finishWithResult(1,
                        getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) 
                        + "(network_error)", -1);
            }
            
            break;
        }
    }

    private final int MSG_START_PAY = 16;
    private final int MSG_START_QUERY = 17;
    @SuppressLint("NewApi")
    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        if (isFinishing()) {
            finish();
            return ;
        }
        if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
            finish();
            return ;
        }

        switch (msg.what) {
        case MSG_START_PAY:
            // The order request runs on this handler, so the spinner is shown through the UI
            // handler and dismissed once the request returns.
            sendEmptyUiMessage(MSG_SHOW_PROGRESS);

            int paytype = 2;
            String username = UserCache.getUserName();
            long appid = SdkCore.getAppId();
            int target = payTarget;
            // This local copy shadows the field: an input of 6 is sent to the order API as 600,
            // while the field keeps 6.
            int money = AliPayActivity.this.money * 100;
            orderId = "";
            String serverid = "";
            String roleId = "";
            String ext1 = "";
            String ext2 = "";
            String userid = UserCache.getUserId();
            String servername = "";
            String rolename = "";
            String rolelevel = "";
            
            // Without PayInfo, every server and role field is sent as an empty string.
            PayInfo pi = SdkCore.getPayInfo();
            if (pi != null) {
                serverid = pi.getServerId();
                roleId = pi.getRoleId();
                ext1 = pi.getExt1();
                ext2 = pi.getExt2();
                servername = pi.getServerName();
                rolename = pi.getRoleName();
                rolelevel = pi.getRoleLevel();
            }

            // Target 1 uses the game's own order id; anything else gets a generated one
            if (target == 1) {
                // With target 1 and no PayInfo, orderId stays the empty string set above.
                if (pi != null) {
                    orderId = pi.getOrderId();
                }
            } else {
                orderId = UUID.randomUUID().toString();
            }
            
            PayOrderApi task = new PayOrderApi();
            PayOrderApi.PayOrderResult response = task.createPayOrder(paytype, username, appid, target, money,
                    orderId, serverid, roleId, ext1, ext2, userid, servername, rolelevel, rolename);
            
            sendEmptyUiMessage(MSG_DISMISS_PROGRESS);
            
            // A null response and an unsuccessful one both end as MSG_PAY_ERROR; only the second
            // carries the server's own message.
            if (response == null) {
                Message respMsg = obtainUiMessage();
                respMsg.what = MSG_PAY_ERROR;
                respMsg.obj = getString(ResourceLookup.Str.cyRequestPayFailed);
                respMsg.sendToTarget();
                return;
            }
            
            if (!response.isSuccess()) {
                Message respMsg = obtainUiMessage();
                respMsg.what = MSG_PAY_ERROR;
                respMsg.obj = response.getMessage();
                respMsg.sendToTarget();
                return;
            }
            
            String payInfo = response.getPayData();
            PayTask alipay = new PayTask(this);
            // payV2 returns only when the Alipay flow ends, so this call holds the background
            // handler for the whole payment. The map it returns goes to the UI handler as
            // MSG_PAY_RESULT.
            Map<String, String> result = alipay.payV2(payInfo, true);
            
            Message respMsg = obtainUiMessage();
            respMsg.what = MSG_PAY_RESULT;
            respMsg.obj = result;
            respMsg.sendToTarget();
            break;
        case MSG_START_QUERY:
            sendEmptyUiMessage(MSG_SHOW_PROGRESS);
            
            String userName = UserCache.getUserName();
            // The balance query uses the cached user name and password, not the order id.
            String password = UserCache.getPassword();
            
            CoinQueryRequest rct = new CoinQueryRequest();
            CoinQueryRequest.CoinQueryResult resp = rct.execute(userName, password);
            
            Message newMsg = obtainUiMessage();
            newMsg.what = MSG_QUERY_COINS;
            newMsg.obj = resp;
            newMsg.sendToTarget();

            break;
        }
    }
    
    // Result codes: 1 paid, 2 failed, 3 cancelled
    private void finishWithResult(int resultCode, String msg, int coinNum) {
        // Only a paid outcome records the order id. Codes 2 and 3 instead fire the matching stats
        // report, and no other code triggers either.
        if (resultCode == 1) {
            PayRecordManager.getInstance().saveOrderId(orderId);
        }
        if(resultCode == 2){
        	StatsExecutor.execute(new AliPayFailReport());
        }else if(resultCode == 3){
        	StatsExecutor.execute(new AliPayCancelReport());
        }
        
        if (TextUtils.isEmpty(msg)) {
            msg = "unknown msg";
        }

        Intent intent = new Intent();
        intent.putExtra("pay_result", resultCode);
        intent.putExtra("pay_msg", msg);
        intent.putExtra("pay_outorderid", orderId);
        intent.putExtra("pay_target", payTarget);
        intent.putExtra("pay_money", money);
        intent.putExtra("pay_coin_num", coinNum);
        // The result code is always RESULT_OK; callers read the real outcome from the pay_result
        // extra.
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    public void finish() {
        // Both finishWithResult and the handler guards end here, so the flag is reset on those
        // exits.
        payRunning = false;
        LogUtil.d("cysdk", "alipay finish");
        super.finish();
    }
    
}
