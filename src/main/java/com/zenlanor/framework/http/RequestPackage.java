package com.zenlanor.framework.http;

import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * 一次http请求的内容
 */
public interface RequestPackage {

    /**
     * get方式时拼接在url后面的参数
     */
    String getGetRequestParams();

    /**
     * post方式时的请求体
     */
    HttpEntity getPostRequestEntity();

    /**
     * 请求头，可为null
     */
    Hashtable<String, String> getRequestHeaders();

    Hashtable<String, Object> getSettings();

    /**
     * 请求方式：1 get，2 post
     */
    int getRequestType();

    String getUrl();
}
