/*
 * Queries an account's coin balance by sending one command 104 entry with the username and the
 * PasswordEncoder-encoded password. The parser finds the 104 entry in the reply array and copies
 * its data.coin into the result's coins field.
 */
package com.zenlanor.sdk.request;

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

public class CoinQueryRequest {
	/**
	 * 游币查询
	 */
	public CoinQueryResult execute(String username, String password) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 104);
		cmdObject.put("username", username);
		cmdObject.put("password", PasswordEncoder.encode(password));
		requestList.add(cmdObject);

		CoinQueryRequestPackage req = new CoinQueryRequestPackage();
		ResponsePackage resp = new CoinQueryResponseParser();
		req.setRequestList(requestList);
		CoinQueryResult result = null;
		try {
			MyHttpClient.request(req, resp);
			result = new CoinQueryResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	private class CoinQueryRequestPackage extends BaseRequest {

	}

	private class CoinQueryResponseParser extends
			BaseResponse<CoinQueryResult> {

		@Override
		protected void parseResponse(CoinQueryResult outRespObj,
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
					// message is required on every entry scanned, so an earlier entry without it
					// throws and ends parsing before 104 is reached.
					msg = jsonObj.getString("message");

					if (cmd == 104) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONObject data = jsonObj.getJSONObject("data");
						// The parser writes the private field directly, which Java allows between
						// classes nested in the same outer class. A missing coin key throws before
						// setSuccess(true), so success stays unset.
						outRespObj.coins = data.getInt("coin");
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public class CoinQueryResult extends PayResult {
		/**
		 * Stays 0 unless a 104 entry with code 1 and a coin value was parsed.
		 */
		private int coins;

		public int getCoins() {
			return coins;
		}
	}
}
