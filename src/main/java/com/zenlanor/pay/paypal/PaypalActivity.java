/*
 * Runs a PayPal SDK payment as a chain of background and UI handler messages. The chain creates an
 * order on the SDK server, launches PaymentActivity with the amount, currency and description from
 * the order's pay data, then verifies the returned confirmation with the server. Verification gets
 * up to three tries, 2 s apart. After that it queries the coin balance. Background steps do
 * blocking network calls and post their results to the UI handler, which decides the next step.
 * Results go out as SDK events when sdkMode is 2, or otherwise as a result Intent. Failure and
 * cancellation also send stats reports. PayPalService is started in onCreate and stopped in
 * onDestroy.
 */
package com.zenlanor.pay.paypal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.PaymentVerifier;
import com.zenlanor.sdk.request.PayOrderApi;
import com.zenlanor.sdk.callback.PaypalCancelReport;
import com.zenlanor.sdk.callback.PaypalFailReport;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.Base64Utils;
import com.zenlanor.sdk.resource.PayFailReporter;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.UUID;

import org.json.JSONObject;

/**
 * PayPal支付<br>
 */
public class PaypalActivity extends BaseSDKWorkerFragmentActivity {
    /**
     * Codes 0x1x run on the background handler, and codes 0x2x run on the UI handler.
     */
    private final int MSG_CREATE_ORDER = 0x10;
    private final int MSG_CONFIRM_PAYMENT = 0x11;
    private final int MSG_LOGIN = 0x12;
    private final int MSG_SHOW_DIALOG = 0x20;
    private final int MSG_ORDER_RESULT = 0x21;
    private final int MSG_CONFIRM_RESULT = 0x22;
    private final int MSG_LOGIN_RESULT = 0x23;

    private int payTarget;
    private int inputMoney;
    private String serverOrderId;// 服务器返回的订单号
    private String outOrderId;// 我方生成的订单号
    /**
     * Base64 of the confirmation JSON, kept so that verification retries and the failure report
     * reuse it.
     */
    private String confirmInfo;
    /**
     * One static configuration, passed both to PayPalService and to PaymentActivity.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment("live").clientId("YOUR_PAYPAL_CLIENT_ID");
    /**
     * Reset to 0 only after the attempts are used up.
     */
    private int retryCount;// 验证接口重试次数
    private ProgressDialog progressDialog;
    public static boolean isPaying;// 此值用来标识支付中

    /**
     * A value of 2 routes results through EventDispatcher; any other value uses the result Intent.
     */
    private int sdkMode;
    private Activity activity;
    /**
     * Third result code, next to 1 (success) and 2 (failure); it triggers the cancel report and
     * event.
     */
    private final int RESULT_CANCELLED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        payTarget = getIntent().getIntExtra("key_pay_target", -1);
        inputMoney = getIntent().getIntExtra("key_input_money", -1);
        sdkMode = SdkConfig.payPalState;

