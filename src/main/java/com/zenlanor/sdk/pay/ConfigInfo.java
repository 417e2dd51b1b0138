package com.zenlanor.sdk.pay;

/**
 * 服务器下发的配置(cmd 501)，由SdkUtils.parseConfigInto填充，saveConfigToCore保存到SdkConfig
 */
public class ConfigInfo extends PayResult {

	public String phone;
	public String phoneTip;
	public String qq;
	public String qqTip;
	public String payTip;
	public String tip;
	public String downloadFinishTips;
	public String sendCoinTip;
	public String registerCoin;
	public String serviceMsg;
	public String helpIconUrl;
	public String helpTitle;
	public String isIdCard;
	public String phoneBindTip;
	public String realNameAuthRegBeforeTip;
	public String realNameAuthLoginAfterTip;
	public String realNameAuthPayBeforeTip;

	public int phoneRegState;
	public int realNameAuthRegBefore;
	public int realNameAuthLoginAfter;
	public int realNameAuthPay;
	public int bindPhoneStatePay;
	public int fcmState;
	public int fcmInterval;
	public int realNameAuthReg;

	@Override
	public String toString() {
		return "ConfigInfo [phone=" + phone + ", phoneTip=" + phoneTip + ", qq=" + qq + ", qqTip=" + qqTip
				+ ", payTip=" + payTip + ", tip=" + tip + ", downloadFinishTips=" + downloadFinishTips
				+ ", sendCoinTip=" + sendCoinTip + ", registerCoin=" + registerCoin + ", serviceMsg=" + serviceMsg
				+ ", helpIconUrl=" + helpIconUrl + ", helpTitle=" + helpTitle + ", isIdCard=" + isIdCard
				+ ", phoneBindTip=" + phoneBindTip + ", realNameAuthRegBeforeTip=" + realNameAuthRegBeforeTip
				+ ", realNameAuthLoginAfterTip=" + realNameAuthLoginAfterTip + ", realNameAuthPayBeforeTip="
				+ realNameAuthPayBeforeTip + ", phoneRegState=" + phoneRegState + ", realNameAuthRegBefore="
				+ realNameAuthRegBefore + ", realNameAuthLoginAfter=" + realNameAuthLoginAfter
				+ ", realNameAuthPay=" + realNameAuthPay + ", bindPhoneStatePay=" + bindPhoneStatePay
				+ ", fcmState=" + fcmState + ", fcmInterval=" + fcmInterval + ", realNameAuthReg="
				+ realNameAuthReg + "]";
	}
}
