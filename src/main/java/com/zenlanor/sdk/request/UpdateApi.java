/*
 * Checks whether a newer app version exists. queryUpdate sends one command-302 entry with the app
 * id. UpdateResponse turns the reply's data object into an AppInfo plus a tip text and a
 * force-show flag, all held by an UpdateResult.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.AppInfo;
import com.zenlanor.sdk.pay.PayResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateApi {
	
	/**
	 * 获取版本更新信息
	 * @param appId 游戏ID
	 */
	public UpdateResult queryUpdate(long appId){
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 302);
		item.put("appid", appId);
		params.add(item);
		
		UpdateRequest req = new UpdateRequest();
		ResponsePackage resp = new UpdateResponse();
		req.setRequestList(params);
		
		// A null return means the request or parsing threw.
		UpdateResult result = null;
		try {
			MyHttpClient.request(req, resp);
			
			result = new UpdateResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	/**
	 * 版本更新结果
	 */
	public class UpdateResult extends PayResult {
		private String tip;
		private AppInfo info;
		/**
		 * From the optional "forceshow" field, false when the server leaves it out.
		 */
		private boolean forceShow;
		
		public String getTip() {
			return tip;
		}

		public AppInfo getInfo() {
			return info;
		}

		public boolean isForceShow() {
			return forceShow;
		}
		
	}
	
	/**
	 * 版本更新请求包
	 */
	private class UpdateRequest extends BaseRequest{

	}
	
	/**
	 * 版本更新响应包
	 */
	private class UpdateResponse extends BaseResponse<UpdateResult>{

		@Override
		protected void parseResponse(UpdateResult outRespObj, String respJsonStr) {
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
					
					if(302 != cmd){
						continue;
					}
					
					if(code != 1){
						outRespObj.setSuccess(false);
						outRespObj.setMessage(msg);
						return;
					}
					
					// Every data field except forceshow is required. A single missing key, such as
					// hash, throws before tip or info are stored. The catch then only prints the
					// error, leaving success unset.
					data = jsonObj.getJSONObject("data");
					
					String appname = data.getString("appname");
					String packagename = data.getString("packagename");
					int versioncode = data.getInt("versioncode");
					String versionname = data.getString("versionname");
					String downloadurl = data.getString("downloadurl");
					String icon = data.getString("icon");
					long filesize = data.getLong("filesize");
					String hash = data.getString("hash");
					
					String tip = data.getString("tip");
					boolean forceShow = data.optBoolean("forceshow", false);
					outRespObj.tip = tip;
					outRespObj.forceShow = forceShow;
					
					// The server names map onto AppInfo: downloadurl becomes the resource URL,
					// icon the icon URL and hash the key.
					AppInfo info = new AppInfo();
					info.setAppName(appname);
					info.setPackageName(packagename);
					info.setVersionCode(versioncode);
					info.setVersionName(versionname);
					info.setResUrl(downloadurl);
					info.setIconUrl(icon);
					info.setFileSize(filesize);
					info.setKey(hash);
					outRespObj.info = info;
					
					outRespObj.setSuccess(true);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
