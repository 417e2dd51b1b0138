/*
 * Sends one cmd 205 request carrying username, paytype, orderid and receipt through MyHttpClient.
 * It returns a VerifyResult that is handed to the response object to fill. VerifyRequest and
 * VerifyResponse add nothing to their bases except parseResponse, which looks for the cmd 205
 * entry in the reply array.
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

public class PaymentVerifier {

	public VerifyResult verifyPayment(String username, int paytype,
			String orderid, String receipt) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();

		// Hashtable rejects null values, so a null username, orderid or receipt throws
		// NullPointerException here, outside the try below.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 205);
		params.put("username", username);
		params.put("paytype", paytype);
		params.put("orderid", orderid);
		params.put("receipt", receipt);
		requestList.add(params);

		VerifyRequest req = new VerifyRequest();
		ResponsePackage resp = new VerifyResponse();
		req.setRequestList(requestList);

		VerifyResult result;
		try {
			MyHttpClient.request(req, resp);
			result = new VerifyResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			// Any exception from the request or from response handling returns null instead of a
			// result.
			result = null;
		}

		return result;
	}

	public class VerifyResult extends PayResult {

	}

	private class VerifyRequest extends BaseRequest {

	}

	private class VerifyResponse extends BaseResponse<VerifyResult> {

		@Override
		protected void parseResponse(VerifyResult outRespObj, String respJsonStr) {
			try {
				// Only the first cmd 205 entry counts. An entry missing cmd, code or message
				// throws, and the catch ends parsing with outRespObj left as it was. outRespObj is
				// also left unchanged when no cmd 205 entry is present.
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					int cmd = jsonObj.getInt("cmd");
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("message");
					if (cmd == 205) {
						if (code == 1) { // 成功
							outRespObj.setSuccess(true);
						} else {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
						}
						return;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
