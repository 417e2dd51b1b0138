/*
 * Binds a phone number to an account. bindPhone sends one command-111 entry with the user name,
 * encoded password, phone and SMS code. PhoneBindResponse then fills a PhoneBindResult with the
 * bound phone number and a success flag.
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

/**
 * 绑定手机号
 */
public class PhoneBindApi {
	
	/**
	 * 绑定手机号
	 */
	public PhoneBindResult bindPhone(String userName, String password, String phoneNO, String authCode) {
		// The password is passed through PasswordEncoder before it goes into the request. Callers
		// pass it as entered.
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 111);
		item.put("username", userName);
		item.put("password", PasswordEncoder.encode(password));
		item.put("phone", phoneNO);
		item.put("smscode", authCode);
		params.add(item);
		
		PhoneBindRequest req = new PhoneBindRequest();
		ResponsePackage resp = new PhoneBindResponse();
		
		req.setRequestList(params);
		
		// A null return means the request or parsing threw.
		PhoneBindResult result = null;
		try {
			MyHttpClient.request(req, resp);
		
			result = new PhoneBindResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	
	public static class PhoneBindResult extends PayResult{
		/**
		 * The phone number as the server echoes it back after a successful bind.
		 */
		private String phone;

		public String getPhone() {
			return phone;
		}
		
	}
	
	class PhoneBindRequest extends BaseRequest{
	}
	
	class PhoneBindResponse extends BaseResponse<PhoneBindResult>{

		@Override
		protected void parseResponse(PhoneBindResult outRespObj,
				String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				String msg;
				int cmd;
				int code;
				JSONObject jsonObj;
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					if(111 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						
						jsonObj = jsonObj.getJSONObject("data");
						outRespObj.phone = jsonObj.optString("phone");
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
