/*
 * Tells the user that a phone-card payment is being credited and lets them poll for the result.
 * The retry button starts a 180-second countdown on the UI handler and an order query on the
 * background handler. While the order is unconfirmed and the countdown is running, the query
 * repeats every 10 seconds. A confirmed order triggers a coin balance query; its result finishes
 * the owning card-pay activity and dismisses the dialog. The OK button finishes the activity with
 * a message instead, and the back key is swallowed.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.pay.card.PhoneCardPayActivity;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.OrderQueryApi;
import com.zenlanor.sdk.resource.ResourceLookup;

/**
 * 通知用户去游戏内查看到帐结果
 *
 */
public class PhoneCardPayDialog extends CommonDialog {

	/**
	 * Assigned in createContentView, which runs inside the superclass constructor. It must have no
	 * initializer, or the assignment would be overwritten.
	 */
	private Button retryButton;
	/**
	 * 180 means idle; values from 1 to 179 mean a countdown is running. The background handler
	 * reads it to decide whether to keep polling, hence volatile.
	 */
	private volatile int countdownSeconds = 180;
	/**
	 * Both codes are 17. queryMsgWhat is only used on the background handler and resultMsgWhat
	 * only on the UI handler, so they do not collide.
	 */
	private final int queryMsgWhat = 17;
	private final int resultMsgWhat = 17;
	private PhoneCardPayActivity cardPayActivity;
	private String orderId;
	private int payTarget;  //支付目标
	
	public PhoneCardPayDialog(Activity activity, String orderId, int payTarget) {
		super(activity);
		// The host must be a PhoneCardPayActivity; any other activity throws ClassCastException
		// here.
		cardPayActivity = (PhoneCardPayActivity) activity;
		this.orderId = orderId;
		this.payTarget = payTarget;
		
		setCanceledOnTouchOutside(false);
		// Only OK is shown, and hiding cancel also hides the divider.
		setCancelVisible(false);
		// Pay target 2 uses the pay-with-coins wording, both here and in the later messages. Any
		// other target uses the check-result wording.
		if(payTarget == 2){
			setOkText(activity.getString(ResourceLookup.Str.cyGoBackToGameAndPayWithCCion));
		}else{
			setOkText(activity.getString(ResourceLookup.Str.cyGoBackToGameAndCheckTransferIntoAccountResult));
		}
		
		setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = null;
				if(PhoneCardPayDialog.this.payTarget == 2){
					msg = PhoneCardPayDialog.this.activity.getString(ResourceLookup.Str.cyAtuoTransferIntoAccountResultAfter3Minute);
				}else{
					msg = PhoneCardPayDialog.this.activity.getString(ResourceLookup.Str.cyAtuoTransferIntoGameResultAfter3Minute);
				}
				cardPayActivity.finishWithResult(4, msg, -1);
			}
		});
		
		setTitle(activity.getString(ResourceLookup.Str.cyMobileRechargeCardNotice));
	}

	@Override
	protected View createContentView() {
		View contentView = getLayoutInflater().inflate(ResourceLookup.Layout.cyDialogCheckPhoneCardRecharge, null);
		retryButton = (Button) contentView.findViewById(ResourceLookup.Id.cyBtnCheckPhoneCard);
		retryButton.setText(activity.getString(ResourceLookup.Str.cyIWantToRefreshTransferIntoAccountResult));
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message tick = obtainUiMessage();
				tick.what = 16;
				handleUiMessage(tick); // 先开始倒计时，后台查询未到帐时据此继续查询
				sendEmptyBackgroundMessage(32);
			}
		});
		return contentView;
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 16:
			// The count is decremented before it is checked. A fresh start goes from 180 to 179,
			// which is in the running range, so the button is disabled and the next tick is queued
			// a second later. When the count reaches 0, the else branch restores 180 and
			// re-enables the button.
			countdownSeconds--;
			if (countdownSeconds > 0 && countdownSeconds < 180) {
				retryButton.setEnabled(false);
				retryButton.setText(activity.getString(ResourceLookup.Str.cyRefreshingTransferIntoAccountResult) + "（" + countdownSeconds + "s）");
				sendEmptyUiMessageDelayed(16, 1000);
			} else {
				retryButton.setEnabled(true);
				countdownSeconds = 180;
				retryButton.setText(activity.getString(ResourceLookup.Str.cyIWantToRefreshTransferIntoAccountResult));
			}
			break;
		case resultMsgWhat:
			countdownSeconds = 180;
			// Every outcome finishes the card-pay activity with code 1. A successful query passes
			// the coin count. A failed query or a missing result passes -1, with a suffix that
			// tells the two cases apart.
			if(msg.obj != null && msg.obj instanceof CoinQueryRequest.CoinQueryResult){
				CoinQueryRequest.CoinQueryResult resp = (CoinQueryRequest.CoinQueryResult) msg.obj;
				if(resp.isSuccess()){
					int coinNum = resp.getCoins();
					String tips = null;
					if(payTarget == 2){
						tips = activity.getString(ResourceLookup.Str.cyTransferIntoAccountAndBuyWithCCion);
					}else{
						tips = activity.getString(ResourceLookup.Str.cyPaySuccess);
					}
					cardPayActivity.finishWithResult(1, tips, coinNum);
				}else{
					cardPayActivity.finishWithResult(1, activity.getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(unknow)", -1);
				}
			}else{
				cardPayActivity.finishWithResult(1, activity.getString(ResourceLookup.Str.cyPaySuccessButCheckBillFailed) + "(network_error)", -1);
			}
			dismiss();
			break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch(msg.what){
		case queryMsgWhat: {
			// The balance query uses the cached credentials. Its result, possibly null, goes to
			// the UI handler under resultMsgWhat.
			String userName = UserCache.getUserName();
			String password = UserCache.getPassword();
			CoinQueryRequest request = new CoinQueryRequest();
			CoinQueryRequest.CoinQueryResult response = request.execute(userName, password);
			Message m = obtainUiMessage();
			m.what = resultMsgWhat;
			m.obj = response;
			m.sendToTarget();
			break;
		}
		case 32:
			LogUtil.d("cysdk", "check_phone_card_recharge");
			OrderQueryApi api = new OrderQueryApi();
			OrderQueryApi.OrderQueryResult resp = api.queryOrder(orderId);
			// On success, the flow moves on to the balance query. Otherwise the order is polled
			// again after 10 seconds, but only while the countdown runs, so polling ends once the
			// countdown has reset to 180.
			if(resp != null && resp.isSuccess()){
				sendEmptyBackgroundMessage(queryMsgWhat);
			}else if(countdownSeconds < 180){
				sendEmptyBackgroundMessageDelayed(32, 10000);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the dialog closes only through its controls.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
