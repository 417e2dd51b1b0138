/*
 * Pays with a prepaid phone card: the user picks one of three carrier tabs, enters a card number
 * and password and chooses an amount. After a confirmation dialog, PhoneCardPayActivity is
 * launched for a result. When the inherited hasPresetMoney is set, the form is replaced by a fixed
 * amount display, and the submit button only opens RechargeActivity on the phone-card tab.
 * onCreate derives the amount list and starting amount from the inherited paySettings and
 * inputMoney. onViewCreated looks up the views and calls initViews, which wires the listeners and
 * ends by selecting carrier 0. A static isPaying flag on the payment activity blocks a second
 * launch. Result handling updates the cached balance, sends broadcasts and records pay type 4.
 */
package com.zenlanor.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.pay.card.PhoneCardPayActivity;
import com.zenlanor.sdk.activity.RechargeActivity;
import com.zenlanor.sdk.adapter.MoneyAdapter;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.dialog.MessageDialog;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;

public class PhoneCardPayFragment extends BaseSdkFragment {

	private TextView cardTypeTab0;
	private TextView cardTypeTab1;
	private TextView cardTypeTab2;
	private EditText cardNumInput;
	private EditText cardPwdInput;
	private GridView amountGrid;
	private MoneyAdapter amountAdapter;
	private LinearLayout amountChoiceLayout;
	private LinearLayout presetAmountLayout;
	private TextView moneyText;
	private TextView coinUnitText;
	private LinearLayout detailLayout;
	private TextView serviceNoticeText;
	private TextView rechargeLink;
	private TextView detailToggle;
	private LinearLayout coinLayout;
	private TextView coinAmountText;
	private Button submitButton;
	private LinearLayout tipsLayout;

	/**
	 * True only when the inherited payTarget is 1; it decides whether the inherited userInfoLayout
	 * is shown.
	 */
	private boolean showUserInfo;
	private int[] amounts;
	/**
	 * Amount chosen in the grid or derived from inputMoney; 0 means nothing is chosen, and submit
	 * rejects any value of 0 or below.
	 */
	private int selectedAmount = 0;
	/**
	 * Stays -1 until initViews calls selectCardType(0); afterwards it holds 0, 1 or 2 for the
	 * three carrier tabs.
	 */
	private int cardType = -1;

	private final int payRequestCode = 16;
	
	public static PhoneCardPayFragment newInstance(int money, int payTarget) {
		Bundle args = new Bundle();
		args.putInt("key_input_money", money);
		args.putInt("key_pay_target", payTarget);
		
		// The fixed channel 104 is stored here, and the same literal is used again in
		// onActivityResult to compute the bonus.
		int channel = 104;
		args.putInt("key_pay_type", channel);
		PhoneCardPayFragment fragment = new PhoneCardPayFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		int layoutId = ResourceLookup.Layout.cyFragmentRechargeByCardPort;
		if (SdkCore.getOrientation() == 0)
			layoutId = ResourceLookup.Layout.cyFragmentRechargeByCardPort;
		return layoutId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showUserInfo = payTarget == 1;
		
		amounts = paySettings.getMoneys();
		// For pay type 99999 the input is multiplied by 10, e.g. inputMoney 5 gives selectedAmount
		// 50; that type also labels the amount with the coin name and hides the bonus row in
		// initViews.
		if (paySettings.getPayType() == 99999) {
			selectedAmount = inputMoney * 10;
		} else {
			selectedAmount = inputMoney;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		amountGrid = (GridView) view.findViewById(ResourceLookup.Id.cyGridview);
		amountChoiceLayout = (LinearLayout) view
				.findViewById(ResourceLookup.Id.cyLayoutRechargeContent);
		presetAmountLayout = (LinearLayout) view
				.findViewById(ResourceLookup.Id.cyLayoutRechargeContentFix);
		moneyText = (TextView) view.findViewById(ResourceLookup.Id.cyRechargeMoneyFix);
		coinUnitText = (TextView) view.findViewById(ResourceLookup.Id.cyRechargeMoneyFixUnit);
		detailLayout = (LinearLayout) view.findViewById(ResourceLookup.Id.cyTipsContentLayout);
		serviceNoticeText = (TextView) view.findViewById(ResourceLookup.Id.cyTipsContent);
		rechargeLink = (TextView) view.findViewById(ResourceLookup.Id.cyRechargeCoin);
		detailToggle = (TextView) view.findViewById(ResourceLookup.Id.cyTipsBtn);
		coinLayout = (LinearLayout) view.findViewById(ResourceLookup.Id.cyRechargeLayoutGiveBack);
		coinAmountText = (TextView) view.findViewById(ResourceLookup.Id.cyTvGiveBackCoinNum);
		submitButton = (Button) view.findViewById(ResourceLookup.Id.cyBtnSummit);
		
		cardTypeTab0 = (TextView) view.findViewById(ResourceLookup.Id.cyCardCmcc);
		cardTypeTab1 = (TextView) view.findViewById(ResourceLookup.Id.cyCardCucc);
		cardTypeTab2 = (TextView) view.findViewById(ResourceLookup.Id.cyCardCtcc);
		cardNumInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtCardNumber);
		cardPwdInput = (EditText) view.findViewById(ResourceLookup.Id.cyEtCardPassword);
		tipsLayout = (LinearLayout) view.findViewById(ResourceLookup.Id.cyRechargeLayoutTips);
		
		initViews();
	}

