/*
 * Abstract payment outcome holding a success flag and a message. A null or empty message reads as
 * "result_ok" on success and as a network-unstable notice on failure.
 */
package com.zenlanor.sdk.pay;

import android.text.TextUtils;

public abstract class PayResult {
	private boolean success;
	private String message;
	
	/** 是否成功 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/** 失败时获取错误信息 */
	public String getMessage() {
		if(TextUtils.isEmpty(message)){
			return isSuccess()?"result_ok":"当前网络不稳定，请稍后再试";
		}
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
