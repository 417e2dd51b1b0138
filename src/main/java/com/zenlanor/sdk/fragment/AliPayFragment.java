/*
 * Starts an Alipay payment through one of four payment activities and then handles the result the
 * chosen activity sends back. newInstance stores the amount, the pay target and the current Alipay
 * channel from CoinCalculator in the fragment arguments. submitPayment reads the channel again and
 * maps codes 2, 12, 7 and 9 to an activity class. It sets that activity's static payRunning flag
 * and launches the activity for a result. On success, onActivityResult updates the cached coin
 * balance, shows a dialog or a toast, and records pay type 1.
 */
package com.zenlanor.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Button;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.pay.alipay.AliPayActivity;
import com.zenlanor.pay.alipay.AliPaySYFActivity;
import com.zenlanor.pay.alipay.AliPayWFTActivity;
import com.zenlanor.pay.alipay.AlipayIPaynowActivity;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;

public class AliPayFragment extends BaseRechargeFragment {

	/**
	 * Request code used to launch the payment activity; onActivityResult matches the reply against
	 * this same value.
	 */
	private final int payRequestCode = 16;
	
	public static AliPayFragment newInstance(int money, int payTarget) {
		Bundle args = new Bundle();
		args.putInt("key_input_money", money);
		args.putInt("key_pay_target", payTarget);
		
		// The channel is read once here for the arguments; submitPayment and onActivityResult each
		// read it again, so they follow the value current at that moment.
		int channel = CoinCalculator.getAlipayPayType();
		args.putInt("key_pay_type", channel);
		AliPayFragment fragment = new AliPayFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		int layoutId = ResourceLookup.Layout.cyFragmentRechargeByCoinPort;
		// Only orientation 0 gets the landscape layout; any other value keeps the portrait one.
		if (SdkCore.getOrientation() == 0)
			layoutId = ResourceLookup.Layout.cyFragmentRechargeByCoinLand;
		return layoutId;
	}
	
	@Override
	protected void submitPayment(int money, int payTarget, int payType) {
		// The payRunning flags are static, so they are shared by every fragment instance; each is
		// set true before its launch, so a second tap while a payment is open only shows the wait
		// toast.
		if (AliPayActivity.payRunning) {
			ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
		} else {
			Intent intent = null;
			int channel = CoinCalculator.getAlipayPayType();
			if (channel == 2) {
				if (AliPayActivity.payRunning) {
					ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
					return;
				}
				AliPayActivity.payRunning = true;
				intent = new Intent(activity, AliPayActivity.class);
			} else if (channel == 12) {
				if (AlipayIPaynowActivity.payRunning) {
					ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
					return;
				}
				AlipayIPaynowActivity.payRunning = true;
				intent = new Intent(activity, AlipayIPaynowActivity.class);
			} else if (channel == 7) {
				if (AliPayWFTActivity.payRunning) {
					ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
					return;
				}
				AliPayWFTActivity.payRunning = true;
				intent = new Intent(activity, AliPayWFTActivity.class);
			} else if (channel == 9) {
				if (AliPaySYFActivity.payRunning) {
					ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
					return;
				}
				AliPaySYFActivity.payRunning = true;
				intent = new Intent(activity, AliPaySYFActivity.class);
			}
			// A channel code other than 2, 12, 7 or 9 leaves intent null, so the request fails
			// with a toast and no running flag is set.
			if (intent == null) {
				ToastUtils.show(ResourceLookup.Str.cyRequestPayFailed);
				return;
			}
			
			intent.putExtra("key_pay_target", payTarget);
			intent.putExtra("key_input_money", money);

			startActivityForResult(intent, payRequestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and replies without data are ignored with no message.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case payRequestCode:
				// A missing pay_result becomes -1 and falls to the default branch; 1 is success,
				// while 2 and 3 only show the returned message.
				int payResult = data.getExtras().getInt("pay_result", -1);
				String payMsg = data.getExtras().getString("pay_msg");
				String payOutOrderId = data.getExtras().getString("pay_outorderid");
				int payTarget = data.getExtras().getInt("pay_target");
				int money = data.getExtras().getInt("pay_money");
				int coinNum = data.getExtras().getInt("pay_coin_num");

				switch (payResult) {
				case 1:
					int delta = 0;
					// Only the exact value -1 skips the balance update, and delta then stays 0;
					// e.g. an old balance of 50 and a returned 80 give a delta of 30 in the bonus
					// tip.
					if (coinNum != -1) {
						int oldCoinNum = UserCache.getCoinNum();
						delta = coinNum - oldCoinNum;
						UserCache.getCurrentUser().setCoinNum(coinNum);
					}
					
					int channel = CoinCalculator.getAlipayPayType();
					// The bonus is recomputed from the current channel and the returned money
					// rather than taken from the result extras.
					int present = CoinCalculator.calculatePresent(channel, money);
					// Target 1 keeps the host activity open behind the order dialog; any other
					// target toasts, broadcasts the user-info change and finishes the host
					// activity.
					if (payTarget == 1) {
						OrderResultDialog resultDialog = new OrderResultDialog(activity);
						resultDialog.setGiveBackCoinNum(present);
						resultDialog.setOutOrderId(payOutOrderId);
						resultDialog.show();
					} else {
						if (present > 0) {
							Spanned recharge = Html.fromHtml(getString(ResourceLookup.Str.cyRechargeSuccess));
							Spanned giveBack = Html.fromHtml(getString(
									ResourceLookup.Str.cyCCoinTips, present,
									delta));
							ToastUtils.show(recharge, giveBack);
						} else {
							ToastUtils.show(ResourceLookup.Str.cyRechargeSuccess);
						}
						
						Intent intent = new Intent("com.zenlanor.sdk.action_user_info_change");
						activity.sendBroadcast(intent);
						
						activity.finish();
					}
					// The pay type is recorded only on success, after the UI branch.
					PayRecordManager.getInstance().recordPayType(1);
					
					break;
				case 2:
					if (!TextUtils.isEmpty(payMsg)) {
						ToastUtils.show(payMsg);
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(payMsg)) {
						ToastUtils.show(payMsg);
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	}
	
	@Override
	protected void styleButton(Button view) {
		view.setText(getString(ResourceLookup.Str.cyUseAlipayToPay));
	}
}
