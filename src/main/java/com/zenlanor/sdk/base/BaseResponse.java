package com.zenlanor.sdk.base;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.framework.http.RequestPackage;
import com.zenlanor.framework.http.ResponsePackage;

import java.io.UnsupportedEncodingException;

/**
 * SDK接口响应包：保存响应内容，getResponseData时交给子类解析到结果对象中。
 * 请求失败(没有响应内容)时不解析，结果对象保持未成功状态。
 */
public abstract class BaseResponse<T> implements ResponsePackage {

    private byte[] data;

    /**
     * 解析响应json到结果对象
     */
    protected abstract void parseResponse(T outRespObj, String respJsonStr);

    @SuppressWarnings("unchecked")
    @Override
    public void getResponseData(Object outObj) {
        if (data != null && outObj != null) {
            String respJsonStr;
            try {
                respJsonStr = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                respJsonStr = new String(data);
            }
            LogUtil.d("cysdk", respJsonStr);
            parseResponse((T) outObj, respJsonStr);
        }
    }

    @Override
    public void setContext(byte[] data) {
        this.data = data;
    }

    @Override
    public void onError(RequestPackage requestPackage, String errorMsg) {
        LogUtil.d("cysdk", "request error: " + errorMsg);
    }
}
