/*
 * Fetches a user's profile and the configuration together. queryUserInfo batches a command-105
 * entry with the user name and a command-501 entry. UserInfoResponse reads the phone number from
 * 105 and feeds 501's data to SdkUtils.parseConfigInto, filling one UserInfoResult.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.ConfigInfo;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoApi {
	
	/**
	 * 获取用户信息，同时获取配置信息
	 */
	public UserInfoResult queryUserInfo(String userName) {
		// The configuration entry carries no fields; its reply is matched by cmd alone.
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 105);
		item.put("username", userName);
		params.add(item);
		
		item = new Hashtable<String, Object>();
		item.put("cmd", 501);
		params.add(item);
		
		UserInfoRequest req = new UserInfoRequest();
		ResponsePackage resp = new UserInfoResponse();
		req.setRequestList(params);
		
		// A null return means the request or parsing threw.
		UserInfoResult result = null;
		try {
			MyHttpClient.request(req, resp);
			
			result = new UserInfoResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	public static class UserInfoResult extends ConfigInfo {
		/**
		 * Stays null unless the 105 reply has a non-null phone.
		 */
		private String phone = null;

		public String getPhone() {
			return phone;
		}
	}
	
	class UserInfoRequest extends BaseRequest{
	}
	
	class UserInfoResponse extends BaseResponse<UserInfoResult>{

		@Override
		protected void parseResponse(UserInfoResult outRespObj,
				String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				JSONObject jsonObj;
				String msg;
				int cmd;
				int code;
				JSONObject data;
				// Records whether a successful 105 entry was seen, since only that entry decides
				// the final success.
				boolean found = false;
				
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					
					// Either entry failing returns at once with its message, whichever order the
					// entries come back in.
					if(105 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						found = true;
						data = jsonObj.getJSONObject("data");
						if(! data.isNull("phone")){
							outRespObj.phone = data.getString("phone");
						}
					} else if(501 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						
						JSONObject configObj = jsonObj.getJSONObject("data");
						SdkUtils.parseConfigInto(configObj, outRespObj);
					}
				}
				// For example, 105 and 501 both with code 1 give true. A reply holding only a
				// successful 501 gives false even though its configuration was already applied.
				outRespObj.setSuccess(found);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
