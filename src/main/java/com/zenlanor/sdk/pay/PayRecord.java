/*
 * Payment record holding a user name, pay type, order id, certificate and an upload count that
 * incrementUploadNums raises by one. toJson and fromJson use the same five keys.
 */
package com.zenlanor.sdk.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecord {
	//记录当前用户名、payType、订单号、凭证和上传次数
	private String userName;
	private int payType;
	private String orderId;
	private String paypalCertificate;
	private int uploadNums;
	
	public PayRecord() {
		super();
	}

	public PayRecord(String userName, int payType, String orderId,
			String paypalCertificate, int uploadNums) {
		super();
		this.userName = userName;
		this.payType = payType;
		this.orderId = orderId;
		this.paypalCertificate = paypalCertificate;
		this.uploadNums = uploadNums;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPaypalCertificate() {
		return paypalCertificate;
	}

	public void setPaypalCertificate(String paypalCertificate) {
		this.paypalCertificate = paypalCertificate;
	}

	public int getUploadNums() {
		return uploadNums;
	}

	public void setUploadNums(int uploadNums) {
		this.uploadNums = uploadNums;
	}

	public void incrementUploadNums(){
		this.uploadNums++;
	}
	
	/**
	 * Returns false for null or empty text or on any JSON error. Fields are set in order, so a
	 * missing key stops it partway. For example, without "orderId", userName, payType and the
	 * certificate are already replaced while orderId and uploadNums keep their old values.
	 */
	public boolean fromJson(String json){
		boolean flag=false;
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				this.setUserName(jsonObject.getString("userName"));
				this.setPayType(jsonObject.getInt("payType"));
				this.setPaypalCertificate(jsonObject.getString("paypalCertificate"));
				this.setOrderId(jsonObject.getString("orderId"));
				this.setUploadNums(jsonObject.getInt("uploadNums"));
				flag=true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return flag;	
	}
	
	public JSONObject toJson(){
		JSONObject jsonObject =null;
		try {
			jsonObject = new JSONObject();
			// org.json drops a key whose value is null, so a null string field is left out and
			// fromJson on this output then fails at getString.
			jsonObject.put("userName", this.getUserName());
			jsonObject.put("payType", this.getPayType());
			jsonObject.put("paypalCertificate", this.getPaypalCertificate());
			jsonObject.put("orderId", this.getOrderId());
			jsonObject.put("uploadNums", this.getUploadNums());
		} catch (JSONException e) {
			e.printStackTrace();
			// A null return means serialization failed, and callers must check for it.
			jsonObject = null;
		}
		return jsonObject;
	}
}
