package com.zenlanor.sdk.base;

import android.text.TextUtils;

import com.zenlanor.framework.http.RequestPackage;
import com.zenlanor.sdk.callback.StatsRequest;
import com.zenlanor.sdk.core.SdkUrlProvider;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * SDK接口请求包：公共参数、jsonparam(每个cmd一项)和sign，与统计请求(StatsRequest)相同。
 * 请求地址在创建请求时取自SdkUrlProvider.getSdkUrl()。
 */
public abstract class BaseRequest implements RequestPackage {

    protected String url;

    private ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();

    public BaseRequest() {
        url = SdkUrlProvider.getSdkUrl();
    }

    /**
     * 设置要发送的cmd列表
     */
    public void setRequestList(ArrayList<Hashtable<String, Object>> requestList) {
        this.requestList = requestList;
    }

    @Override
    public String getGetRequestParams() {
        return StatsRequest.buildGetRequestParams(requestList);
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return StatsRequest.buildPostRequestEntity(requestList);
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
        if (TextUtils.isEmpty(url)) {
            url = SdkUrlProvider.getSdkUrl();
        }
        return url;
    }
}
