package com.zenlanor.framework.http;

/**
 * 一次http请求的响应
 */
public interface ResponsePackage {

    /**
     * 把响应内容解析到outObj中
     */
    void getResponseData(Object outObj);

    /**
     * 请求成功时的响应内容
     */
    void setContext(byte[] data);

    /**
     * 请求失败
     */
    void onError(RequestPackage requestPackage, String errorMsg);
}
