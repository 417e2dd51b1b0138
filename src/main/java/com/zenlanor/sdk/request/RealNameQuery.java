/*
 * Looks up an account's real-name record with one command-115 packet holding the name and the
 * encoded password. queryRealName sends it through MyHttpClient with a RealNameQueryParser. It
 * returns the filled RealNameQueryResult, or null if sending or extraction throws.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.ConfigInfo;
import com.zenlanor.sdk.resource.PasswordEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameQuery {

	public RealNameQueryResult queryRealName(String userName, String password) {

		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 公共部分
		request.put("cmd", 115);
		// 接口特殊部分
		request.put("username", userName);
		request.put("password", PasswordEncoder.encode(password));
		
		requestList.add(request);
		
		// 2. 实例化请求对象
		RealNameQueryRequest req = new RealNameQueryRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new RealNameQueryParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		RealNameQueryResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new RealNameQueryResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	
	}
	
	class RealNameQueryRequest extends BaseRequest {

	}
	
	class RealNameQueryParser extends BaseResponse<RealNameQueryResult> {

		@Override
		protected void parseResponse(RealNameQueryResult outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				JSONObject jsonObj;
				int cmd;
				int code;
				String msg;
				// Records whether a 115 entry was seen. Without one, the result ends as a failure
				// with no message instead of keeping its initial state.
				boolean found = false;
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					// A successful match does not return. If the reply held two 115 entries, the
					// later one overwrites the fields, and a later failing one still stops parsing
					// with failure.
					if (cmd == 115) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						found = true;
						JSONObject jo = jsonObj.getJSONObject("data");
						// optInt and optString give 0 and an empty string for missing keys, so
						// absent fields do not fail the query.
						outRespObj.setState(jo.optInt("state"));
						outRespObj.setName(jo.optString("name"));
						outRespObj.setIdcard(jo.optString("idcard"));
					}
				}
				outRespObj.setSuccess(found);
			} catch (Exception e) {
				return;
			}
		}
	}
	
	/**
	 * Extends ConfigInfo rather than PayResult, and takes its success flag and message from it.
	 */
	public static class RealNameQueryResult extends ConfigInfo {

		private int state;
		private String name;
		private String idcard;
		
		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIdcard() {
			return idcard;
		}

		public void setIdcard(String idcard) {
			this.idcard = idcard;
		}
	}
}
