/*
 * Takes a prepaid phone card payment in one server call. onCreate reads the target, amount, card
 * type, card number and password from the launching Intent and rejects bad input. If the input
 * passes, it queues a background pay message. The background handler posts a UI message that shows
 * a progress dialog, builds the order from the cached user and the optional PayInfo, and calls
 * CardPayment.payByCard synchronously. It then hands the response to the UI handler, which either
 * opens PhoneCardPayDialog with the server order id or ends with result code 2. Both handlers bail
 * out once the activity is finishing or destroyed.
 */
package com.zenlanor.pay.card;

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
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.PhoneCardPayDialog;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CardPayment;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.session.UserCache;

import java.util.UUID;

/**
 * 点卡支付
 */
public class PhoneCardPayActivity extends BaseSDKWorkerFragmentActivity {
  /**
   * UI-thread codes use 0x2x and the background code uses 0x1x; each handler switches only on its
   * own set.
   */
  private final int MSG_SHOW_DIALOG = 0x20;
  private final int MSG_PAY_RESULT = 0x21;
  private final int MSG_PAY = 0x10;

  /**
   * A target of 1 takes the order id from PayInfo; any other value gets a fresh random UUID.
   */
  private int payTarget;
  private int inputMoney;
  private String cardType;
  private String cardNum;
  private String cardPwd;
  private String outOrderId;
  /**
   * Static, so it is shared by every instance; finish always resets it to false.
   */
  public static boolean isPaying;
  /**
   * Set in onDestroy so that delayed handler messages arriving afterwards finish instead of
   * touching the dialog.
   */
  private boolean destroyed;
  private ProgressDialog progressDialog;

  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The default -1 marks a missing extra, and the check below catches it.
    payTarget = getIntent().getIntExtra("key_pay_target", -1);
    inputMoney = getIntent().getIntExtra("key_input_money", -1);
    cardType = getIntent().getStringExtra("key_card_type");
    cardNum = getIntent().getStringExtra("key_card_num");
    cardPwd = getIntent().getStringExtra("key_card_pwd");
    // Any failed check ends at once with code 2 and coin number -1, before the dialog or
    // background work is set up.
    if (payTarget == -1 || inputMoney == -1 || "-1".equals(cardType)
        || TextUtils.isEmpty(cardNum) || TextUtils.isEmpty(cardPwd)) {
      finishWithResult(2, "params is wrong.", -1);
      return;
    }
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // setFinishOnTouchOutside only exists from API 11 on.
    if (SdkUtils.getSdkInt() >= 11) {
      setFinishOnTouchOutside(false);
    }
    // Not cancelable, so the user cannot dismiss it while the blocking request runs.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(Str.cyWaitingForMoment));
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    // The pay step runs on the background handler after a 200 ms delay.
    sendEmptyBackgroundMessageDelayed(MSG_PAY, 200);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set before dismissing, so any later handler message sees it and finishes.
    destroyed = true;
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void handleUiMessage(Message msg) {
    super.handleUiMessage(msg);
    if (isFinishing() || destroyed) {
      finish();
      return;
    }
    switch (msg.what) {
    case MSG_SHOW_DIALOG:
      if (progressDialog != null && !progressDialog.isShowing()) {
        progressDialog.show();
      }
      break;
    case MSG_PAY_RESULT:
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // A null object or any other type is treated as a failed request.
      if (msg.obj != null && msg.obj instanceof CardPayment.CardPaymentResult) {
        CardPayment.CardPaymentResult resp = (CardPayment.CardPaymentResult) msg.obj;
        if (resp != null) {
          if (resp.isSuccess()) {
            // On success the activity stays open and hands the server order id and target to the
            // dialog; finishWithResult is not called here.
            PhoneCardPayDialog dialog = new PhoneCardPayDialog(this,
                resp.getOrderId(), payTarget);
            dialog.show();
          } else {
            finishWithResult(2, resp.getMessage(), -1);
          }
        } else {
          finishWithResult(2,
              getString(Str.cyRequestPayFailed), -1);
        }
      } else {
        finishWithResult(2,
            getString(Str.cyRequestPayFailed), -1);
      }
      break;
    }
  }

  @Override
  public void handleBackgroundMessage(Message msg) {
    super.handleBackgroundMessage(msg);
    if (isFinishing() || destroyed) {
      finish();
      return;
    }
    switch (msg.what) {
    case MSG_PAY:
      // The background thread cannot show the dialog itself, so it asks the UI handler to do it.
      sendEmptyUiMessage(MSG_SHOW_DIALOG);
      String username = UserCache.getUserName();
      long appid = SdkCore.getAppId();
      int target = payTarget;
      // The amount is sent in hundredths, e.g. an input of 50 is sent as 5000.
      int money = inputMoney * 100;
      String serverid = "";
      String roleId = "";
      String ext1 = "";
      String ext2 = "";
      String userid = UserCache.getUserId();
      String servername = "";
      String roleName = "";
      String rolelevel = "";
      // Without PayInfo, the server, role and extra fields stay empty strings.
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
      // Target 1 reuses the caller's order id, or an empty string when no PayInfo exists.
      if (target == 1) {
        if (pi != null) {
          this.outOrderId = pi.getOrderId();
        } else {
          this.outOrderId = "";
        }
      } else {
        this.outOrderId = UUID.randomUUID().toString();
      }
      CardPayment task = new CardPayment();
      // This blocks the background thread until the server answers.
      CardPayment.CardPaymentResult response = task.payByCard(username, appid, target,
          money, outOrderId, serverid, roleId, ext1, ext2, cardType,
          cardNum, cardPwd, userid, servername, rolelevel, roleName);
      // obtainUiMessage targets the UI handler, so sendToTarget delivers the response to
      // handleUiMessage.
      Message message = obtainUiMessage();
      message.what = MSG_PAY_RESULT;
      message.obj = response;
      message.sendToTarget();
      break;
    }
  }

  /**
   * 结束当前Activity,并返回结果给调用者
   */
  public void finishWithResult(int resultCode, String msg, int coinNum) {
    // Only code 1 records the order id in PayRecordManager.
    if (resultCode == 1) {
      PayRecordManager.getInstance().saveOrderId(outOrderId);
    }
    // Null or empty messages are replaced so the caller always receives some text.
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
    // Always RESULT_OK; the real outcome travels in pay_result.
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void finish() {
    // Cleared on every exit path, including the early returns in onCreate and the handler
    // bailouts.
    isPaying = false;
    LogUtil.d("cysdk", "phonecardpay finish");
    super.finish();
  }

}
