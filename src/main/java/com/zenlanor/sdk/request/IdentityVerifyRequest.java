/*
 * Submits a name and ID card number for an account with one command 116 entry, sent along with the
 * username and encoded password. The parser turns a successful 116 reply into forceOffline and
 * offlineTips on an IdentityVerifyResult, taken from the data keys state and tip.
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

public class IdentityVerifyRequest {

	public IdentityVerifyResult execute(String userName, String password, String name, String idCard) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 116);
		cmdObject.put("username", userName);
		cmdObject.put("password", PasswordEncoder.encode(password));
		cmdObject.put("name", name);
		// name and idcard are put as given; a null in any of these makes Hashtable.put throw
		// before the try, so the exception escapes execute.
		cmdObject.put("idcard", idCard);
		requestList.add(cmdObject);

		IdentityVerifyRequestPackage req = new IdentityVerifyRequestPackage();
		ResponsePackage resp = new IdentityVerifyResponseParser();
		req.setRequestList(requestList);
		IdentityVerifyResult result = null;
		try {
			MyHttpClient.request(req, resp);

			result = new IdentityVerifyResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	class IdentityVerifyRequestPackage extends BaseRequest {

	}

	class IdentityVerifyResponseParser extends BaseResponse<IdentityVerifyResult> {

		@Override
		protected void parseResponse(IdentityVerifyResult outRespObj, String respJsonStr) {

			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				JSONObject jsonObj;
				 int cmd;
				int code;
				String msg;
				// found records whether a successful 116 entry was seen; it alone decides success
				// once the loop ends.
				boolean found = false;
				for (int i = 0; i < size; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					cmd = jsonObj.getInt("cmd");
					code = jsonObj.getInt("code");
					msg = jsonObj.getString("message");
					if (cmd == 116) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						found = true;
						// The inner try keeps a missing or malformed data object from losing
						// found: success stays true and the offline fields keep their defaults.
						try {
							JSONObject data = jsonObj.getJSONObject("data");
							// optInt gives 0 when state is absent, so data {"tip":"x"} gives
							// forceOffline 0 and offlineTips x; a second 116 entry would overwrite
							// both.
							outRespObj.setForceOffline(data.optInt("state"));
							outRespObj.setOfflineTips(data.optString("tip"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reached only if no 116 entry failed; with no 116 entry at all, success is false.
				outRespObj.setSuccess(found);
			} catch (Exception e) {
			}

		}
	}

	public static class IdentityVerifyResult extends ConfigInfo {
		private int forceOffline;
		private String offlineTips;

		public int getForceOffline() {
			return forceOffline;
		}

		public void setForceOffline(int forceOffline) {
			this.forceOffline = forceOffline;
		}

		public String getOfflineTips() {
			return offlineTips;
		}

		public void setOfflineTips(String offlineTips) {
			this.offlineTips = offlineTips;
		}
	}
}
