/*
 * Base for stats reports. send() checks the network and canSend, lets the subclass append its
 * command maps through fillParams, then passes itself to MyHttpClient as both request and
 * response. The request body comes from the static builders. They combine device, app and SDK
 * fields with a jsonparam array of the command maps and a sign value computed over app key, app
 * id, channel id and that JSON. Replies reach setContext, which routes them to handleResult or
 * onFailure. Both only log by default, as every failure does, so subclasses override them to
 * react.
 */
package com.zenlanor.sdk.callback;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.framework.http.MyHttpClient;
import com.zenlanor.framework.http.RequestPackage;
import com.zenlanor.framework.http.ResponsePackage;
import com.zenlanor.framework.utils.UrlEncodeUtil;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.core.SdkUrlProvider;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StatsRequest implements RequestPackage, ResponsePackage {

	/**
	 * Command maps serialized into jsonparam. fillParams adds to this list on every send and
	 * nothing clears it, so a second send on the same instance also carries the earlier entries.
	 */
	private ArrayList<HashMap<String, Object>> cmdParamsList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Set lazily by getUrl. While it is null or empty the provider is asked again, so an empty URL
	 * is retried on the next call.
	 */
	private String cachedUrl;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenlanor.framework.http.RequestPackage#getGetRequestParams()
	 */
	@Override
	public String getGetRequestParams() {
		return buildGetRequestParams(cmdParamsList);
	}

	/**
	 * 公共参数、jsonparam和sign(get方式)，BaseRequest也用它
	 */
	public static String buildGetRequestParams(ArrayList<? extends Map<String, Object>> cmdParamsList) {

		// Device and app values come from SdkCore's application context.
		Context context = SdkCore.getAppContext();

		StringBuilder getParams = new StringBuilder();
		// imei

		getParams.append("imei=" + UrlEncodeUtil.encode(SdkUtils.getDeviceSn(context)));
		// imei3
		getParams.append("&imei3=" + UrlEncodeUtil.encode(SdkUtils.getDeviceCode(context)));
		// model
		getParams.append("&model=" + UrlEncodeUtil.encode(SdkUtils.getModel()));

		// nettype
		getParams.append("&nettype=" + SdkUtils.getNetworkTypeCode(context));
		// appid
		getParams.append("&appid=" + SdkCore.getAppId());
		// platform
		getParams.append("&platform=1");
		// sdktype
		getParams.append("&sdktype=" + SdkCore.getSdkType());
		// sdkVersionCode
		getParams.append("&sdkversioncode=" + SdkCore.getSdkVersionCode());
		// sdkVersionName
		getParams.append("&sdkversionname=" + SdkCore.getSdkVersionName());

		// appVersionCode
		getParams.append("&appversioncode=" + SdkUtils.getVersionCode(context));
		// appVersionName
		getParams.append("&appversionname=" + UrlEncodeUtil.encode(SdkUtils.getVersionName(context)));

		// channelid
		getParams.append("&channelid=" + SdkCore.getChannelId());
		// region
		getParams.append("&region=" + SdkCore.getRegion());
		// brand
		getParams.append("&sdkbrand=" + SdkCore.getBrand());

		// json
		String jsonStr = "";
		// A null list leaves jsonStr as "", and an empty list gives "[]". jsonStr is assigned only
		// after the whole loop, so if any put throws it stays "" and the sign below covers "" as
		// well.
		if (cmdParamsList != null && cmdParamsList.size() >= 0) {
			int size = cmdParamsList.size();
			try {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < size; i++) {
					Map<String, Object> cmdParams = cmdParamsList.get(i);
					JSONObject jsonObj = new JSONObject();
					// Key order follows the map's iteration order and is not fixed here. The sign
					// is computed over this exact serialized string, so jsonparam and sign always
					// match each other.
					Set<String> keys = cmdParams.keySet();
					for (String key : keys) {
						Object value = cmdParams.get(key);
						jsonObj.put(key, value);
					}
					jsonArray.put(jsonObj);
				}
				jsonStr = jsonArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// jsonparam
		getParams.append("&jsonparam=" + UrlEncodeUtil.encode(jsonStr));

		// sign
		String signStr = SignUtils.sign(SdkCore.getAppKey() + SdkCore.getAppId() + SdkCore.getChannelId() + jsonStr);
		
		// The signed input is the plain concatenation appKey + appId + channelId + unencoded
		// jsonStr, with no separators. The resulting signStr is appended without URL encoding,
		// unlike jsonparam.
		getParams.append("&sign=" + signStr);

		String requestParams = getParams.toString();

		// The logged query includes the sign and the device identifiers.
		LogUtil.d("cystatic", requestParams);

		return requestParams;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenlanor.framework.http.RequestPackage#getPostRequestEntity()
	 */
	@Override
	public HttpEntity getPostRequestEntity() {
		return buildPostRequestEntity(cmdParamsList);
	}

	/**
	 * 公共参数、jsonparam和sign(post方式)，BaseRequest也用它
	 */
	public static HttpEntity buildPostRequestEntity(ArrayList<? extends Map<String, Object>> cmdParamsList) {
		Context context = SdkCore.getAppContext();

		// Holds the same fields as the GET form except region and sdkbrand. Values stay raw
		// because UrlEncodedFormEntity encodes them as UTF-8.
		ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();

		paramsList.add(new BasicNameValuePair("imei", SdkUtils.getDeviceSn(context)));
		paramsList.add(new BasicNameValuePair("imei3", SdkUtils.getDeviceCode(context)));
		paramsList.add(new BasicNameValuePair("model", SdkUtils.getModel()));
		paramsList.add(new BasicNameValuePair("nettype", String.valueOf(SdkUtils.getNetworkTypeCode(context))));
		paramsList.add(new BasicNameValuePair("appid", String.valueOf(SdkCore.getAppId())));
		paramsList.add(new BasicNameValuePair("platform", "1"));
		paramsList.add(new BasicNameValuePair("sdktype", String.valueOf(SdkCore.getSdkType())));
		paramsList.add(new BasicNameValuePair("sdkversioncode", String.valueOf(SdkCore.getSdkVersionCode())));
		paramsList.add(new BasicNameValuePair("sdkversionname", SdkCore.getSdkVersionName()));
		paramsList.add(new BasicNameValuePair("appversioncode", String.valueOf(SdkUtils.getVersionCode(context))));
		paramsList.add(new BasicNameValuePair("appversionname", SdkUtils.getVersionName(context)));
		paramsList.add(new BasicNameValuePair("channelid", String.valueOf(SdkCore.getChannelId())));

		// json
		String jsonStr = "";
		if (cmdParamsList != null && cmdParamsList.size() >= 0) {
			int size = cmdParamsList.size();
			try {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < size; i++) {
					Map<String, Object> cmdParams = cmdParamsList.get(i);
					JSONObject jsonObj = new JSONObject();
					Set<String> keys = cmdParams.keySet();
					for (String key : keys) {
						Object value = cmdParams.get(key);
						jsonObj.put(key, value);
					}
					jsonArray.put(jsonObj);
				}
				jsonStr = jsonArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// jsonparam and sign follow the same rules as in the GET builder, so both transports sign
		// identical strings.
		paramsList.add(new BasicNameValuePair("jsonparam", jsonStr));

		// sign
		String signStr = SignUtils.sign(SdkCore.getAppKey() + SdkCore.getAppId() + SdkCore.getChannelId() + jsonStr);
		paramsList.add(new BasicNameValuePair("sign", signStr));

		// If building the entity throws, the exception is swallowed and the caller receives null.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramsList, "utf-8");

		} catch (Exception e) {
		}

		return entity;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public String getUrl() {
		if (TextUtils.isEmpty(cachedUrl)) {
			cachedUrl = SdkUrlProvider.getSdkUrl();
		}
		return cachedUrl;
	}

	/**
	 * Steps run in this order: network, canSend, fillParams, URL, request. Each early exit reports
	 * through onFailure with a fixed message. fillParams runs only after the first two checks
	 * pass, so a rejected send leaves cmdParamsList unchanged.
	 */
	public void send() {

		Context context = SdkCore.getAppContext();

		if (!NetworkUtils.isNetworkAvailable(context)) {
			onFailure("network error");
			return;
		}

		if (!canSend()) {
			onFailure("can't send");
			return;
		}

		// populate params
		fillParams(cmdParamsList);

		// send request
		try {
			if (TextUtils.isEmpty(getUrl())) {
				onFailure("url illegal");
			} else {
				// This object is passed both as the request description and as the response
				// handler. Any exception thrown during the request is reported as "server error".
				MyHttpClient.request(this, this);
				LogUtil.d("cystatic", this.toString());

			}
		} catch (Exception e) {
			onFailure("server error");
		}
	}

	@Override
	public void getResponseData(Object t) {

	}

	/**
	 * Only a null body counts as a server error. Any non-null array, even an empty one, goes to
	 * handleResult.
	 */
	@Override
	public void setContext(byte[] data) {
		if (data != null) {
			handleResult(data);
		} else {
			onFailure("server error");
		}

	}

	/**
	 * By default this only logs the body, decoded with the platform charset.
	 */
	public void handleResult(byte[] data) {
		LogUtil.d("cystatic", "doWithResult->" + new String(data));
	}

	/**
	 * Collects every failure from send and setContext. By default it only logs.
	 */
	public void onFailure(String msg) {
		LogUtil.d("cystatic", "onFaile->" + msg);
	}

	@Override
	public void onError(RequestPackage requestPackage, String errorMsg) {

	}

	/**
	 * Called once per send, after the network and canSend checks and before the URL check.
	 * Implementations append their command maps to paramsList.
	 */
	public abstract void fillParams(ArrayList<HashMap<String, Object>> paramsList);

	/**
	 * Hook that can stop a send. By default it always allows it.
	 */
	public boolean canSend() {
		return true;
	}

}
