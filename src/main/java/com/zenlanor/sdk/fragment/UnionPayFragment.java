/*
 * Pays through UnionPayActivity and applies the result it returns. A sub type chosen at creation
 * decides both the button label and the recorded pay type. submitPayment checks the static
 * UnionPayActivity.isPaying flag, sets it, and launches with request code 16. onActivityResult
 * reads the outcome extras, updates the cached balance, shows a dialog or toast, and records the
 * pay type.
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
import com.zenlanor.pay.union.UnionPayActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

public class UnionPayFragment extends BaseRechargeFragment {

	private final int payRequestCode = 16;
	/**
	 * Read from the arguments in onCreate, so styleButton and onActivityResult see the value that
	 * was passed to newInstance.
	 */
	private int paySubType;

	public static UnionPayFragment newInstance(int money, int payTarget, int payType) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_input_money", money);
		bundle.putInt("key_pay_target", payTarget);
		// The stored pay type is fixed at 1; the caller's payType is stored under the sub type key
		// instead.
		bundle.putInt("key_pay_type", 1);
		bundle.putInt("key_pay_sub_type", payType);

		UnionPayFragment cp = new UnionPayFragment();
		cp.setArguments(bundle);
		return cp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paySubType = getArguments().getInt("key_pay_sub_type");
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

		// While the static flag is set, a tap only shows a wait toast.
		if (UnionPayActivity.isPaying) {
			ToastUtils.show(Str.cyPayingAndWait);
			return;
		}

		UnionPayActivity.isPaying = true;

		Intent i = new Intent(activity, UnionPayActivity.class);
		i.putExtra("key_pay_target", payTarget);
		i.putExtra("key_input_money", money);
		startActivityForResult(i, payRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, or results without data, are ignored.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (data == null)
			return;

		switch (requestCode) {
		case payRequestCode:
			// A missing result defaults to -1 and matches no case below.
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
					// Computed from the cached balance before it is replaced, so a cache of 20 and
					// a returned 80 give a gain of 60 for the toast.
					addCoinNum = coinNum - oldCoinNum;
					UserCache.getCurrentUser().setCoinNum(coinNum);
				}
				// The bonus is calculated with pay type 1, whatever the sub type is.
				int giveCoinNum = CoinCalculator.calculatePresent(1, money);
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
				// Sub type 1 is recorded as pay type 2; every other sub type is recorded as 3.
				if (paySubType == 1) {
					PayRecordManager.getInstance().recordPayType(2);
				} else {
					PayRecordManager.getInstance().recordPayType(3);
				}
				break;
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
		// Sub type 1 labels the button for a savings deposit card; any other value labels it for a
		// credit card.
		if (paySubType == 1) {
			payButton.setText(getString(Str.cyUseSavingsDepositCardToPay));
		} else {
			payButton.setText(getString(Str.cyUseCreditCardToPay));
		}
	}

}
