package com.zenlanor.sdk.core;

/**
 * 服务器下发的配置(cmd 501)和支付状态(cmd 203)，由SdkUtils.saveConfigToCore/applyPayStates写入
 */
public class SdkConfig {

    public static String phone;
    public static String phoneTip;
    public static String qq;
    public static String qqTip;
    public static String payTip;
    public static String tip;
    /** 更新包下载完成的提示 */
    public static String downloadFinishTips;
    /** 赠送C币的说明 */
    public static String sendCoinTip;
    /** 注册赠送的C币 */
    public static String registerCoin;
    public static String serviceMsg;
    public static String helpIconUrl;
    public static String helpTitle;
    public static String isIdCard;
    public static String phoneBindTip;
    public static String realNameAuthRegBeforeTip;
    public static String realNameAuthLoginAfterTip;
    public static String realNameAuthPayBeforeTip;

    /** 注册方式：0 账号登录页，非0 手机注册页 */
    public static int phoneRegState;
    /** 注册前实名认证：0 不需要，2 必须 */
    public static int realNameAuthRegBefore;
    /** 登录后实名认证：0 不需要 */
    public static int realNameAuthLoginAfter;
    /** 支付前实名认证：0 不需要，2 未认证不能支付 */
    public static int realNameAuthPay;
    /** 支付前绑定手机：0 不需要 */
    public static int bindPhoneStatePay;
    /** 防沉迷：1 开启 */
    public static int fcmState;
    /** 防沉迷查询间隔(秒) */
    public static int fcmInterval;
    /** 注册时实名信息：0 不显示，1 选填，2 必填 */
    public static int realNameAuthReg;

    /** PayPal：2 直接进入PayPal支付(由支付页发送SDK事件)，3 默认选中PayPal */
    public static int payPalState;
    /** Brivetor(Payssion)：2 直接进入支付时由支付页发送SDK事件 */
    public static int brivetorState;
}
