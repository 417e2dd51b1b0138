package com.zenlanor.sdk.base;

import android.os.Bundle;

import com.zenlanor.framework.base.BaseWorkerFragmentActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ToastUtils;

/**
 * SDK所有界面Activity的基类，记录当前打开的SDK界面数
 */
public class BaseSDKWorkerFragmentActivity extends BaseWorkerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCore.incrementActiveCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkCore.decrementActiveCount();
    }

    public void showToast(int resId) {
        ToastUtils.show(getString(resId));
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }
}
