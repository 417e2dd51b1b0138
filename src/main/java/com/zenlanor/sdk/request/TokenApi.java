/*
 * Exchanges a phone number and SMS code for a token. fetchToken sends one command-402 entry
 * through MyHttpClient. TokenResponse copies the token and the server time string into a
 * TokenResult.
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
 * 获取Token
 */
public class TokenApi {
	
	/**
	 * 获取Token信息
	 * @param phoneNO 手机号码
	 * @param authCode 验证码
	 */
	public TokenResult fetchToken(String phoneNO, String authCode) {
		// A null return means the request or parsing threw.
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 402);
		item.put("phone", phoneNO);
		item.put("smscode", authCode);
		params.add(item);
		
		TokenRequest req = new TokenRequest();
		ResponsePackage resp = new TokenResponse();
		req.setRequestList(params);
		
		TokenResult result = null;
		try {
			MyHttpClient.request(req, resp);
		
			result = new TokenResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	public static class TokenResult extends PayResult{
		/**
		 * Kept as the string the server sent, not converted to a number.
		 */
		private String unixTime;
		private String token;
		public String getUnixTime() {
			return unixTime;
		}
		public String getToken() {
			return token;
		}
	}
	
	class TokenRequest extends BaseRequest{
	}
	
	class TokenResponse extends BaseResponse<TokenResult>{

		@Override
		protected void parseResponse(TokenResult outRespObj,
				String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				JSONObject jsonObj;
				String msg;
				int cmd;
				int code;
				JSONObject data;
				
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					
					// A failing entry records its message and moves on instead of returning. With
					// several failing entries the last message wins, and setSuccess is never
					// called for them.
					if(1 != code){
						outRespObj.setMessage(msg);
						continue;
					}
					
					// The first successful 402 entry ends parsing. token and unixtime are copied
					// only when present and non-null. Success is set even if both are absent, so a
					// successful result can still have null fields.
					if(402 == cmd){
						data = jsonObj.getJSONObject("data");
						
						if(! data.isNull("token")){
							outRespObj.token = data.getString("token");
						}
						
						if(! data.isNull("unixtime")){
							outRespObj.unixTime = data.getString("unixtime");
						}
						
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
