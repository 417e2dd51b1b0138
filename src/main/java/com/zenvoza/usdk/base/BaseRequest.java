package com.zenvoza.usdk.base;

import android.text.TextUtils;

import com.zenvoza.usdk.core.UrlDispatcher;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 请求的基类，data属性是一组cmd对象；未指定地址时发往sdk地址
 */
public class BaseRequest {

    protected String requestUrl;

    private ArrayList<Hashtable<String, Object>> data = new ArrayList<Hashtable<String, Object>>();

    public String getUrl() {
        if (TextUtils.isEmpty(requestUrl)) {
            requestUrl = UrlDispatcher.getSdkUrl();
        }
        return requestUrl;
    }

    public void setData(ArrayList<Hashtable<String, Object>> data) {
        this.data = data;
    }

    public ArrayList<Hashtable<String, Object>> getData() {
        return data;
    }
}
