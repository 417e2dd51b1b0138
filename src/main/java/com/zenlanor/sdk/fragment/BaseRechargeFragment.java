/*
 * Builds the recharge screen: the user picks a preset amount from a grid or types a custom one,
 * sees the coin equivalent and any bonus coins, and a positive amount is handed to the subclass's
 * submitPayment. onCreate seeds the selected amount from the inherited pay settings. onViewCreated
 * binds every view and then calls setupViews, which wires all listeners and sets initial
 * visibility. The field selectedAmount is the shared state: the grid, the custom-amount toggle and
 * the confirm button all write it, and confirm reads it. Units and the bonus display switch on
 * whether the pay type is 99999.
 */
package com.zenlanor.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.activity.RechargeActivity;
import com.zenlanor.sdk.adapter.MoneyAdapter;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Drawable;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;

/**
 * 充值界面
 * 
 *
 */
public abstract class BaseRechargeFragment extends BaseSdkFragment {

	/**
	 * Preset amounts from the pay settings; each grid position maps to the value at the same
	 * index.
	 */
	private int[] amountOptions;

	private boolean showUserInfo;

	/**
	 * Amount that confirm submits. It is -1 after the custom toggle is tapped, and any value of 0
	 * or less means no valid amount is chosen.
	 */
	private int selectedAmount = 0;

	private GridView amountGrid;

	private TextView customAmountToggle;

	private LinearLayout amountChoiceLayout;

	private LinearLayout presetAmountLayout;

	private TextView selectedAmountText;

	private TextView presetUnitText;

	private MoneyAdapter amountAdapter;

	private EditText customAmountInput;

	private TextView customUnitText;

	private TextView coinAmountText;

	private Button confirmButton;

	private LinearLayout presentDetailLayout;

	private TextView serviceNoticeText;

	private TextView rechargeLinkButton;

	private LinearLayout customInputLayout;

	private TextView expandToggle;

	private LinearLayout presentLayout;

	private TextView presentCoinText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True only when payTarget is 1; it decides the visibility of userInfoLayout at the end of
		// setupViews.
		showUserInfo = payTarget == 1;
		amountOptions = paySettings.getMoneys();
		// For pay type 99999 the incoming amount is multiplied by ten, so inputMoney 6 becomes 60;
		// otherwise it is taken as is. This value survives only when hasPresetMoney is set or the
		// option list is empty, because setupViews otherwise replaces it with the first option.
		if (paySettings.getPayType() == 99999) {
			selectedAmount = inputMoney * 10;
		} else {
			selectedAmount = inputMoney;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		amountGrid = (GridView) view.findViewById(Id.cyGridview);
		customAmountToggle = (TextView) view.findViewById(Id.cyPayOtherNumText);
		customAmountInput = (EditText) view.findViewById(Id.cyEtCustomNum);
		coinAmountText = (TextView) view.findViewById(Id.cyCardMoneyTvTips);
		customInputLayout = (LinearLayout) view.findViewById(Id.cyLayoutOtherMoney);
		customUnitText = (TextView) view.findViewById(Id.cyTvOtherMoneyUnit);
		amountChoiceLayout = (LinearLayout) view.findViewById(Id.cyLayoutRechargeContent);
		presetAmountLayout = (LinearLayout) view.findViewById(Id.cyLayoutRechargeContentFix);
		selectedAmountText = (TextView) view.findViewById(Id.cyRechargeMoneyFix);
		presetUnitText = (TextView) view.findViewById(Id.cyRechargeMoneyFixUnit);
		presentDetailLayout = (LinearLayout) view.findViewById(Id.cyTipsContentLayout);
		serviceNoticeText = (TextView) view.findViewById(Id.cyTipsContent);
		rechargeLinkButton = (TextView) view.findViewById(Id.cyRechargeCoin);
		presentLayout = (LinearLayout) view.findViewById(Id.cyRechargeLayoutGiveBack);
		expandToggle = (TextView) view.findViewById(Id.cyTipsBtn);
		presentCoinText = (TextView) view.findViewById(Id.cyTvGiveBackCoinNum);
		confirmButton = (Button) view.findViewById(Id.cyBtnSummit);
		// setupViews must run after all the lookups above, since it dereferences every one of
		// these fields.
		setupViews();
	}

