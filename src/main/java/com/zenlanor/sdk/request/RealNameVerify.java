/*
 * Checks a name and ID card number with one command-119 packet and returns the state the server
 * reports. verifyRealName sends it through MyHttpClient with a RealNameVerifyParser, which fills a
 * new RealNameVerifyResult. Any exception during sending or extraction returns null.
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
 * 实名验证
 *
 */
public class RealNameVerify {

	public RealNameVerifyResult verifyRealName(String name, String idcard) {

		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 公共部分
		request.put("cmd", 119);
		// 接口特殊部分
		request.put("name", name);
		request.put("idcard", idcard);
		
		requestList.add(request);
		
		// 2. 实例化请求对象
		RealNameVerifyRequest req = new RealNameVerifyRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new RealNameVerifyParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		RealNameVerifyResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new RealNameVerifyResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	}
	
	private class RealNameVerifyRequest extends BaseRequest {

	}

	private class RealNameVerifyParser
	extends BaseResponse<RealNameVerifyResult> {

		@Override
		protected void parseResponse(
				RealNameVerifyResult outRespObj,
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
					// The message is set for every entry before the command check. It ends up as
					// the 119 entry's message on success and on failure. With no 119 entry, it is
					// the last entry's message.
					outRespObj.setMessage(msg);
					if (cmd == 119) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							return;
						} else {
							JSONObject jo = jsonObj.getJSONObject("data");
							// getInt throws if state is missing. That is caught below and leaves
							// success unset by the parser.
							outRespObj.state = jo.getInt("state");
							outRespObj.setSuccess(true);
							return;
						}
					}
					
				}
			} catch (Exception e) {
				return;
			}
			
		}
	}

	/**
	 * state is written directly by the parser and means something only when success is true.
	 */
	public class RealNameVerifyResult extends PayResult {

		private int state;
		public int getState() {
			return state;
		}

	}
}
