/*
 * Submits real-name verification and, in the same request, fetches payment modes and
 * configuration. verify batches three entries: cmd 112 with name and ID card, cmd 203 with the app
 * id, and cmd 501 with no fields. RealNameResponse walks every reply entry and fills one
 * RealNameResult. The result gets a User from 112, PaySettings from 203 and config fields from
 * 501. Any failing code stops parsing with that message.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.ConfigInfo;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameApi {
	
	/**
	 * 提交实名认证，同时获取支付信息和配置信息
	 */
	public RealNameResult verify(long appid
			, String name
			, String idcard){
		// null name or ID card is sent as "" so the keys are always present.
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 112);
		item.put("name", null == name ? "" : name);
		item.put("idcard", null == idcard ? "" : idcard);
		params.add(item);
		
		item = new Hashtable<String, Object>();
		item.put("cmd", 203);
		// The payment-mode entry is sent with an empty user name.
		item.put("username", "");
		item.put("appid", appid);
		params.add(item);
		
		item = new Hashtable<String, Object>();
		item.put("cmd", 501);
		params.add(item);
		
		RealNameRequest req = new RealNameRequest();
		ResponsePackage resp = new RealNameResponse();
		req.setRequestList(params);
		
		RealNameResult result = null;
		try {
			MyHttpClient.request(req, resp);
			
			result = new RealNameResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 实名认证结果
	 */
	public class RealNameResult extends ConfigInfo {
		private User user;
		private ArrayList<PaySettings> infos = new ArrayList<PaySettings>();
		
		/**
		 * Ignores null and any PaySettings already in the list by equals. Adding the same mode
		 * twice keeps one copy.
		 */
		void addInfo(PaySettings info){
			if(null != info){
				if(!infos.contains(info)){
					infos.add(info);
				}
			}
		}
		
		public ArrayList<PaySettings> getInfos() {
			return infos;
		}
		
		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}
	
	/**
	 * 实名认证请求包
	 */
	private class RealNameRequest extends BaseRequest{
		
	}
	
	/**
	 * 实名认证响应包
	 */
	private class RealNameResponse extends BaseResponse<RealNameResult>{

		@Override
		protected void parseResponse(RealNameResult outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				JSONObject jsonObj = null;
				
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
					
					if(112 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						data = jsonObj.getJSONObject("data");
						// The user is stored only when User.parseNetJson returns non-null, so a
						// reply it cannot parse leaves getUser null.
						User user = User.parseNetJson(data.toString());
						if (null != user) {
							outRespObj.setUser(user);
						}
						continue;
					}
					
					// 支付信息
					if(203 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						
						// data is an array of pay-mode objects, each parsed and de-duplicated
						// through addInfo. The whole entry is then passed to
						// SdkUtils.applyPayStates.
						JSONArray payModeArray = jsonObj.getJSONArray("data");
						for(int idx = 0; idx < payModeArray.length(); idx++){
							JSONObject obj = payModeArray.getJSONObject(idx);
							PaySettings info = SdkUtils.parsePayMode(obj);
							outRespObj.addInfo(info);
						}
						SdkUtils.applyPayStates(jsonObj);
						continue;
					}
					
					// 配置信息
					if(501 == cmd){
						if(1 != code){
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONObject configObj = jsonObj.getJSONObject("data");
						SdkUtils.parseConfigInto(configObj, outRespObj);
					}
				}
				
				// Success depends only on a user having been parsed. For example, 112 succeeding
				// with 203 and 501 absent gives true, while 203 and 501 succeeding without 112
				// gives false. Exceptions are swallowed, leaving whatever was set so far.
				outRespObj.setSuccess(outRespObj.getUser() != null);
			} catch (Exception e) {
			}
		}
	}
}
