/*
 * Asks the server for one account's state with a single command 801 entry carrying the username,
 * then reads the reply. execute builds the request list and hands the package and parser to
 * MyHttpClient.request. The parser then fills an AccountStateResult with state, title and tip. Any
 * exception along the way makes execute return null instead of a result.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.PayResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号是否异常接口
 */
public class AccountStateRequest {

	public AccountStateResult execute(String username) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		// A null username makes Hashtable.put throw NullPointerException here, before the try, so
		// the exception escapes execute instead of becoming a null result.
		cmdObject.put("cmd", 801);
		cmdObject.put("username", username);
		requestList.add(cmdObject);

		AccountStateRequestPackage req = new AccountStateRequestPackage();
		ResponsePackage resp = new AccountStateResponseParser();
		req.setRequestList(requestList);
		AccountStateResult result = null;
		try {
			MyHttpClient.request(req, resp);
			result = new AccountStateResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			// result may already exist when getResponseData throws; resetting it means callers
			// never get a partly filled object.
			result = null;
		}
		return result;
	}

	private class AccountStateRequestPackage extends BaseRequest {

	}

	private class AccountStateResponseParser extends
			BaseResponse<AccountStateResult> {

		@Override
		protected void parseResponse(AccountStateResult outRespObj,
				String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				JSONObject jsonObj;
				 int cmd;
				int code;

				String msg;
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					// cmd, code and message are read before the cmd check, so any entry missing
					// one of them throws and ends parsing of the whole array with success unset.
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");

					if (cmd == 801) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						// On code 1, optInt and optString fall back to 0 and an empty string for
						// absent keys; for example, data {"state":2,"title":"T"} yields state 2,
						// title T and an empty tip.
						JSONObject data = jsonObj.getJSONObject("data");
						outRespObj.setState(data.optInt("state"));
						outRespObj.setTitle(data.optString("title"));
						outRespObj.setTip(data.optString("tip"));
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static class AccountStateResult extends PayResult {

		private int state;
		private String title;
		private String tip;

		/** 获取账号是否异常的状态值 */
		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		/** 获取账号异常显示的标题 */
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		/** 获取账号异常状态下的提示 */
		public String getTip() {
			return tip;
		}

		public void setTip(String tips) {
			this.tip = tips;
		}
	}
}
