/*
 * Logs in by phone number and SMS code and, in the same round trip, fetches pay modes and
 * configuration. execute batches three entries: command 118 with phone, encoded password, SMS
 * code, name and ID card; command 203 with an empty username and the appid; and command 501. The
 * parser matches reply entries by cmd and fills one PhoneLoginResult with the user, pay modes and
 * configuration. It reports success only when a User came back.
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

public class PhoneLoginRequest {

	public PhoneLoginResult execute(String phone,String password,String smscode,String name,String idcard,long appid) {

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 118);
		cmdObject.put("phone", phone);
		cmdObject.put("password", PasswordEncoder.encode(password));
		cmdObject.put("smscode", smscode);
		// Hashtable rejects null values, so a missing name or idcard is sent as an empty string
		// instead of throwing; phone and smscode get no such guard.
		cmdObject.put("name", name==null?"":name);
		cmdObject.put("idcard", idcard==null?"":idcard);
		requestList.add(cmdObject);

		cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 203);
		// The 203 entry goes out with an empty username, unlike the password-change batch, which
		// sends the account's name.
		cmdObject.put("username", "");
		cmdObject.put("appid", appid);
		requestList.add(cmdObject);

		cmdObject = new Hashtable<String, Object>();
		cmdObject.put("cmd", 501);
		requestList.add(cmdObject);

		PhoneLoginRequestPackage req = new PhoneLoginRequestPackage();
		ResponsePackage resp = new PhoneLoginResponseParser();
		req.setRequestList(requestList);
		PhoneLoginResult result = null;
		try {
			MyHttpClient.request(req, resp);

			result = new PhoneLoginResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	class PhoneLoginRequestPackage extends BaseRequest {

	}

	class PhoneLoginResponseParser extends BaseResponse<PhoneLoginResult> {

		@Override
		protected void parseResponse(PhoneLoginResult outRespObj, String respJsonStr) {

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
					if (cmd == 118) {
						// Any entry whose code is not 1 sets failure and returns, skipping every
						// later entry, including the config entry after a failed 203.
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONObject data = jsonObj.getJSONObject("data");
						User user = User.parseNetJson(data.toString());
						// Set even when parseNetJson returns null, which then makes the final
						// success false.
						outRespObj.setUser(user);
					} else if (cmd == 203) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONArray payModeArray = jsonObj.getJSONArray("data");
						PaySettings info;
						JSONObject obj;
						for (int j = 0; j < payModeArray.length(); j++) {
							obj = payModeArray.getJSONObject(j);
							info = SdkUtils.parsePayMode(obj);
							outRespObj.addPayMode(info);
						}
						// applyPayStates gets the whole 203 entry rather than its data array.
						SdkUtils.applyPayStates(jsonObj);
					} else if (cmd == 501) {
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						}
						JSONObject configObj = jsonObj.getJSONObject("data");
						SdkUtils.parseConfigInto(configObj, outRespObj);
					}
				}
				// Reached only when no entry failed. Success then depends on the 118 entry alone,
				// so pay modes and config may be filled while success is false.
				outRespObj.setSuccess(outRespObj.getUser() != null);

			} catch (Exception e) {
				// A parse error is printed and leaves outRespObj with whatever was set before it.
				e.printStackTrace();
			}

		}
	}

	public static class PhoneLoginResult extends ConfigInfo {

		private User user;
		private ArrayList<PaySettings> payModes = new ArrayList<PaySettings>();

		void addPayMode(PaySettings info) {
			// Skips null modes and ones equal to a mode already held, keeping first-seen order.
			if (info != null && !payModes.contains(info)) {
				payModes.add(info);
			}
		}

		/**
		 * 获取支持的支付方式
		 */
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
