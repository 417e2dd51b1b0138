/*
 * Exchanges coin for a game through one command-204 packet. The packet carries the encoded
 * password, the order details and the role data, and the reply gives the resulting coin count.
 * exchangeCoin builds the packet and runs it through MyHttpClient with a CoinExchangeParser. It
 * then reads the outcome into a new CoinExchangeResult, returning null if either step throws.
 */
package com.zenlanor.sdk.request;

import android.text.TextUtils;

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

public class CoinExchange {

	public CoinExchangeResult exchangeCoin(
			String userName, 
			String password, 
			long gameId, 
			int target, 
			int coin, 
			String outOrderId, 
			String serverId, 
			String playerId, 
			String ext1, 
			String ext2, 
			String userId, 
			String roleServerName, 
			String roleLevel, 
			String roleName) {
		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 公共部分
		request.put("cmd", 204);
		request.put("username", userName);
		// The password goes through PasswordEncoder before it is stored in the packet. A null
		// userName, outOrderId, serverId or playerId makes Hashtable throw NullPointerException
		// outside the try block.
		request.put("password", PasswordEncoder.encode(password));
		request.put("appid", gameId);
		// 接口特殊部分
		request.put("target", target);
		request.put("coin", coin);
		request.put("outorderid", outOrderId);
		request.put("serverid", serverId);
		request.put("role", playerId);
		// The ext1 and ext2 keys are left out entirely when null or empty. The four role fields
		// below are always present, with an empty string as the default.
		if (!TextUtils.isEmpty(ext1)) {
			request.put("ext1", ext1);
		}
		if (!TextUtils.isEmpty(ext2)) {
			request.put("ext2", ext2);
		}
		request.put("userid", null == userId ? "" : userId);
		request.put("servername", null == roleServerName ? "" : roleServerName);
		request.put("rolelevel", null == roleLevel ? "" : roleLevel);
		request.put("rolename", null == roleName ? "" : roleName);
		requestList.add(request);
		
		// 2. 实例化请求对象
		CoinExchangeRequest req = new CoinExchangeRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new CoinExchangeParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		CoinExchangeResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new CoinExchangeResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	}
	
	public class CoinExchangeResult extends PayResult {

		/**
		 * Set only from data.coin of a successful 204 entry; it stays 0 on failure.
		 */
		private int coinNum;

		public int getCoinNum() {
			return coinNum;
		}
	}
	private class CoinExchangeRequest extends BaseRequest {

	}
	
	private class CoinExchangeParser 
	extends BaseResponse<CoinExchangeResult> {

		@Override
		protected void parseResponse(
				CoinExchangeResult outRespObj,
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
					// Only the first 204 entry counts, because both branches return.
					if (cmd == 204) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							// getInt throws if data or coin is missing or not numeric. That lands
							// in the catch block and leaves success unset by this parser.
							outRespObj.coinNum = jsonObj.getJSONObject("data").getInt("coin");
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

}
