package com.zenlanor.sdk.base;

import android.app.Activity;

import com.zenlanor.framework.base.BaseDialog;

/**
 * SDK界面使用的Dialog基类，保存所属的Activity
 */
public class SdkBaseDialog extends BaseDialog {

    protected Activity activity;

    public SdkBaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }
}
