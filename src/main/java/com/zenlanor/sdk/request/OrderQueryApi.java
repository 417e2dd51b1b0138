/*
 * Asks the server whether a recharge order has completed. queryOrder sends one command-202 entry
 * carrying the order id through MyHttpClient. OrderQueryResponse then reads the reply into an
 * OrderQueryResult, whose success flag and message give the outcome.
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
 * 充值结果查询
 */
public class OrderQueryApi {

	/**
	 * 充值结果查询
	 * @param orderid 游戏订单号
	 */
	public OrderQueryResult queryOrder(String orderid){
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("cmd", 202);
		item.put("orderid", orderid);
		params.add(item);
		
		OrderQueryRequest req = new OrderQueryRequest();
		ResponsePackage resp = new OrderQueryResponse();
		req.setRequestList(params);
		
		// A null return means the request or parsing threw. A non-null result means the server was
		// reached and parsed.
		OrderQueryResult result = null;
		try {
			MyHttpClient.request(req, resp);
			
			result = new OrderQueryResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
	/**
	 *	 充值结果查询
	 */
	public class OrderQueryResult extends PayResult {
		
	}
	
	/**
	 * 充值结果查询请求包
	 */
	private class OrderQueryRequest extends BaseRequest{
		
	}
	
	/**
	 * 充值结果查询响应包
	 */
	private class OrderQueryResponse extends BaseResponse<OrderQueryResult>{

		@Override
		protected void parseResponse(OrderQueryResult outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				JSONObject jsonObj = null;
				
				String msg;
				int cmd;
				int code;
				
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					
					if(202 != cmd){
						continue;
					}
					
					if(code != 1){
						outRespObj.setSuccess(false);
						outRespObj.setMessage(msg);
						return;
					} else {
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
