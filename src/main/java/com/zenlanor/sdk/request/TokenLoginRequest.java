/*
 * Logs in with a token: one command 107 entry carries the username, encoded password, a unix time
 * string and the token. A successful 107 reply may supply a userid, which the parser stores in
 * TokenLoginResult.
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

public class TokenLoginRequest {

	public TokenLoginResult execute(String userName, String password,String unixTime,String token) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 107);
		cmdObject.put("username", userName);
		cmdObject.put("password", PasswordEncoder.encode(password));
		// unixTime and token go out as the strings given; a null in any field makes Hashtable.put
		// throw before the try.
		cmdObject.put("unixtime", unixTime);
		cmdObject.put("token", token);
		
		requestList.add(cmdObject);

		TokenLoginRequestPackage req = new TokenLoginRequestPackage();
		ResponsePackage resp = new TokenLoginResponseParser();
		req.setRequestList(requestList);
		TokenLoginResult result = null;
		try {
			MyHttpClient.request(req, resp);

			result = new TokenLoginResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	class TokenLoginRequestPackage extends BaseRequest {

	}

	class TokenLoginResponseParser extends BaseResponse<TokenLoginResult> {

		@Override
		protected void parseResponse(TokenLoginResult outRespObj, String respJsonStr) {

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
					// Entries with a code other than 1 only record their message and scanning goes
					// on, so the last failing message wins. Success is set only by a 107 entry
					// with code 1.
					if (code == 1) {
						if(cmd ==107){
							JSONObject data = jsonObj.getJSONObject("data");
							// isNull is true for both a missing key and JSON null, so userId stays
							// null in either case while success is still set. A missing data
							// object throws and leaves success unset.
							if(!data.isNull("userid")){
								outRespObj.userId = data.getString("userid");
							}
							outRespObj.setSuccess(true);
							return;
						}
					} else {
						outRespObj.setMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static class TokenLoginResult extends PayResult {
		private String userId;
		public String getUserId(){
			return userId;
		}
	}

}
