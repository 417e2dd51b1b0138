/*
 * Pays for an order or recharge from the user's cached coin balance by sending a coin-exchange
 * request, without opening a separate payment screen. submitPayment checks the balance and then
 * posts message 16, which carries the amount and the target. handleBackgroundMessage asks for the
 * progress dialog through UI message 32, calls CoinExchange, and answers with 33 on success or 34
 * on failure; handleUiMessage turns these into dialogs, toasts and cache updates. The orderId
 * field is written while handling 16 and read while handling 33, so it links both handlers for one
 * request.
 */
package com.zenlanor.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;

import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.NoticeDialog;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.CoinExchange;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

import java.util.UUID;

public class CoinPurchaseFragment extends BaseRechargeFragment {

	/**
	 * Set when a request is posted and cleared after its result message is sent, so repeated taps
	 * while an exchange is running are ignored.
	 */
	private boolean inProgress;
	private ProgressDialog progressDialog;
	private String orderId;

	public static CoinPurchaseFragment newInstance(int money, int payTarget) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_input_money", money);
		bundle.putInt("key_pay_target", payTarget);
		bundle.putInt("key_pay_type", 99999);

		CoinPurchaseFragment cpf = new CoinPurchaseFragment();
		cpf.setArguments(bundle);
		return cpf;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not cancelable, so the user cannot dismiss it during the request; only the 33 or 34 UI
		// messages close it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(Str.cyRechargingAndWait));
		progressDialog.setCancelable(false);
	};

	@Override
	protected int getLayoutId() {
		int layoutId = Layout.cyFragmentRechargeByCoinPort;
		// Orientation 0 selects the landscape layout; any other value keeps the portrait one.
		if (SdkCore.getOrientation() == 0)
			layoutId = Layout.cyFragmentRechargeByCoinLand;
		return layoutId;
	}

	@Override
	protected void submitPayment(int money, int payTarget, int payType) {

		// A balance below the amount shows a notice and sends nothing; for example, 30 coins
		// against a price of 50 stops here.
		if (UserCache.getCoinNum() < money) {
			NoticeDialog d = new NoticeDialog(activity);
			d.show();
		} else if (!inProgress) {
			inProgress = true;
			Message m = obtainBackgroundMessage();
			m.what = 16;
			m.arg1 = money;
			m.arg2 = payTarget;
			m.sendToTarget();
		}

	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 16:
			sendEmptyUiMessage(32);
			String username = UserCache.getUserName();
			String password = UserCache.getPassword();
			long appid = SdkCore.getAppId();
			int coinNum = msg.arg1;
			int target = msg.arg2;
			orderId = "";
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

			// Target 1 reuses the order id from the game's PayInfo, or leaves it empty when there
			// is none; every other target gets a fresh random UUID.
			if (target == 1) {
				if (pi != null)
					orderId = pi.getOrderId();
			} else {
				orderId = UUID.randomUUID().toString();
			}

			CoinExchange request = new CoinExchange();
			CoinExchange.CoinExchangeResult resp = request.exchangeCoin(username, password, appid, target, coinNum, orderId, serverid, roleId,
					ext1, ext2, userid, servername, rolelevel, roleName);
			Message newMsg = obtainUiMessage();
			// A null response is treated as a failure, the same as an unsuccessful one.
			if (resp != null && resp.isSuccess()) {
				newMsg.what = 33;
				newMsg.arg1 = resp.getCoinNum();
			} else {
				newMsg.what = 34;
			}
			newMsg.sendToTarget();

			// Cleared only after the result message is on its way, so a new submission cannot
			// start before this one has reported.
			inProgress = false;
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 32:
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
			break;
		case 33:
			PayRecordManager.getInstance().saveOrderId(orderId);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			int coinNum = msg.arg1;
			// A returned count of -1 leaves the cached balance unchanged and sends no user-info
			// broadcast.
			if (coinNum != -1) {
				UserCache.getCurrentUser().setCoinNum(coinNum);
				activity.sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
			}
			// Only target 1 shows the order result dialog, carrying the same order id that was
			// sent in the request.
			if (payTarget == 1) {
				OrderResultDialog prd = new OrderResultDialog(activity);
				prd.setOutOrderId(orderId);
				prd.show();
			}
			PayRecordManager.getInstance().recordPayType(0);
			break;
		case 34:
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			ToastUtils.show(getString(Str.cyRequestPayFailed));
			break;
		}
	}

	@Override
	protected void styleButton(Button payButton) {
		payButton.setText(getString(Str.cyUseCCoinToPay));
	}

}
