/*
 * Sends a caller-built command map to a token service and returns the raw reply text. The url
 * field is shared with the inner TokenRequest. requestToken clears it so that getUrl picks an
 * address by tokenTask, while requestTokenWithUrl sets it so that address is used. setTokenTask
 * therefore has to be called before requestToken to change which address is chosen.
 */
package com.zenvoza.usdk.api;

import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.core.UrlDispatcher;
import com.zenvoza.usdk.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 获取token相关服务的API
 * 该api可多传一个url的参数，用来独立访问token服务
 */
public class TokenApi {

    /**
     * Read and written by TokenRequest.getUrl, which stores the chosen address back here.
     */
    private String url;
    /**
     * When no url is set, true picks the backup base address and false picks the SDK address.
     */
    private boolean tokenTask;

    public void setTokenTask(boolean b) {
        this.tokenTask = b;
    }

    public TokenResponse requestToken(Hashtable<String, Object> data) {
        if (data == null) {
            return null;
        }
        TokenResponse outRespObj = null;
        // 不沿用requestTokenWithUrl指定的地址
        this.url = null;
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        dataArr.add(data);
        TokenRequest req = new TokenRequest();
        TokenResponseHandler respHandler = new TokenResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            outRespObj = new TokenResponse();
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            e.printStackTrace();
            outRespObj = null;
        }
        return outRespObj;
    }


    public TokenResponse requestTokenWithUrl(String url, Hashtable<String, Object> data) {

        // An empty string passes this check, but getUrl then treats it as unset and picks an
        // address by tokenTask.
        if (url == null || data == null) {
            return null;
        }
        TokenResponse outRespObj = null;
        this.url = url;
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        dataArr.add(data);

        TokenRequest req = new TokenRequest();
        TokenResponseHandler respHandler = new TokenResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            outRespObj = new TokenResponse();
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            e.printStackTrace();
            outRespObj = null;
        }
        return outRespObj;
    }

    public static class TokenResponse extends BaseResponse {
        private String responseJson;

        public String getResponseJson() {
            return responseJson;
        }

    }

    class TokenRequest extends BaseRequest {

        public TokenRequest() {
            super();
        }

        @Override
        public String getUrl() {
            // 未指定url时按任务类型选择地址，并记住所选地址
            if (TextUtils.isEmpty(url)) {
                String selectedUrl = null;
                if (tokenTask) {
                    selectedUrl = UrlDispatcher.getBackupBaseUrl();
                } else {
                    selectedUrl = UrlDispatcher.getSdkUrl();
                }

                requestUrl = selectedUrl;
                url = selectedUrl;
            } else {
                requestUrl = url;
            }
            // Returns the field, which equals requestUrl on both branches.
            return url;
        }

    }


    /**
     * token请求的响应处理器，直接保存返回的json字符串
     */

    class TokenResponseHandler extends BaseResponseHandler<TokenResponse> {
        @Override
        protected void parseResponse(TokenResponse outRespObj, String respJsonStr) {
            // Stores the body as given without checking cmd or code and reports success whenever
            // it runs; callers must read responseJson for the real outcome.
            outRespObj.responseJson = respJsonStr;
            outRespObj.setSuccess(true);

        }
    }


}
