/*
 * Integer event codes 1 through 6 for a login result, a payment success, failure or cancel, and a
 * return to the game.
 */
package com.zenlanor.sdk.api;

public interface SDKEventCode {

	public static final int CODE_LOGIN_SUCCESS = 1; // 登陆成功
	public static final int CODE_LOGIN_FAILED = 2; // 登陆失败
	public static final int CODE_PAY_SUCCESS = 3; // 支付成功
	public static final int CODE_PAY_FAILED = 4; // 支付失败
	public static final int CODE_PAY_CANCEL = 5; // 支付取消
	public static final int CODE_GO_BACK_TO_GAME = 6; // 返回游戏界面
}