	protected void initViews() {
		int channel = paySettings.getPayType();
		int unit = paySettings.isUnlimitedPay();
		// The adapter receives the amounts array, the unlimited-pay value and the channel, and it
		// owns the selected-position highlight that the click listener updates.
		amountAdapter = new MoneyAdapter(activity, amounts, unit, channel);
		amountGrid.setAdapter(amountAdapter);
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the fragment's amounts field, which selectCardType keeps equal to the
				// array last passed to the adapter, so positions line up.
				selectedAmount = amounts[position];
				amountAdapter.setSelectedPosition(position);
				amountAdapter.notifyDataSetChanged();
			}
		});
		
		// With a preset amount, the grid is hidden and the fixed amount and tips rows are shown;
		// otherwise the reverse, and the fixed text is cleared.
		if (hasPresetMoney) {
			amountChoiceLayout.setVisibility(View.GONE);
			presetAmountLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.VISIBLE);
			moneyText.setText(String.valueOf(selectedAmount));
		} else {
			amountChoiceLayout.setVisibility(View.VISIBLE);
			presetAmountLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.GONE);
			moneyText.setText("");
		}
		// The bonus row is collapsed to height 0 as well as made invisible, so it takes no space;
		// WRAP_CONTENT restores it only when a preset amount has a positive bonus.
		ViewGroup.LayoutParams lp = coinLayout.getLayoutParams();
		if (channel == 99999) {
			coinUnitText.setText(getString(ResourceLookup.Str.cyCoinName));
			coinLayout.setVisibility(View.INVISIBLE);
			coinAmountText.setText("");
			lp.height = 0;
		} else {
			coinUnitText.setText(getString(ResourceLookup.Str.cyRechegeRmb));
			int present = CoinCalculator.calculatePresent(channel, selectedAmount);
			if (hasPresetMoney && present > 0) {
				coinLayout.setVisibility(View.VISIBLE);
				coinAmountText.setText(String.valueOf(present));
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				coinLayout.setVisibility(View.INVISIBLE);
				coinAmountText.setText("");
				lp.height = 0;
			}
		}
		// The edited params object must be set back for the new height to take effect.
		coinLayout.setLayoutParams(lp);
		serviceNoticeText.setText(SdkConfig.sendCoinTip);
		
		detailToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the details panel between GONE and VISIBLE and swaps the toggle's
				// left drawable to match.
				if (detailLayout.getVisibility() == View.GONE) {
					detailLayout.setVisibility(View.VISIBLE);
					detailToggle.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(ResourceLookup.Drawable.cyTipsClose), 
						null, null,	null);
				} else {
					detailLayout.setVisibility(View.GONE);
					detailToggle.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(ResourceLookup.Drawable.cyTipsOpen), 
						null, null,	null);
				}
			}
		});
		
		rechargeLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RechargeActivity.class);
				activity.startActivity(intent);
				// The details panel is collapsed after RechargeActivity is opened from the link.
				detailLayout.setVisibility(View.GONE);
			}
		});
		
		// The toggle appears only with a preset amount and a non-empty tip text, which is also the
		// text shown in the notice.
		if (hasPresetMoney && !TextUtils.isEmpty(SdkConfig.sendCoinTip))
			detailToggle.setVisibility(View.VISIBLE);
		else
			detailToggle.setVisibility(View.GONE);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In preset mode no card payment happens here; the tab id extra makes
				// RechargeActivity open on its phone-card tab.
				if (hasPresetMoney) {
					Intent intent = new Intent(activity, RechargeActivity.class);
					intent.putExtra("tabResId", ResourceLookup.Id.cyRechargetabRbPhonecard);
					startActivity(intent);
				} else {
					String text = null;
					// Checks run in order: amount above 0, card number present and at least 10
					// characters, password present and at least 8 characters, then network
					// connected; the first failure toasts and stops.
					if (selectedAmount <= 0) {
						ToastUtils.show(getString(ResourceLookup.Str.cyRechargeAmountMustGreaterThanZero));
						return;
					}
					final String cardNum = cardNumInput.getText().toString();
					if (TextUtils.isEmpty(cardNum)) {
						ToastUtils.show(ResourceLookup.Str.cyInputCardNum);
						return;
					} else if (cardNum.length() < 10) {
						ToastUtils.show(ResourceLookup.Str.cyCardNumLengthMustMoreThan10);
						return;
					}

					final String cardPwd = cardPwdInput.getText().toString();
					if (TextUtils.isEmpty(cardPwd)) {
						ToastUtils.show(ResourceLookup.Str.cyInputCardPassword);
						return;
					} else if (cardPwd.length() < 8) {
						ToastUtils.show(ResourceLookup.Str.cyRechargeCardPasswordLengthMustLargerThan8);
						return;
					}

					if (!NetworkUtils.isNetworkConnected(activity)) {
						ToastUtils.show(ResourceLookup.Str.cyCheckYourNetwork);
						return;
					}
					
					String cardTypeName = null;
					// Type 0 and 1 map to the first two carrier names; any other value, including
					// 2, maps to the third.
					if (cardType == 0) {
						cardTypeName = getString(ResourceLookup.Str.cyChinaMobile);
					} else if (cardType == 1) {
						cardTypeName = getString(ResourceLookup.Str.cyChinaUnicom);
					} else {
						cardTypeName = getString(ResourceLookup.Str.cyChinaTele);
					}
					
					String rechargeType = getString(ResourceLookup.Str.cyRechargeType);
					String rechargeMoneyStr = getString(ResourceLookup.Str.cyRechargeMoney);
					rechargeMoneyStr += selectedAmount
							+ getString(ResourceLookup.Str.cyRechegeRmb);
					String message = getString(ResourceLookup.Str.cySureAmountAndLestRechargeTransferToAccount);
					// The message consists of the card type line, the amount line with the
					// currency unit, a blank line and the confirmation notice.
					text = rechargeType + cardTypeName + "\n" + rechargeMoneyStr + ""
							+ "\n\n" + message;

					final MessageDialog dialog = new MessageDialog(getActivity());
					dialog.setTitle(getString(ResourceLookup.Str.cyRechargeConfirm));
					dialog.setMessage(text);
					dialog.setGravity(Gravity.LEFT);
					dialog.setOkText(getString(ResourceLookup.Str.cyConfirm));
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the isPaying check, so it closes even
							// when another payment is still running.
							dialog.dismiss();
							
							if (PhoneCardPayActivity.isPaying) {
								ToastUtils.show(ResourceLookup.Str.cyPayingAndWait);
							} else {
								// isPaying is static and set before the launch, so taps from any
								// instance are turned away until something clears it.
								PhoneCardPayActivity.isPaying = true;
								Intent intent = new Intent(activity, PhoneCardPayActivity.class);
								intent.putExtra("key_pay_target", payTarget);
								intent.putExtra("key_input_money", selectedAmount);
								// The card type is sent as a string, e.g. "1" for the second tab.
								intent.putExtra("key_card_type", String.valueOf(cardType));
								intent.putExtra("key_card_num", cardNum);
								intent.putExtra("key_card_pwd", cardPwd);
								startActivityForResult(intent, payRequestCode);
							}
						}
					});
					dialog.show();
				}
			}
		});
		
		if (hasPresetMoney) submitButton.setText(getString(ResourceLookup.Str.cyRechargeCoin));
		else submitButton.setText(getString(ResourceLookup.Str.cyUseRechargeCardToPay));
		
		// userInfoLayout is inherited; its visibility follows showUserInfo, fixed in onCreate.
		if (showUserInfo) userInfoLayout.setVisibility(View.VISIBLE);
		else userInfoLayout.setVisibility(View.GONE);
		
		cardTypeTab0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCardType(0);
			}
		});
		cardTypeTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCardType(1);
			}
		});
		cardTypeTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCardType(2);
			}
		});
		
		// Runs after the fixed amount text and bonus row were filled in, so those keep the
		// onCreate value while selectedAmount itself drops to 0.
		selectCardType(0);
	}
	
	/**
	 * Each branch reloads the same paySettings amounts and highlights only the chosen tab. Every
	 * call then clears the selection (position -1, amount 0) and refreshes the grid, so switching
	 * carrier forces a new amount choice. A type outside 0 to 2 still clears the selection but
	 * leaves the tabs and amounts unchanged.
	 */
	private void selectCardType(int type) {
		cardType = type;
		
		if (cardType == 0) {
			amounts = paySettings.getMoneys();
			cardTypeTab0.setBackgroundResource(ResourceLookup.Drawable.cyBgGrayNormal);
			cardTypeTab1.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
			cardTypeTab2.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
		} else if (cardType == 1) {
			amounts = paySettings.getMoneys();
			cardTypeTab0.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
			cardTypeTab1.setBackgroundResource(ResourceLookup.Drawable.cyBgGrayNormal);
			cardTypeTab2.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
		} else if (cardType == 2) {
			amounts = paySettings.getMoneys();
			cardTypeTab0.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
			cardTypeTab1.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
			cardTypeTab2.setBackgroundResource(ResourceLookup.Drawable.cyBgGrayNormal);
		}
		
		selectedAmount = 0;
		amountAdapter.setSelectedPosition(-1);
		amountAdapter.setMoneys(amounts);
		amountAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case payRequestCode:
				// A missing pay_result becomes -1 and is ignored. 1 is success, 2 and 3 only
				// toast, and 4 toasts and broadcasts a return to the game without finishing.
				int payResult = data.getExtras().getInt("pay_result", -1);
				String payMsg = data.getExtras().getString("pay_msg");
				String payOutOrderId = data.getExtras().getString("pay_outorderid");
				int payTarget = data.getExtras().getInt("pay_target");
				int money = data.getExtras().getInt("pay_money");
				int coinNum = data.getExtras().getInt("pay_coin_num");

				switch (payResult) {
				case 1:
					int delta = 0;
					// Only -1 skips the balance update; e.g. an old balance 120 and a returned 150
					// give a delta of 30 in the bonus tip.
					if (coinNum != -1) {
						int oldCoinNum = UserCache.getCoinNum();
						delta = coinNum - oldCoinNum;
						UserCache.getCurrentUser().setCoinNum(coinNum);
					}
					
					int channel = 104;
					int present = CoinCalculator.calculatePresent(channel, money);
					// Target 1 shows the order dialog and keeps the activity open; other targets
					// toast, send two broadcasts and finish.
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
							ToastUtils.show(getString(ResourceLookup.Str.cyRechargeSuccess));
						}
						
						Intent intent = new Intent("com.zenlanor.sdk.action_user_info_change");
						activity.sendBroadcast(intent);
						
						// The same variable is reused for a second broadcast, sent after the
						// user-info change and before the host activity finishes.
						intent = new Intent("com.zenlanor.sdk.action_switch_to_c_pay");
						activity.sendBroadcast(intent);
						
						activity.finish();
					}
					
					// Pay type 4 is recorded for every success, whichever target branch ran.
					PayRecordManager.getInstance().recordPayType(4);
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
				case 4:
					if (!TextUtils.isEmpty(payMsg)) {
						ToastUtils.show(payMsg);
					}
					
					Intent intent = new Intent("com.zenlanor.sdk.action_back_to_game");
					activity.sendBroadcast(intent);
					break;
				default:
					break;
				}
				break;
			}
		}
	}
}
