package com.zenlanor.sdk.base;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * SDK列表适配器基类
 */
public abstract class SdkAdapterBase extends BaseAdapter {

    protected Context context;

    public SdkAdapterBase(Context context) {
        this.context = context;
    }
}
