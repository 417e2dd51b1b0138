/*
 * Uploads a local image as a user's avatar and returns the server's answer. upload builds one
 * parameter table holding the logged-in user's cached name, the encoded cached password, the file
 * as Base64 and its extension, then hands it to an AvatarUploadRequest. MyHttpClient.request sends
 * it and fills an AvatarUploadResponse. upload then has the response parse into an
 * AvatarUploadResult. The request class sends the encoded parameters as a form-encoded POST body
 * to the SDK URL.
 */
package com.zenlanor.sdk.request;

import android.text.TextUtils;

import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.base.BaseRequest;
import com.zenlanor.sdk.base.BaseResponse;
import com.zenlanor.sdk.core.SdkUrlProvider;
import com.zenlanor.sdk.pay.PayResult;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.SdkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像
 */
public class AvatarUploader {
	private File avatarFile;

	/**
	 * Unlike the other request helpers, this one does not catch anything, so network or read
	 * failures reach the caller. The file is read fully into memory as Base64 before anything is
	 * sent.
	 */
	public AvatarUploadResult upload(String userid, File file) throws Exception {
		avatarFile = file;
		
		ArrayList<Hashtable<String,Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 114);
		params.put("userid", userid);
		params.put("username", UserCache.getUserName());
		params.put("password", PasswordEncoder.encode(UserCache.getPassword()));
		
		String fileStream = SdkUtils.readFileAsBase64(file.getAbsolutePath());
		params.put("filestream", fileStream);
		// 没有扩展名时默认png
		String ext = "png";
		// For example "me.jpg" gives "jpg" and "a.b.gif" gives "gif", since only the text after
		// the last dot is kept. "photo" and "photo." both keep the "png" default.
		if(file.getName().contains(".") && !file.getName().endsWith(".")){
			ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
		}
		params.put("fileext", ext);
		
		requestList.add(params);
		
		AvatarUploadRequest requestPackage = new AvatarUploadRequest();
		ResponsePackage responsePackage = new AvatarUploadResponse();
		AvatarUploadResult responseObj = new AvatarUploadResult();
		
		requestPackage.setRequestList(requestList);
		
		// The request must finish before getResponseData. The response object is filled only after
		// MyHttpClient.request has run with it.
		MyHttpClient.request(requestPackage, responsePackage);
		
		responsePackage.getResponseData(responseObj);
		return responseObj;
	}
	
	/**
	 * 上传头像的请求包
	 */
	private class AvatarUploadRequest extends BaseRequest{
		String requestBody = "";
		
		/**
		 * 返回固定的头信息
		 */
		@Override
		public Hashtable<String, String> getRequestHeaders(){
			Hashtable<String, String> requestProperties = new Hashtable<String, String>();
			requestProperties.put("Content-Type", "application/x-www-form-urlencoded"); //请求体为表单编码
			return requestProperties;
		}
		
		/**
		 * post方式请求数据
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			// The body is the same encoded parameter string the base class builds for GET
			// requests. If encoding fails the entity is null.
			StringEntity post = null;
			try {
				post = new StringEntity(super.getGetRequestParams());
			} catch (UnsupportedEncodingException e) {
				post = null;
				e.printStackTrace();
			}
			return post;
		}
		
		/**
		 * 请求方式：post
		 * @see com.zenlanor.sdk.base.BaseRequest#getRequestType()
		 */
		@Override
		public int getRequestType() {
			return 2;
		}
		
		/**
		 * 返回请求地址
		 */
		@Override
		public String getUrl() {
			// The address is looked up only once. A url already set on the request is kept, and an
			// empty one is filled from SdkUrlProvider.getSdkUrl.
			if (TextUtils.isEmpty(url)) {
				url = SdkUrlProvider.getSdkUrl();
			}
			return url;
		}

		@Override
		public Hashtable<String, Object> getSettings() {
			// Captures the encoded parameters each time the settings are read, then returns the
			// base settings unchanged.
			requestBody = super.getGetRequestParams();
			return super.getSettings();
		}
	}
	
	
	/**
	 * 上传头像的响应包
	 */
	private class AvatarUploadResponse extends BaseResponse<AvatarUploadResult>{

		@Override
		protected void parseResponse(AvatarUploadResult responseObj, String jsonStr) {
			try {
				JSONArray respArray = new JSONArray(jsonStr);
				JSONObject jsonObj;
				
				int size = respArray.length();
				int cmd = 0;
				int code = 0;
				String msg = null;
				for (int i = 0; i < size; i++) {
					jsonObj = respArray.getJSONObject(i);
					
					cmd = jsonObj.optInt("cmd", 0);
					// A missing code reads as -1 rather than 0, so it never counts as the success
					// value 1.
					code = jsonObj.optInt("code", -1);
					msg = jsonObj.optString("message");
					
					responseObj.setCode(code);
					responseObj.setMessage(msg);
					
					if(114 == cmd){
						JSONObject jsonData = jsonObj.getJSONObject("data");
						
						if(null != jsonData){
							responseObj.setHeadUrl(jsonData.optString("headurl"));
							responseObj.setSuccess(1 == code);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 上传头像的结果
	 */
	public static class AvatarUploadResult extends PayResult {
		/**
		 * Raw server code, kept alongside the success flag so callers can tell failure reasons
		 * apart.
		 */
		private int code;
		private String headUrl;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public void setHeadUrl(String headurl) {
			this.headUrl = headurl;
		}
	}
}