        // Only the target and amount are checked; failure returns code 2 before the service or
        // dialog exist.
        if (payTarget == -1 || inputMoney == -1) {
            finishWithResult(2, "payTarget or money is wrong.", -1);
            return;
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (SdkUtils.getSdkInt() >= 11) {
            setFinishOnTouchOutside(false);
        }

        // The service is started before any payment screen opens and gets the same config.
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
        startService(intent);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(Str.cyWaitingForMoment));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Order creation runs on the background handler after a 300 ms delay.
        sendEmptyBackgroundMessageDelayed(MSG_CREATE_ORDER, 300);
    }

    @Override
    public void onDestroy() {
        // Stops the service started in onCreate.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        if (isFinishing()) {
            finish();
            return;
        } else {
            // isDestroyed only exists from API 17 on, so older devices check only isFinishing.
            if (SdkUtils.getSdkInt() >= 17 && isDestroyed()) {
                finish();
                return;
            }
        }
        switch (msg.what) {
            case MSG_SHOW_DIALOG:
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                break;
            case MSG_ORDER_RESULT:
                dismissProgress();
                if (msg.obj != null && msg.obj instanceof PayOrderApi.PayOrderResult) {
                    PayOrderApi.PayOrderResult resp = (PayOrderApi.PayOrderResult) msg.obj;
                    if (resp.isSuccess()) {
                        // Kept because verification later sends this id to the server.
                        serverOrderId = resp.getOrderId();
                        String upPayReqString = resp.getPayData();
                        try {
                            // The pay data is parsed as JSON. A missing money field becomes 0.
                            // Unparsable JSON or a bad amount falls into the catch and fails with
                            // code 2. For example, {"money":"4.99","currency":"USD"} becomes a
                            // 4.99 USD sale with an empty description.
                            JSONObject job = new JSONObject(upPayReqString);
                            BigDecimal money = new BigDecimal(job.optString("money", "0"));
                            String currency = job.optString("currency", "");
                            String description = job.optString("description", "");
                            String custom = job.optString("custom", "");
                            PayPalPayment singlePayment = new PayPalPayment(money, currency,
                                    description, PayPalPayment.PAYMENT_INTENT_SALE);
                            singlePayment.custom(custom);
                            Intent intent = new Intent(PaypalActivity.this, PaymentActivity.class);
                            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
                                    payPalConfig);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, singlePayment);
                            // Request code 1 is the one onActivityResult checks.
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            finishWithResult(2,
                                    getString(Str.cyRequestPayFailed), -1);
                        }
                    } else {
                        finishWithResult(2, resp.getMessage(), -1);
                    }
                } else {
                    finishWithResult(2, getString(Str.cyRequestPayFailed), -1);
                }
                break;
            case MSG_CONFIRM_RESULT:
                // Counts every verification result, success or not.
                retryCount++;
                boolean verifySuccess = false;
                if (msg.obj != null && msg.obj instanceof PaymentVerifier.VerifyResult) {
                    PaymentVerifier.VerifyResult resp = (PaymentVerifier.VerifyResult) msg.obj;
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            verifySuccess = true;
                        }
                    }
                }
                // On success the coin query follows; the dismissed dialog is shown again by
                // MSG_LOGIN.
                if (verifySuccess) {
                    sendEmptyBackgroundMessage(MSG_LOGIN);
                    dismissProgress();
                } else {
                    // Trace: the first failure makes the count 1 and schedules a retry 2 s later,
                    // and the second failure makes it 2 and retries again. The third failure makes
                    // it 3 and gives up, so the server is asked at most three times.
                    if (retryCount < 3) {
                        sendEmptyBackgroundMessageDelayed(MSG_CONFIRM_PAYMENT, 2000);
                    } else {
                        retryCount = 0;
                        dismissProgress();
                        // Reports the failed verification with pay type 6, the server order id and
                        // the encoded confirmation.
                        PayFailReporter.report(UserCache
                                .getUserId(), UserCache.getUserName(), 6,
                                serverOrderId, confirmInfo, 0);
                        finishWithResult(2, "支付失败.", -1);
                    }
                }
                break;
            case MSG_LOGIN_RESULT:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Payment has already been verified, so even a failed or missing coin query ends
                // with success code 1, only with a different message.
                if (msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult) {
                    CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
                    if (resp.isSuccess()) {
                        // This is the new total balance; finishWithSdkResult derives the added
                        // amount from it.
                        int coinNum = resp.getCoins();
                        finishWithResult(1,
                                getString(Str.cyPaySuccess), coinNum);
                    } else {
                        String failMsg = getString(Str.cyPaySuccessButCheckBillFailed)
                                + "(unknow)";
                        finishWithResult(1, failMsg, -1);
                    }
                } else {
                    String failMsg = getString(Str.cyPaySuccessButCheckBillFailed)
                            + "(network_error)";
                    finishWithResult(1, failMsg, -1);
                }
                break;
        }

    }

    @Override
    @SuppressLint("NewApi")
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
            case MSG_CREATE_ORDER:
                sendEmptyUiMessage(MSG_SHOW_DIALOG);
                // Pay type 6 marks this channel in the order, verify, fail-report and record
                // calls.
                int paytype = 6;
                String username = UserCache.getUserName();
                long appid = SdkCore.getAppId();
                int target = payTarget;
                // Sent in hundredths, e.g. 10 becomes 1000.
                int money = inputMoney * 100;
                // Reset for each order, so target 1 without PayInfo sends an empty id.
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
                // Target 1 reuses the caller's order id; other targets get a random UUID.
                if (target == 1) {
                    if (pi != null) {
                        outOrderId = pi.getOrderId();
                    }
                } else {
                    outOrderId = UUID.randomUUID().toString();
                }
                PayOrderApi task = new PayOrderApi();
                PayOrderApi.PayOrderResult response = task.createPayOrder(paytype,
                        username, appid, target, money, outOrderId, serverid, roleId, ext1,
                        ext2, userid, servername, rolelevel, roleName);
                Message message = obtainUiMessage();
                message.what = MSG_ORDER_RESULT;
                message.obj = response;
                message.sendToTarget();
                break;
            case MSG_CONFIRM_PAYMENT:
                sendEmptyUiMessage(MSG_SHOW_DIALOG);
                // Only the first attempt carries the JSON string; retries arrive with no object
                // and reuse the earlier confirmInfo.
                if (msg.obj != null && msg.obj instanceof String) {
                    confirmInfo = Base64Utils.encode(((String) msg.obj));
                }
                String userName = UserCache.getUserName();
                PaymentVerifier verifier = new PaymentVerifier();
                // Blocking server check of the PayPal confirmation for the server order id.
                PaymentVerifier.VerifyResult verifyResult = verifier.verifyPayment(userName,
                        6, serverOrderId, confirmInfo);
                Message newMsg = obtainUiMessage();
                newMsg.what = MSG_CONFIRM_RESULT;
                newMsg.obj = verifyResult;
                newMsg.sendToTarget();
                break;
            case MSG_LOGIN:
                sendEmptyUiMessage(MSG_SHOW_DIALOG);
                String loginUserName = UserCache.getUserName();
                String password = UserCache.getPassword();
                // Uses the cached credentials to fetch the account's current coin balance after
                // payment.
                CoinQueryRequest rct = new CoinQueryRequest();
                CoinQueryRequest.CoinQueryResult resp = rct.execute(loginUserName, password);
                Message coinMsg = obtainUiMessage();
                coinMsg.what = MSG_LOGIN_RESULT;
                coinMsg.obj = resp;
                coinMsg.sendToTarget();
                break;
        }
    }

    /**
     * Exceptions from dismiss are caught and printed so that closing the dialog never stops the
     * result flow.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束当前Activity,并返回结果给调用者<br>
     */
    private void finishWithResult(int resultCode, String msg, int coinNum) {
        // Only success stores the order id in PayRecordManager.
        if (resultCode == 1) {
            PayRecordManager.getInstance().saveOrderId(outOrderId);
        }
        // Stats reports are sent for failure and cancellation only.
        if (resultCode == 2) {
            StatsExecutor.execute(new PaypalFailReport());
        } else if (resultCode == RESULT_CANCELLED) {
            StatsExecutor.execute(new PaypalCancelReport());
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "unknown msg";
        }
        if (sdkMode == 2) {
            finishWithSdkResult(resultCode, msg, coinNum);
        } else {
            finishWithIntent(resultCode, msg, coinNum);
        }
    }

    /**
     * 以SDK方式返回数据<br>
     */
    private void finishWithSdkResult(int resultCode, String msg, int coinNum) {
        switch (resultCode) {
            case 1:
                // addCoinNum stays 0 when the balance is unknown (-1). Example: an old balance of
                // 100 and a new one of 600 gives 500 added, and the cached user is set to 600.
                int addCoinNum = 0;
                if (coinNum != -1) {
                    int oldCoinNum = UserCache.getCoinNum();
                    addCoinNum = coinNum - oldCoinNum;
                    UserCache.getCurrentUser().setCoinNum(coinNum);
                }
                // The bonus is computed for channel 6 from the entered amount, and a toast shows
                // it when above 0.
                int coinPresent = CoinCalculator.calculatePresent(6, inputMoney);
                // Target 1 reports success as an event carrying the out order id; other targets
                // show a toast and broadcast instead.
                if (payTarget == 1) {
                    // sdk 充值流程里面的成功
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_out_order_id", outOrderId);
                    EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_SUCCESS, bundle);
                } else {
                    // 游戏内充值成功
                    if (coinPresent > 0) {// 如果有赠送
                        Spanned title1 = Html.fromHtml(getString(Str.cyRechargeSuccess));
                        Spanned title2 = Html.fromHtml(getString(Str.cyCCoinTips, coinPresent,
                                addCoinNum));
                        ToastUtils.show(title1, title2);
                    } else {
                        ToastUtils.show(getString(Str.cyRechargeSuccess));
                    }
                    // Broadcast so that listeners of this action refresh user info.
                    activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
                    activity.finish();
                }
                // Records channel 6 as the pay type for each success.
                PayRecordManager.getInstance().recordPayType(6);
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putString("extra_error_message", msg);
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_FAILED, bundle);
                break;
            case RESULT_CANCELLED:
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_CANCEL, null);
                break;
        }
        // Every result code ends here.
        finish();
    }

    /**
     * 以Intent的方式返回数据<br>
     */
    private void finishWithIntent(int resultCode, String msg, int coinNum) {
        Intent intent = new Intent();
        intent.putExtra("pay_result", resultCode);
        intent.putExtra("pay_msg", msg);
        intent.putExtra("pay_outorderid", outOrderId);
        intent.putExtra("pay_target", payTarget);
        intent.putExtra("pay_money", inputMoney);
        intent.putExtra("pay_coin_num", coinNum);
        // Always RESULT_OK; the real outcome travels in pay_result.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 matches the request code used to launch PaymentActivity.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data
                        .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    Message msg = new Message();
                    msg.what = MSG_CONFIRM_PAYMENT;
                    // The confirmation JSON goes to the background handler for the first
                    // verification attempt.
                    msg.obj = confirm.toJSONObject().toString();
                    sendBackgroundMessage(msg);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finishWithResult(RESULT_CANCELLED,
                        getString(Str.cyHasCancelPayment), -1);
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                finishWithResult(2,
                        getString(Str.cyRequestPayFailed), -1);
            }
        }
    }

    @Override
    public void finish() {
        // Cleared on every exit path, including the handler bailouts.
        isPaying = false;
        LogUtil.d("cysdk", "paypal finish");
        super.finish();
    }
}
