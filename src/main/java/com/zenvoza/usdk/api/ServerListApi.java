/*
 * Fetches the list of server addresses the SDK may switch between. requestServerList sends command
 * 502 to the base address. ServerListResponseHandler strips line breaks from the encrypted reply
 * and decrypts it. It then fills a ServerListResponse with the usedefault flag and three filtered
 * URL lists built by parseUrlList. Send or handling exceptions return null, while decryption or
 * JSON problems instead yield a response marked failed.
 */
package com.zenvoza.usdk.api;

import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.core.UrlDispatcher;
import com.zenvoza.usdk.device.CryptoUtil;
import com.zenvoza.usdk.device.LogUtil;
import com.zenvoza.usdk.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器域名列表API
 *
 */
public class ServerListApi {

    /**
     * 获取动态服务器列表
     */
    public ServerListResponse requestServerList() {

        ServerListResponse outRespObj = null;
        // 拼装data属性的值,通过属性的名称, 设置值
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("cmd", 502);
        dataArr.add(data);

        ServerListRequest req = new ServerListRequest();
        // 创建封装 响应对象的 ServerListResponseHandler
        ServerListResponseHandler respHandler = new ServerListResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            outRespObj = new ServerListResponse();
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            e.printStackTrace();
            outRespObj = null;
        }
        return outRespObj;
    }

    /**
     * 解析智能域名中的url字符串
     */
    private ArrayList<String> parseUrlList(JSONArray urlArr) throws Exception {
        // Returns null rather than an empty list when the array is missing or empty, so callers
        // must check for both null and empty; a non-empty array whose entries all fail the filter
        // gives an empty list.
        if (urlArr == null || urlArr.length() <= 0) {
            return null;
        }
        ArrayList<String> urlList = new ArrayList<String>();
        int size = urlArr.length();
        for (int i = 0; i < size; i++) {
            // getJSONObject throws if an item is not an object, which the caller's catch turns
            // into a failed response.
            JSONObject urlObj = urlArr.getJSONObject(i);
            String url = urlObj.optString("url");
            if (!TextUtils.isEmpty(url)
                    && (url.contains("http://") || url.contains("https://"))) {
                urlList.add(url);
            }
        }
        return urlList;
    }

    class ServerListRequest extends BaseRequest {
        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = UrlDispatcher.getBaseUrl();
            }

            return requestUrl;
        }

    }

    /**
     * 服务器列表API的返回结果<br>
     * 包含usedefault字段及baseurl、sdkurl、pushurl三组域名
     */
    public static class ServerListResponse extends BaseResponse {

        /**
         * 对应服务器列表的usedefault这一字段
         */
        private int useDefault;
        /**
         * Each list is null when the reply had no such array or it was empty, as parseUrlList
         * decides.
         */
        private ArrayList<String> baseUrls;
        private ArrayList<String> sdkUrls;
        private ArrayList<String> pushUrls;

        public int getUseDefault() {
            return useDefault;
        }

        public ArrayList<String> getBaseUrls() {
            return baseUrls;
        }

        public ArrayList<String> getSdkUrls() {
            return sdkUrls;
        }

        public ArrayList<String> getPushUrls() {
            return pushUrls;
        }
    }

    /**
     * 服务器列表API的响应处理器
     */
    class ServerListResponseHandler extends BaseResponseHandler<ServerListResponse> {

        @Override
        protected void parseResponse(ServerListResponse outRespObj, String respJsonStr) {
            try {
                // Line breaks are removed before decrypting. \r\n is replaced first so those
                // endings vanish whole, and the second replace clears bare \n; a lone \r is left
                // in place.
                respJsonStr = respJsonStr.replace("\r\n", "").replace("\n", "");
                // 返回内容是加密的，先解密
                respJsonStr = CryptoUtil.decrypt(respJsonStr, CryptoUtil.DEFAULT_KEY);

                // Logs the decrypted text, not the raw reply.
                LogUtil.logWithTag("netinterface", "--interface list:"
                        + respJsonStr);

                JSONArray reJsonArr = new JSONArray(respJsonStr);
                int size = reJsonArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject reJsonObj = reJsonArr.getJSONObject(i);

                    int cmd = reJsonObj.getInt("cmd");
                    int code = reJsonObj.getInt("code");
                    String msg = reJsonObj.getString("message");

                    if (cmd == 502) {
                        if (code != 1) { // 返回结果有错误直接赋值返回
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg(msg);

                            return;
                        }
                        // usedefault defaults to 0 when absent.
                        outRespObj.useDefault = reJsonObj.optInt("usedefault",
                                0);
                        // 获取sdkurl，pushurl，baseurl
                        JSONObject dataObj = reJsonObj.optJSONObject("data");
                        // optJSONObject returns null when data is absent, so this call then throws
                        // and the catch marks the response failed.
                        JSONArray baseUrlArr = dataObj.optJSONArray("baseurl");
                        JSONArray sdkUrlArr = dataObj.optJSONArray("sdkurl");
                        JSONArray pushUrlArr = dataObj.optJSONArray("pushurl");
                        outRespObj.baseUrls = parseUrlList(baseUrlArr);
                        outRespObj.sdkUrls = parseUrlList(sdkUrlArr);
                        outRespObj.pushUrls = parseUrlList(pushUrlArr);
                        outRespObj.setSuccess(true);
                        return;
                    }
                }// for-end
            } catch (Exception e) {
                e.printStackTrace();
                outRespObj.setSuccess(false);
            }

        }
    }

}
