/*
 * Binds a phone number and QQ to an account with one command-802 packet that carries the encoded
 * password. The reply says only whether the server accepted the binding. bindContact builds the
 * packet and runs it through MyHttpClient with a ContactBindParser. It returns the filled
 * ContactBindResult, or null if the request or the extraction throws.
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

/**
 * 绑定QQ和手机的请求。
 *
 */
public class ContactBind {

	/**
	 * phone and qq are stored without null checks. A null value makes Hashtable throw
	 * NullPointerException before the try block, so a blank field has to be passed as an empty
	 * string.
	 */
	public ContactBindResult bindContact(
			String username, 
			String password, 
			String phone, 
			String qq) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();

		Hashtable<String, Object> request = new Hashtable<String, Object>();
		request.put("cmd", 802);
		request.put("username", username);
		request.put("password", PasswordEncoder.encode(password));
		request.put("phone", phone);
		request.put("qq", qq);
		requestList.add(request);
		
		// 2. 实例化请求对象
		ContactBindRequest req = new ContactBindRequest();
		// 3. 实例化解析对象
		ResponsePackage resp = new ContactBindParser();
		// 4. 封装参数给请求
		req.setRequestList(requestList);
		// 5. 执行请求数据
		ContactBindResult result;
		try {
			MyHttpClient.request(req, resp);
			// 6. 获取结果
			result = new ContactBindResult();
			resp.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}
		// 7. 返回结果
		return result;
	}
	
	private class ContactBindRequest extends BaseRequest {

	}

	private class ContactBindParser
	extends BaseResponse<ContactBindResult> {

		@Override
		protected void parseResponse(
				ContactBindResult outRespObj,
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
					// A code of 1 is the only success. Any other code copies the server message,
					// and a reply with no 802 entry leaves the result as constructed.
					if (cmd == 802) {// 仅仅只解析当前接口的数据
						if (code != 1) {
							outRespObj.setSuccess(false);
							outRespObj.setMessage(msg);
							return;
						} else {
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

	public static class ContactBindResult extends PayResult {

	}
}
