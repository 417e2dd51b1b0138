/*
 * Asks the server to send an SMS code with one command 401 entry carrying the username, phone and
 * smstype. The parser sets success only for a 401 entry with code 1.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.framework.utils.UrlEncodeUtil;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.PayResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取短信验证码接口
 */
public class SendSmsRequest {

	public SendSmsResult execute(String userName, String mobile, int smstype) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 401);
		// Only the username goes through UrlEncodeUtil.encode; phone is sent as given and smstype
		// as an int.
		cmdObject.put("username", UrlEncodeUtil.encode(userName));
		cmdObject.put("phone", mobile);
		cmdObject.put("smstype", smstype);
		requestList.add(cmdObject);

		SendSmsRequestPackage req = new SendSmsRequestPackage();
		ResponsePackage resp = new SendSmsResponseParser();
		req.setRequestList(requestList);
		SendSmsResult result = null;
		try {
			MyHttpClient.request(req, resp);
			result = new SendSmsResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static class SendSmsResult extends PayResult {
	}

	/**
	 * Static, unlike SendSmsRequestPackage, so it needs no enclosing SendSmsRequest instance.
	 */
	static class SendSmsResponseParser extends BaseResponse<SendSmsResult> {

		@Override
		protected void parseResponse(SendSmsResult outRespObj,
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
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					// Failing entries of any cmd only record their message, and the loop
					// continues, so message ends up as the last failing entry's text. A 401 entry
					// with code 0 leaves success unset.
					if (code == 1) {
						switch (cmd) {
						case 401:
							outRespObj.setSuccess(true);
							return;
						}
					} else {
						outRespObj.setMessage(msg);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class SendSmsRequestPackage extends BaseRequest {

	}
}
