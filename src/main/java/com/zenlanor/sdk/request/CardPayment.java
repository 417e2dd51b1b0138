/*
 * Submits a card payment as one command-201 packet, with paytype fixed at 104, and reads back the
 * order identifiers. payByCard fills the packet from its arguments and attaches it to a
 * CardPaymentRequest. It runs the request through MyHttpClient with a CardPaymentParser and reads
 * the outcome into a new CardPaymentResult. The parser looks only at the 201 entry of the reply
 * array.
 */
package com.zenlanor.sdk.request;

import android.text.TextUtils;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.pay.PayResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardPayment {

	/**
	 * Returns null when the request or the result extraction throws. userName, orderId, serverId,
	 * playerId and the three card fields must be non-null. Hashtable.put throws
	 * NullPointerException on a null value, and that happens before the try block is reached.
	 */
	public CardPaymentResult payByCard(
			String userName, 
			long gameId, 
			int target,
			int money, 
			String orderId, 
			String serverId,
			String playerId, 
			String ext1, 
			String ext2, 
			String cardType,
			String cardNumber, 
			String cardPassword, 
			String userId,
			String extendedServer, 
			String extendedPlayerLevel,
			String extendedPlayerName) {
		// 1. 构造请求对象
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// 公共部分
		request.put("cmd", 201);
		request.put("username", userName);
		request.put("appid", gameId);
		request.put("target", target);
		request.put("paytype", 104);
		request.put("money", money);
		request.put("outorderid", orderId);
		request.put("serverid", serverId);
		request.put("role", playerId);
		// TextUtils.isEmpty is true for null and for an empty string. So ext1 and ext2 are sent
		// only when they hold text; otherwise the keys are absent rather than blank.
		if (!TextUtils.isEmpty(ext1)) {
			request.put("ext1", ext1);
		}
		if (!TextUtils.isEmpty(ext2)) {
			request.put("ext2", ext2);
		}
		// 接口特殊部分
		request.put("cardtype", cardType);// 卡种值
		request.put("cardnumber", cardNumber);// 卡号
		request.put("cardpassword", cardPassword);// 密码
		
		// These four optional values are sent as empty strings instead of null, which passes
		// Hashtable's null check and keeps the keys present.
		request.put("userid", null == userId ? "" : userId);
		request.put("servername", null == extendedServer ? "" : extendedServer);
		request.put("rolelevel", null == extendedPlayerLevel ? "" : extendedPlayerLevel);
		request.put("rolename", null == extendedPlayerName ? "" : extendedPlayerName);
		requestList.add(request);
		
		// 2. 实例化请求对象
		CardPaymentRequest req = new CardPaymentRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new CardPaymentParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		CardPaymentResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new CardPaymentResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	}
	
	private class CardPaymentRequest extends BaseRequest {

	}
	
	private class CardPaymentParser 
	extends BaseResponse<CardPaymentResult> {

		@Override
		protected void parseResponse(
				CardPaymentResult outRespObj,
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
					if (cmd == 201) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
							// 解析数据
							JSONObject jo = jsonObj.getJSONObject("data");
							// getString throws when orderid or channelorderid is missing. The
							// exception is swallowed below, which leaves success and message as
							// they were before parsing.
							String orderId = jo.getString("orderid");
							String channelOrderId = jo.getString("channelorderid");
							outRespObj.orderId = orderId;
							outRespObj.channelOrderId = channelOrderId;
							// 成功标志
							outRespObj.setSuccess(true);
							return;
						}
					}
				}
			} catch (Exception e) {
			}
			
		}
		
	}

	/**
	 * This is a non-static inner class, so each instance is tied to a CardPayment. The parser
	 * writes its private fields directly.
	 */
	public class CardPaymentResult extends PayResult {

		private String orderId;
		private String channelOrderId;
		
		public String getOrderId() {
			return orderId;
		}
	}
}
