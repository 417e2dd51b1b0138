package com.zenlanor.sdk.api;

import android.os.Bundle;

/**
 * SDK事件处理器，在主线程回调。事件码参考{@link SDKEventCode}
 */
public interface ISDKEventHandler {

	/**
	 * @param eventCode
	 *            事件码
	 * @param data
	 *            事件数据：登录成功时"extra_user"(User)，失败时"extra_error_message"(String)，
	 *            支付成功时"extra_out_order_id"(String)
	 */
	public void handleEvent(int eventCode, Bundle data);
}