	protected void setupViews() {
		styleButton(confirmButton);
		final int payType = paySettings.getPayType();
		final int unit = paySettings.isUnlimitedPay();
		amountAdapter = new MoneyAdapter(activity, amountOptions, unit, payType);
		// Without a preset amount, the first option is preselected in both the adapter and
		// selectedAmount, so confirm works without a tap.
		if (!hasPresetMoney && amountOptions != null && amountOptions.length > 0) {
			int defaultIndex = 0;
			amountAdapter.setSelectedPosition(defaultIndex);
			selectedAmount = amountOptions[defaultIndex];
		}
		amountGrid.setAdapter(amountAdapter);
		amountGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAmount = amountOptions[position];
				amountAdapter.setSelectedPosition(position);
				amountAdapter.notifyDataSetChanged();
				// Picking a preset collapses and clears the custom field. Clearing fires
				// onTextChanged, which hides the coin text for pay types other than 99999.
				final int visibility = customInputLayout.getVisibility();
				if (visibility == View.VISIBLE) {
					// 仅收起自定义输入框，不隐藏自定义金额按钮
					customInputLayout.setVisibility(View.GONE);
					// 清除自定义输入框信息
					customAmountInput.setText("");
				}
			}
		});
		customAmountToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 deselects every grid cell, so a stale preset is not submitted when the custom
				// field is left empty. Confirm then sees -1 and shows the
				// must-be-greater-than-zero toast.
				selectedAmount = -1;
				amountAdapter.setSelectedPosition(selectedAmount);
				amountAdapter.notifyDataSetChanged();
				toggleCustomAmount();
			}
		});
		customAmountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 1.获得计费点、兑换比例
				final int payType = paySettings.getPayType();
				// For pay type 99999 the coin preview is never updated.
				if (payType != 99999) {
					String moneyStr = customAmountInput.getText().toString();
					if (!TextUtils.isEmpty(moneyStr)) {
						// parseAmount yields 0 for text that is not an int, such as "99999999999".
						// The preview is hidden whenever calculate returns 0 or less.
						final int money = parseAmount(moneyStr);
						// 2.调用接口兑换
						final int coinNum = CoinCalculator.calculate(payType, money);
						if (coinNum > 0) {
							coinAmountText.setText(String.valueOf(coinNum));
							coinAmountText.setVisibility(View.VISIBLE);
						} else {
							coinAmountText.setText("");
							coinAmountText.setVisibility(View.GONE);
						}
					} else {
						coinAmountText.setText("");
						coinAmountText.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// With a preset amount, the grid area is replaced by a fixed display of selectedAmount.
		if (hasPresetMoney) {
			amountChoiceLayout.setVisibility(View.GONE);
			presetAmountLayout.setVisibility(View.VISIBLE);
			selectedAmountText.setText(String.valueOf(selectedAmount));
		} else {
			amountChoiceLayout.setVisibility(View.VISIBLE);
			presetAmountLayout.setVisibility(View.GONE);
			selectedAmountText.setText("");
		}
		// presentLayout is made INVISIBLE and also given height 0, because INVISIBLE alone still
		// reserves its space; height 0 collapses it.
		final ViewGroup.LayoutParams layoutParams = presentLayout.getLayoutParams();
		if (payType == 99999) {
			presetUnitText.setText(getString(Str.cyRechargeTabCCoin));
			customUnitText.setText(getString(Str.cyRechargeTabCCoin));
			// 2.计费点赠送为0
			presentLayout.setVisibility(View.INVISIBLE);
			presentCoinText.setText("");
			layoutParams.height = 0;
		} else {
			presetUnitText.setText(getString(Str.cyRechegeRmb));
			customUnitText.setText(getString(Str.cyRechegeRmb));
			// 1.计算赠送的游戏币
			final int coinPresent = CoinCalculator.calculatePresent(payType, selectedAmount);
			if (hasPresetMoney && coinPresent > 0) {
				presentLayout.setVisibility(View.VISIBLE);
				presentCoinText.setText(String.valueOf(coinPresent));
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				presentLayout.setVisibility(View.INVISIBLE);
				presentCoinText.setText("");
				layoutParams.height = 0;
			}
		}
		presentLayout.setLayoutParams(layoutParams);
		serviceNoticeText.setText(SdkConfig.sendCoinTip);
		expandToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows or hides the detail panel and swaps the icon to match the new state.
				if (presentDetailLayout.getVisibility() == View.GONE) {
					presentDetailLayout.setVisibility(View.VISIBLE);
					expandToggle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(Drawable.cyTipsClose), null, null, null);
				} else {
					presentDetailLayout.setVisibility(View.GONE);
					expandToggle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(Drawable.cyTipsOpen), null, null, null);
				}
			}
		});
		rechargeLinkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(activity, RechargeActivity.class);
				activity.startActivity(intent);
				presentDetailLayout.setVisibility(View.GONE);
			}
		});
		// 点击信息框内部不自动收起
		presentDetailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The tips toggle is shown only when payTarget is 1 and SdkConfig.sendCoinTip has text.
		if (payTarget == 1 && !TextUtils.isEmpty(SdkConfig.sendCoinTip)) {
			expandToggle.setVisibility(View.VISIBLE);
		} else {
			expandToggle.setVisibility(View.GONE);
		}
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible custom field overrides the grid choice only when it has text. An empty
				// field leaves selectedAmount as it is, which is -1 after the toggle.
				if (customInputLayout.getVisibility() == View.VISIBLE) {
					String moneyStr = customAmountInput.getText().toString();
					if (!TextUtils.isEmpty(moneyStr)) {
						selectedAmount = parseAmount(moneyStr);
					}
				}
				// Submission needs a positive amount and an available network. Each failing check
				// shows its own toast and submits nothing.
				if (selectedAmount > 0) {
					if (NetworkUtils.isNetworkAvailable(activity)) {
						submitPayment(selectedAmount, payTarget, payType);
					} else {
						ToastUtils.show(Str.cyCheckYourNetwork);
					}
				} else {
					ToastUtils.show(Str.cyTradeAmountMustGreaterThanZero);
				}
			}
		});
		if (showUserInfo) {
			userInfoLayout.setVisibility(View.VISIBLE);
		} else {
			userInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 输入的金额，超出int范围时为0(提示金额错误)
	 */
	private static int parseAmount(String moneyStr) {
		// Also returns 0 for non-numeric text. Negative input such as "-5" parses as -5 and is
		// then rejected by the positive-amount check on confirm.
		try {
			return Integer.parseInt(moneyStr);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Called only from the confirm listener, after the positive-amount and network checks;
	 * subclasses carry out the payment itself.
	 */
	protected abstract void submitPayment(int money, int payTarget, int payType);

	/**
	 * 对确定按钮的控制
	 */
	protected void styleButton(Button btn) {
	}

	/*
	 * 其他金额输入框的显示或者隐藏
	 */
	private void toggleCustomAmount() {
		// Flips between GONE and VISIBLE. An INVISIBLE layout is treated like VISIBLE and turned
		// GONE.
		final int visibility = customInputLayout.getVisibility();
		if (visibility == View.GONE) {
			customInputLayout.setVisibility(View.VISIBLE);
		} else {
			customInputLayout.setVisibility(View.GONE);
		}
	}

}
