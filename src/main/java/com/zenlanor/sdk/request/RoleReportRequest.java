/*
 * Reports a role's user, role, server and level fields with one command 602 entry and tells
 * whether the server accepted them. No data is read from the reply; the code of the 602 entry
 * alone sets success.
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

public class RoleReportRequest {

	public RoleReportResult execute(String userid, String username,String role, String roleName,String serverid, String serverName,String rolelevel) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 602);
		// Each argument is replaced with an empty string when null, because Hashtable.put throws
		// NullPointerException on null values; callers can therefore pass partial details.
		cmdObject.put("userid", userid==null?"":userid);
		cmdObject.put("username", username==null?"":username);
		cmdObject.put("role", role==null?"":role);
		cmdObject.put("rolename", roleName==null?"":roleName);
		cmdObject.put("serverid", serverid==null?"":serverid);
		cmdObject.put("servername", serverName==null?"":serverName);
		// rolelevel is sent as a string, not a number.
		cmdObject.put("rolelevel", rolelevel==null?"":rolelevel);
		
		requestList.add(cmdObject);

		RoleReportRequestPackage req = new RoleReportRequestPackage();
		ResponsePackage resp = new RoleReportResponseParser();
		req.setRequestList(requestList);
		RoleReportResult result = null;
		try {
			MyHttpClient.request(req, resp);

			result = new RoleReportResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	class RoleReportRequestPackage extends BaseRequest {

	}

	class RoleReportResponseParser extends BaseResponse<RoleReportResult> {

		@Override
		protected void parseResponse(RoleReportResult outRespObj, String respJsonStr) {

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
					// Only the first 602 entry counts: code 1 sets success and returns, and any
					// other code sets failure with its message.
					if (cmd == 602) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e) {
				// A malformed reply is printed and leaves success unset.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Declares no fields of its own; success and message are inherited.
	 */
	public static class RoleReportResult extends PayResult {
	}

}
