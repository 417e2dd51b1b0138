/*
 * Sends one command-803 packet carrying the account name and turns the reply into an
 * AntiAddictionResult. queryAntiAddiction builds the packet list and attaches it to an
 * AntiAddictionQueryRequest. It runs the request through MyHttpClient with an AntiAddictionParser,
 * then reads the outcome into a fresh result with getResponseData. The parser scans the reply
 * array for the 803 entry and copies that entry's data fields into the result.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.PayResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防沉迷查询
 *
 */
public class AntiAddictionQuery {

	/**
	 * Returns null if the request or the result extraction throws. Otherwise the success flag and
	 * fields are whatever the parser set, so callers must check the result for null and then for
	 * success.
	 */
	public AntiAddictionResult queryAntiAddiction(String accountName) {
		
		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		// Hashtable rejects null values, so a null accountName throws NullPointerException at the
		// put below. That happens outside the try block, so the exception reaches the caller.
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 公共部分
		request.put("cmd", 803);
		// 接口特殊部分
		request.put("username", accountName);
		
		requestList.add(request);
		
		// 2. 实例化请求对象
		AntiAddictionQueryRequest req = new AntiAddictionQueryRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new AntiAddictionParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		AntiAddictionResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new AntiAddictionResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	}
	
	class AntiAddictionQueryRequest extends BaseRequest {

	}
	
	public static class AntiAddictionResult extends PayResult implements Serializable {

		private int fcmState;
		private int fcmInterval;
		private int fcmType;
		private String fcmTip;
		private String fcmTip2;
		public int getFcmState() {
			return fcmState;
		}
		public void setFcmState(int fcmState) {
			this.fcmState = fcmState;
		}
		public int getFcmInterval() {
			return fcmInterval;
		}
		public void setFcmInterval(int fcmInterval) {
			this.fcmInterval = fcmInterval;
		}
		public int getFcmType() {
			return fcmType;
		}
		public void setFcmType(int fcmType) {
			this.fcmType = fcmType;
		}
		public String getFcmTip() {
			return fcmTip;
		}
		public void setFcmTip(String fcmTip) {
			this.fcmTip = fcmTip;
		}
		public String getFcmTip2() {
			return fcmTip2;
		}
		public void setFcmTip2(String fcmTip2) {
			this.fcmTip2 = fcmTip2;
		}
		
	}
	
	class AntiAddictionParser
	extends BaseResponse<AntiAddictionResult> {

		@Override
		protected void parseResponse(
				AntiAddictionResult outRespObj,
				String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				JSONObject jsonObj;
				int cmd;
				int code;
				String msg;
				// Entries for other commands are skipped, but cmd, code and message are read from
				// every entry first. An entry lacking any of them throws, and parsing ends with
				// the result as it was.
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					if (cmd == 803) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							JSONObject jo = jsonObj.getJSONObject("data");
							// optInt falls back to 0 and optString to an empty string when a key
							// is missing, so a partial data object still counts as success. Only a
							// missing data object throws.
							outRespObj.setFcmState(jo.optInt("fcmstate"));
							outRespObj.setFcmInterval(jo.optInt("fcminterval"));
							outRespObj.setFcmType(jo.optInt("fcmtype"));
							outRespObj.setFcmTip(jo.optString("fcmtip"));
							outRespObj.setFcmTip2(jo.optString("fcmtip2"));
							outRespObj.setSuccess(true);
							return;
						}
					}
					
				}
			} catch (Exception e) {
				
			}
		}
	}
}
