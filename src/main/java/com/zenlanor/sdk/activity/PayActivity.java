/*
 * Runs the recharge screen, where a radio group of pay-type tabs picks which of seven fragments is
 * visible; all seven are stacked in one container. On creation the amount is read from the intent
 * and the fragments are built and added. A starting tab is then picked from configuration or the
 * last used tab, and tabs whose pay types are disabled are hidden. A background message queued 200
 * ms later refreshes the user's coin balance. Back actions dispatch a pay-cancel event, and a
 * broadcast can force the coin tab.
 */
package com.zenlanor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.zenlanor.framework.v4.FragmentTransaction;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BasePayOrRechargeActivity;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.fragment.AliPayFragment;
import com.zenlanor.sdk.fragment.CoinPurchaseFragment;
import com.zenlanor.sdk.fragment.PaypalFragment;
import com.zenlanor.sdk.fragment.PhoneCardPayFragment;
import com.zenlanor.sdk.fragment.UnionPayFragment;
import com.zenlanor.sdk.fragment.WeixinPayFragment;
import com.zenlanor.sdk.request.CoinQueryRequest;
import com.zenlanor.sdk.request.CoinQueryRequest.CoinQueryResult;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.session.UserCache;

import java.util.ArrayList;

/**
 * 支付界面Activity
 */
public class PayActivity extends BasePayOrRechargeActivity {
	private RadioGroup payTypeGroup;
	private CoinPurchaseFragment coinFragment;
	private AliPayFragment alipayFragment;
	private UnionPayFragment bankCardFragment;
	private UnionPayFragment creditCardFragment;
	private PhoneCardPayFragment phoneCardFragment;
	private WeixinPayFragment weixinFragment;
	private PaypalFragment paypalFragment;
	/**
	 * Amount passed to every fragment; -1 when the intent gave none or a non-positive value.
	 */
	private int inputMoney;
	/**
	 * Id of the checked tab, kept current by the radio listener and read when hiding disabled
	 * tabs.
	 */
	private int selectedTabId;
	
	public static Intent createIntent(Context context, PayInfo info) {
		// The PayInfo itself goes to SdkCore, not into the intent; only its money value travels as
		// an extra.
		SdkCore.setPayInfo(info);
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("key_input_money", info.getMoney());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(Layout.cyActivityPay);
		inputMoney = getIntent().getIntExtra("key_input_money", -1);
		// Example: 0, or the missing-extra default, becomes -1, while 30 stays 30.
		inputMoney = inputMoney > 0 ? inputMoney : -1;
		// Order matters: the listener must exist before selectDefaultTab checks a tab, and the
		// fragments must exist before that listener calls showFragmentForTab, which hides all
		// seven.
		initPayTypeGroup();
		initFragments();
		selectDefaultTab();
	}

