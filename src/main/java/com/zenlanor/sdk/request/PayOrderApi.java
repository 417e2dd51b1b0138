/*
 * Creates a payment order on the server. createPayOrder packs the game, role and amount fields
 * into one command-201 entry and sends it to the fallback URL. PayOrderResponse copies the
 * returned order ids and payment data into a PayOrderResult. A success flag with a message reports
 * the outcome.
 */
package com.zenlanor.sdk.request;

import android.text.TextUtils;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.core.SdkUrlProvider;
import com.zenlanor.sdk.pay.PayResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建支付订单
 */
public class PayOrderApi {
	
	/**
	 * 创建支付订单
	 * @param paytype 支付方式
	 * @param username 用户名
	 * @param appid 游戏id
	 * @param target 充值类型
	 * @param money 充值金额
	 * @param outorderid 厂商自定义订单号
	 * @param serverid 区服id
	 * @param roleId 角色id
	 * @param ext1 扩展信息1
	 * @param ext2 扩展信息2
	 */
	public PayOrderResult createPayOrder(int paytype
			, String username
			, long appid
			, int target
			, int money
			, String outorderid
			, String serverid
			, String roleId
			, String ext1
			, String ext2
			, String userid
			, String servername
			, String rolelevel
			, String rolename){
		// ext1 and ext2 are left out entirely when null or empty, while userid, servername,
		// rolelevel and rolename are always sent, with null turned into "". For example ext1 = ""
		// sends no ext1 key, but rolename = null sends rolename = "".
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 201);
		item.put("username", username);
		item.put("appid",appid);
		item.put("target", target);
		item.put("paytype", paytype);
		item.put("money", money);
		item.put("outorderid", outorderid);
		item.put("serverid", serverid);
		item.put("role", roleId);
		
		if (!TextUtils.isEmpty(ext1)) {
			item.put("ext1",ext1);
		}
		if (!TextUtils.isEmpty(ext2)) {
			item.put("ext2",ext2);
		}
		item.put("userid", null == userid ? "" : userid);
		item.put("servername", null == servername ? "" : servername);
		item.put("rolelevel", null == rolelevel ? "" : rolelevel);
		item.put("rolename", null == rolename ? "" : rolename);
		
		params.add(item);
		
		PayOrderRequest req = new PayOrderRequest();
		ResponsePackage resp = new PayOrderResponse();
		req.setRequestList(params);
		
		// A null return means the request or parsing threw rather than the server refusing the
		// order.
		PayOrderResult result = null;
		try {
			MyHttpClient.request(req, resp);
			
			result = new PayOrderResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	/**
	 * 创建游戏订单结果
	 */
	public class PayOrderResult extends PayResult {
		/**
		 * Filled only by PayOrderResponse, which can reach these private fields as an inner class.
		 */
		private String orderId;
		private String channelOrderId;
		private String payData;
		
		public String getOrderId() {
			return orderId;
		}
		
		public String getPayData() {
			return payData;
		}
	}
	
	/**
	 * 创建游戏订单请求包
	 */
	private class PayOrderRequest extends BaseRequest{
		@Override
		public String getUrl() {
			if (TextUtils.isEmpty(url)) {
				url = SdkUrlProvider.getFallbackUrl();
			}
			return url;
		}
	}
	
	/**
	 * 创建游戏订单响应包
	 */
	private class PayOrderResponse extends BaseResponse<PayOrderResult>{
		
		@Override
		protected void parseResponse(PayOrderResult outRespObj, String respJsonStr) {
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
					
					if(201 != cmd){
						continue;
					}
					
					if(code != 1){
						outRespObj.setSuccess(false);
						outRespObj.setMessage(msg);
						return;
					}
					
					// orderid, channelorderid and paydata are all required. A missing key throws
					// and is handled by the catch below.
					data = jsonObj.getJSONObject("data");
					String orderid = data.getString("orderid");
					String channelorderid = data.getString("channelorderid");
					String paydata = data.getString("paydata");
					outRespObj.orderId = orderid;
					outRespObj.channelOrderId = channelorderid;
					outRespObj.payData = paydata;
					
					// A code of 1 with empty paydata still counts as failure. The order ids have
					// already been stored by then, so they stay readable.
					if (TextUtils.isEmpty(paydata)) {
						outRespObj.setSuccess(false);
						outRespObj.setMessage("payinfo为空");
						return;
					}
					
					outRespObj.setSuccess(true);
					return;
				}
				
			} catch (Exception e) {
				// Any parse error marks failure, and the message carries the exception text when
				// it has one. For example, a missing "data" key gives "内部异常(" plus the JSON error
				// text plus ")".
				outRespObj.setSuccess(false);
				if (null != e && !TextUtils.isEmpty(e.getMessage())) {
					outRespObj.setMessage("内部异常(" + e.getMessage() + ")");
				}
			}
		}
	}
}
