/*
 * Sends one command 110 entry with the username, encoded password, phone and SMS code, and reports
 * whether the server accepted it. No data is read from the reply; only the code of the 110 entry
 * matters.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.PayResult;
import com.zenlanor.sdk.resource.PasswordEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSmsVerifyRequest {
	
	public PhoneSmsVerifyResult execute(String userName,String password,String mobile, String smsCode) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 110);
		cmdObject.put("username", userName);
		// Only the password is encoded; phone and smscode go as given, and a null in any field
		// makes Hashtable.put throw before the try.
		cmdObject.put("password", PasswordEncoder.encode(password));
		cmdObject.put("phone", mobile);
		cmdObject.put("smscode", smsCode);
		requestList.add(cmdObject);

		PhoneSmsVerifyRequestPackage req = new PhoneSmsVerifyRequestPackage();
		ResponsePackage resp = new PhoneSmsVerifyResponseParser();
		req.setRequestList(requestList);
		PhoneSmsVerifyResult result = null;
		try {
			MyHttpClient.request(req, resp);

			result = new PhoneSmsVerifyResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			// Covers failures in both the request and getResponseData, so callers see null rather
			// than a partial result.
			result = null;
		}
		return result;
	}

	class PhoneSmsVerifyRequestPackage extends BaseRequest {

	}

	class PhoneSmsVerifyResponseParser extends BaseResponse<PhoneSmsVerifyResult> {

		@Override
		protected void parseResponse(PhoneSmsVerifyResult outRespObj, String respJsonStr) {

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
					// message is read from every entry before cmd is checked, so an unrelated
					// entry that lacks it aborts parsing with success unset.
					msg = jsonObj.getString("message");
					if (cmd == 110) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						// The first 110 entry decides the result; later entries are ignored.
						outRespObj.setSuccess(true);
						return;
						
					}
				}
			} catch (Exception e) {
			}

		}
	}

	public static class PhoneSmsVerifyResult extends PayResult {
		
	}

}