	private void initPayTypeGroup() {
		payTypeGroup = (RadioGroup) findViewById(Id.cyRechargetabRg);
		payTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedTabId = checkedId;
				showFragmentForTab(selectedTabId);
			}
		});
	}

	private void initFragments() {
		coinFragment = CoinPurchaseFragment.newInstance(inputMoney, 1);
		alipayFragment = AliPayFragment.newInstance(inputMoney, 1);

		bankCardFragment = UnionPayFragment.newInstance(inputMoney, 1, 1);// 借记卡
		creditCardFragment = UnionPayFragment.newInstance(inputMoney, 1, 2);// 信用卡

		phoneCardFragment = PhoneCardPayFragment.newInstance(inputMoney, 1);

		weixinFragment = WeixinPayFragment.newInstance(inputMoney, 1);
		
		paypalFragment = PaypalFragment.newInstance(inputMoney, 1);

		// All seven fragments share one container, so only the hide and show calls decide which
		// one is on screen.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(Id.cyRechargePager, coinFragment);
		ft.add(Id.cyRechargePager, alipayFragment);
		ft.add(Id.cyRechargePager, bankCardFragment);
		ft.add(Id.cyRechargePager, creditCardFragment);
		ft.add(Id.cyRechargePager, phoneCardFragment);
		ft.add(Id.cyRechargePager, weixinFragment);
		ft.add(Id.cyRechargePager, paypalFragment);
		ft.commitAllowingStateLoss();
		// The coin tab is shown first; selectDefaultTab may switch away from it right after.
		showFragmentForTab(Id.cyRechargetabRbCCoin);
	}

	private void selectDefaultTab() {
		setTitleText(getString(Str.cyGameRecharge));
		// When payPalState is 3 and pay type 6 is enabled, the PayPal tab is checked. In every
		// other case the last used tab index from PayRecordManager is restored.
		if (SdkConfig.payPalState == 3) {
			boolean isPaypalEnabled = CoinCalculator.isPayTypeEnabled(6);
			if (isPaypalEnabled) {
				payTypeGroup.check(Id.cyRechargetabRbPaypal);
			} else {
				int lastPayTabIndex = PayRecordManager.getInstance().getLastPayTabIndex();
				int tabResId = mapIndexToTabId(lastPayTabIndex);
				payTypeGroup.check(tabResId);
			}
		} else {
			int lastPayTabIndex = PayRecordManager.getInstance().getLastPayTabIndex();
			int tabResId = mapIndexToTabId(lastPayTabIndex);
			payTypeGroup.check(tabResId);
		}

		// Runs after a tab is checked, so a restored tab that turns out to be disabled is swapped
		// for the coin tab.
		hideDisabledTabs();
		
		// Message 1 is the coin-balance query in handleBackgroundMessage, queued 200 ms later.
		sendEmptyBackgroundMessageDelayed(1, 200L);
	}

	private void hideDisabledTabs() {
		// The coin tab is not listed, so it is never hidden and serves as the fallback.
		int[] tabIds = new int[] {
				Id.cyRechargetabRbAlipay, Id.cyRechargetabRbBankcard,
				Id.cyRechargetabRbCreditcard, Id.cyRechargetabRbPhonecard, Id.cyRechargetabRbWeixin, Id.cyRechargetabRbPaypal };
		for (int tabResId : tabIds) {
			updateTabVisibility(tabResId);
		}
	}

	private void updateTabVisibility(int tabResId) {
		// Tabs not matched below stay enabled.
		boolean tabEnabled = true;
		if (tabResId == Id.cyRechargetabRbAlipay) {
			// A tab stays when any one of its pay-type codes is enabled; this tab, for example, is
			// hidden only when all four codes are off.
			tabEnabled = CoinCalculator.isPayTypeEnabled(2)
					|| CoinCalculator.isPayTypeEnabled(7)
					|| CoinCalculator.isPayTypeEnabled(9)
					|| CoinCalculator.isPayTypeEnabled(12);
		} else if (tabResId == Id.cyRechargetabRbBankcard
				|| tabResId == Id.cyRechargetabRbCreditcard) {
			// Debit and credit tabs depend on the same code, so they appear or hide together.
			tabEnabled = CoinCalculator.isPayTypeEnabled(1);
		} else if (tabResId == Id.cyRechargetabRbPhonecard) {
			tabEnabled = CoinCalculator.isPayTypeEnabled(104);
		} else if (tabResId == Id.cyRechargetabRbWeixin) {
			tabEnabled = CoinCalculator.isPayTypeEnabled(3) 
					|| CoinCalculator.isPayTypeEnabled(13)
					|| CoinCalculator.isPayTypeEnabled(8)
					|| CoinCalculator.isPayTypeEnabled(14)
					|| CoinCalculator.isPayTypeEnabled(16);
		} else if(tabResId == Id.cyRechargetabRbPaypal) {
			tabEnabled = CoinCalculator.isPayTypeEnabled(6);
		}
		if (!tabEnabled) {
			View view = payTypeGroup.findViewById(tabResId);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			// If the hidden tab was the checked one, the coin tab is checked instead, and the
			// listener shows its fragment.
			if (selectedTabId == tabResId) {
				payTypeGroup.check(Id.cyRechargetabRbCCoin);
			}
		}
	}

	private int mapIndexToTabId(int lastPayTabIndex) {
		int tabId = Id.cyRechargetabRbCCoin;
		
		switch (lastPayTabIndex) {
		// default falls through to case 0, so any unknown index, such as -1 or 9, gives the coin
		// tab.
		default:
		case 0:
			break;
		case 1:
			tabId = Id.cyRechargetabRbAlipay;
			break;
		case 2:
			tabId = Id.cyRechargetabRbBankcard;
			break;
		case 3:
			tabId = Id.cyRechargetabRbCreditcard;
			break;
		case 4:
			tabId = Id.cyRechargetabRbPhonecard;
			break;
		case 5:
			tabId = Id.cyRechargetabRbWeixin;
			break;
		case 6:
			tabId = Id.cyRechargetabRbPaypal;
			break;	
		}
		return tabId;
	}

	private void showFragmentForTab(int tabResId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every fragment is hidden first, then at most one is shown; an id matching no tab leaves
		// the container empty.
		ft.hide(coinFragment).
			hide(alipayFragment).
			hide(bankCardFragment).
			hide(creditCardFragment).
			hide(phoneCardFragment).
			hide(weixinFragment).
			hide(paypalFragment);
		if (tabResId == Id.cyRechargetabRbCCoin) {
			ft.show(coinFragment);
		} else if (tabResId == Id.cyRechargetabRbAlipay) {
			ft.show(alipayFragment);
		} else if (tabResId == Id.cyRechargetabRbBankcard) {
			ft.show(bankCardFragment);
		} else if (tabResId == Id.cyRechargetabRbCreditcard) {
			ft.show(creditCardFragment);
		} else if (tabResId == Id.cyRechargetabRbPhonecard) {
			ft.show(phoneCardFragment);
		} else if (tabResId == Id.cyRechargetabRbWeixin) {
			ft.show(weixinFragment);
		} else if (tabResId == Id.cyRechargetabRbPaypal) {
			ft.show(paypalFragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 1: {
			String userName = UserCache.getUserName();
			String password = UserCache.getPassword();
			CoinQueryRequest coinQueryRequest = new CoinQueryRequest();
			// Uses the cached session credentials; a null or failed result leaves the balance
			// unchanged and sends no broadcast.
			CoinQueryResult response = coinQueryRequest.execute(userName,
					password);
			if (response != null && response.isSuccess()) {
				User user = UserCache.getCurrentUser();
				user.setCoinNum(response.getCoins());
				sendBroadcast(new Intent(
						"com.zenlanor.sdk.action_user_info_change"));
			}
			break;
		}
		}
	}
	
	@Override
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		// Adds the switch action to the list passed in; handleBroadcast then reacts to that
		// action.
		actions.add("com.zenlanor.sdk.action_switch_to_c_pay");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.zenlanor.sdk.action_switch_to_c_pay".equals(action)) {
			// Checking the coin tab fires the radio listener, which updates selectedTabId and
			// shows the coin fragment.
			payTypeGroup.check(Id.cyRechargetabRbCCoin);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here: the cancel event goes out, then the screen closes
			// without calling super.
			EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_CANCEL, null);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onBackClick(View view) {
		// Title-bar back also reports a cancel before the base handling runs.
		EventDispatcher.dispatchEvent(SDKEventCode.CODE_PAY_CANCEL, null);
		super.onBackClick(view);
	}
}
