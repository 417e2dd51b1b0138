/*
 * Pays through WeChat by choosing one of several payment activities and applying the result it
 * returns. When the WeChat package is installed, CoinCalculator.getWeixinPayType picks the
 * activity; otherwise the QR-code activity is used. Each activity has its own static in-progress
 * flag, which submitPayment checks and then sets before launching. onActivityResult reads the
 * outcome extras, updates the cached coin balance, works out the bonus, shows a dialog or toast,
 * and records pay type 5.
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
import com.zenlanor.pay.qr.WeixinQRPayActivity;
import com.zenlanor.pay.weixin.WeixinIPaynowActivity;
import com.zenlanor.pay.weixin.WeixinMiniProgramActivity;
import com.zenlanor.pay.weixin.WeixinPayActivity;
import com.zenlanor.pay.weixin.WeixinPaySYFActivity;
import com.zenlanor.pay.weixin.WeixinPluginActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

public class WeixinPayFragment extends BaseRechargeFragment {

	private final int payRequestCode = 16;

	public static WeixinPayFragment newInstance(int money, int payTarget) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_input_money", money);
		bundle.putInt("key_pay_target", payTarget);
		// The stored pay type is whatever getWeixinPayType returns at the moment the fragment is
		// created.
		bundle.putInt("key_pay_type", CoinCalculator.getWeixinPayType());

		WeixinPayFragment wcf = new WeixinPayFragment();
		wcf.setArguments(bundle);
		return wcf;
	}

	@Override
	protected int getLayoutId() {
		int layoutId = Layout.cyFragmentRechargeByCoinPort;
		if (SdkCore.getOrientation() == 0)
			layoutId = Layout.cyFragmentRechargeByCoinLand;
		return layoutId;
	}

	@Override
	protected void submitPayment(int money, int payTarget, int payType) {
		Intent i = null;
		// Whether the WeChat package is installed is the only thing that decides between app
		// payment and QR payment.
		if (SdkUtils.isPackageInstalled(activity, "com.tencent.mm")) {
			int weixinType = CoinCalculator.getWeixinPayType();
			// Each handled type maps to one activity and its own flag, so a running payment in one
			// activity does not block launching another.
			if (weixinType == 3) {
				if (WeixinPayActivity.payInProgress) {
					ToastUtils.show(Str.cyPayingAndWait);
					return;
				}
				WeixinPayActivity.payInProgress = true;
				i = new Intent(activity, WeixinPayActivity.class);
			} else if (weixinType == 13) {
				if (WeixinIPaynowActivity.isPaying) {
					ToastUtils.show(Str.cyPayingAndWait);
					return;
				}
				WeixinIPaynowActivity.isPaying = true;
				i = new Intent(activity, WeixinIPaynowActivity.class);
			} else if (weixinType == 8) {
				if (WeixinPaySYFActivity.isPaying) {
					ToastUtils.show(Str.cyPayingAndWait);
					return;
				}
				WeixinPaySYFActivity.isPaying = true;
				i = new Intent(activity, WeixinPaySYFActivity.class);
			} else if (weixinType == 14) {
				if (WeixinMiniProgramActivity.payInProgress) {
					ToastUtils.show(Str.cyPayingAndWait);
					return;
				}
				WeixinMiniProgramActivity.payInProgress = true;
				i = new Intent(activity, WeixinMiniProgramActivity.class);
			} else if (weixinType == 16) {
				if (WeixinPluginActivity.isPaying) {
					ToastUtils.show(Str.cyPayingAndWait);
					return;
				}
				WeixinPluginActivity.isPaying = true;
				i = new Intent(activity, WeixinPluginActivity.class);
			}

		} else {
			// WeChat is not installed, pay by QR code instead

			if (WeixinQRPayActivity.payInProgress) {
				ToastUtils.show(Str.cyPayingAndWait);
				return;
			}

			WeixinQRPayActivity.payInProgress = true;

			i = new Intent(activity, WeixinQRPayActivity.class);
		}
		// A type that matches no branch leaves the intent null, so the user gets a failure toast,
		// no flag is set and nothing is launched.
		if (i == null) {
			ToastUtils.show(Str.cyRequestPayFailed);
			return;
		}
		i.putExtra("key_pay_target", payTarget);
		i.putExtra("key_input_money", money);
		// Code 16 links this launch to the case handled in onActivityResult.
		startActivityForResult(i, payRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results, and results without data, are ignored.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (data == null)
			return;

		switch (requestCode) {
		case payRequestCode:
			// A missing result becomes -1 and matches no case.
			int payResult = data.getExtras().getInt("pay_result", -1);
			String msg = data.getExtras().getString("pay_msg");
			String payOutOrderId = data.getExtras().getString("pay_outorderid");
			int payTarget = data.getExtras().getInt("pay_target");
			int money = data.getExtras().getInt("pay_money");
			int coinNum = data.getExtras().getInt("pay_coin_num");
			switch (payResult) {
			case 1:
				int addCoinNum = 0;
				if (coinNum != -1) {
					int oldCoinNum = UserCache.getCoinNum();
					// The gain is read before the cache changes: a cached 40 and a returned 100
					// give 60, while a returned -1 leaves addCoinNum at 0.
					addCoinNum = coinNum - oldCoinNum;
					UserCache.getCurrentUser().setCoinNum(coinNum);
				}
				// The pay type is read again at result time to choose the bonus rule passed to
				// calculatePresent.
				int weixinType = CoinCalculator.getWeixinPayType();
				int giveCoinNum = CoinCalculator.calculatePresent(weixinType, money);
				// Target 1 uses the order dialog; other targets show a toast, broadcast the change
				// and finish the hosting activity.
				if (payTarget == 1) {
					OrderResultDialog prd = new OrderResultDialog(activity);
					prd.setGiveBackCoinNum(giveCoinNum);
					prd.setOutOrderId(payOutOrderId);
					prd.show();
				} else {
					if (giveCoinNum > 0) {
						Spanned recharge = Html.fromHtml(getString(Str.cyRechargeSuccess));
						Spanned giveBack = Html.fromHtml(getString(Str.cyCCoinTips, giveCoinNum, addCoinNum));
						ToastUtils.show(recharge, giveBack);
					} else {
						ToastUtils.show(getString(Str.cyRechargeSuccess));
					}
					activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
					activity.finish();
				}
				// Every WeChat route, including QR payment, is recorded as pay type 5.
				PayRecordManager.getInstance().recordPayType(5);
				break;
			// Results 2 and 3 only show the returned message, and only when it is non-empty.
			case 2:
				if (!TextUtils.isEmpty(msg))
					ToastUtils.show(msg);
				break;
			case 3:
				if (!TextUtils.isEmpty(msg))
					ToastUtils.show(msg);
				break;
			}
			break;
		}
	}

	@Override
	protected void styleButton(Button payButton) {
		payButton.setText(getString(Str.cyUseWenxinToPay));
	}
}
