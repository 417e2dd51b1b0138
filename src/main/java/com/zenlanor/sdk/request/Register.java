/*
 * Creates an account and loads session data in one round trip by batching three packets. Command
 * 102 carries the name, encoded password, real name and ID card; command 203 the name and game id;
 * command 501 has no arguments. register sends them through MyHttpClient with a RegisterParser.
 * The parser merges all three responses into one RegisterResult holding the user, the pay modes
 * and the config. Any non-1 code, or a missing user, ends as failure.
 */
package com.zenlanor.sdk.request;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.ConfigInfo;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register {

	
	/**
	 * chinaName and userIdCard may be null and are then sent as empty strings. userName has no
	 * such default, and a null userName makes Hashtable throw before the try block.
	 */
	public RegisterResult register(
			String userName, String password, String chinaName, 
			String userIdCard, long gameId) {

		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();

		/*包列表：
		[cmd=102, username=&password=&name=&idcard]
		[cmd=203, username&appid]
		[cmd=501]*/
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 注册数据包
		request.put("cmd", 102);
		request.put("username", userName);
		request.put("password", PasswordEncoder.encode(password));
		request.put("name", null != chinaName ? chinaName : "");
		request.put("idcard", null != userIdCard ? userIdCard : "");
		requestList.add(request);
		// 获取支付方式，同时，刷新可用支付方式
		request = new Hashtable<String, Object>();
		request.put("cmd", 203);
		request.put("username", userName);
		request.put("appid", gameId);
		requestList.add(request);
		// 获取配置
		request = new Hashtable<String, Object>();
		request.put("cmd", 501);
		requestList.add(request);
		
		// 2. 实例化请求对象
		RegisterRequest req = new RegisterRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new RegisterParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		RegisterResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new RegisterResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
		
	}
	
	class RegisterRequest extends BaseRequest {

	}
	
	class RegisterParser
	extends BaseResponse<RegisterResult> {

		@Override
		protected void parseResponse(
				RegisterResult outRespObj,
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
					if (cmd == 102) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							// 解析数据
							// 3.1 解析出用户信息，并将用户信息用于结果中
							JSONObject jo = jsonObj.getJSONObject("data");
							// The parsed user is stored even when null. A null user then makes the
							// final success check fail without a message.
							User user = User.parseNetJson(jo.toString());
							outRespObj.setUser(user);
						}
					} else if (cmd == 203) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							// 解析数据
							JSONArray daArray = jsonObj.getJSONArray("data");
							// Pay states are refreshed as soon as the 203 entry is read, even if
							// the 501 entry fails later.
							for (int j = 0; j < daArray.length(); j++) {
								JSONObject jo = daArray.getJSONObject(j);
								PaySettings pm = SdkUtils.parsePayMode(jo);
								outRespObj.addPayMode(pm);
							}
							// 刷新支付状态
							SdkUtils.applyPayStates(jsonObj);
						}
					} else if (cmd == 501) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							// 解析数据
							JSONObject jo = jsonObj.getJSONObject("data");
							SdkUtils.parseConfigInto(jo, outRespObj);
						}
					}
				}
				// Example: with 102 ok and 203 ok but 501 returning code 0, parsing returns early
				// with 501's message. This line is skipped, success is false, and the user and pay
				// modes stay filled.
				outRespObj.setSuccess(outRespObj.getUser() != null);// 能执行到这里，所有的错误判断都过去了，因此该接口是成功调用的。
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Declared static, so callers can create or hold it without a Register instance.
	 */
	public static class RegisterResult extends ConfigInfo {

		private User user;
		private ArrayList<PaySettings> payModes = new ArrayList<PaySettings>();

		void addPayMode(PaySettings ps) {
			// Null settings are skipped, and an entry already present by equals is not added
			// again.
			if (null != ps && !payModes.contains(ps)) {
				payModes.add(ps);
				
			}
		}
		public ArrayList<PaySettings> getPayModes() {
			return payModes;
		}
		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

	}
}
