package com.zenlanor.framework.base;

import android.app.Activity;
import android.app.Dialog;

/**
 * 依附于Activity的Dialog基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
    }
}
