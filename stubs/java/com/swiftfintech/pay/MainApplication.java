/*
 * Stand-in for the SwiftPass (威富通) SDK's trade-type constants, which no registry here serves: only the members the
 * project calls.
 */
package com.swiftfintech.pay;

public class MainApplication {

    public static final String PAY_NEW_ZFB_WAP = "pay.alipay.wappay";
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
