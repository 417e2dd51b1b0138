package com.zenvoza.usdk.base;

/**
 * 响应处理器的基类：保存服务器返回的内容，解析到结果对象中
 */
public abstract class BaseResponseHandler<T extends BaseResponse> {

    private String response;

    public void setResponse(String response) {
        this.response = response;
    }

    public void handleResponse(T outRespObj) {
        parseResponse(outRespObj, response);
    }

    protected abstract void parseResponse(T outRespObj, String respJsonStr);
}
