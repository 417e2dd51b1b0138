/*
 * Fetches the system configuration with a single command 501 entry that carries no fields. The
 * parser copies the 501 entry's data into a ConfigResult through SdkUtils.parseConfigInto;
 * ConfigResult adds nothing to ConfigInfo.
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

public class ConfigRequest {

	/**
	 * 获取系统配置信息
	 * 
	 * @return 系统配置信息[ConfigResult]
	 */
	public ConfigResult execute() {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 501);
		requestList.add(cmdObject);

		ConfigRequestPackage req = new ConfigRequestPackage();
		ResponsePackage resp = new ConfigResponseParser();
		req.setRequestList(requestList);
		ConfigResult result = null;
		try {
			MyHttpClient.request(req, resp);
			result = new ConfigResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			// A throw from either the request or getResponseData yields null, never a partly
			// filled result.
			result = null;
		}
		return result;
	}

	private class ConfigRequestPackage extends BaseRequest {

	}

	private class ConfigResponseParser extends BaseResponse<ConfigResult> {

		@Override
		protected void parseResponse(ConfigResult outRespObj, String respJsonStr) {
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
					if (cmd == 501) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONObject configObj = jsonObj.getJSONObject("data");
						// parseConfigInto runs before setSuccess(true), so if it throws, success
						// is not set and the catch ends parsing.
						SdkUtils.parseConfigInto(configObj, outRespObj);
						// There is no return here, so the loop keeps scanning; a later 501 entry
						// with a failing code would still flip success to false.
						outRespObj.setSuccess(true);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public class ConfigResult extends ConfigInfo {

	}
}
