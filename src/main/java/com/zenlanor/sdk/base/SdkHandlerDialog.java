package com.zenlanor.sdk.base;

import android.app.Activity;
import android.os.Message;

import com.zenlanor.framework.base.BaseWorker;

/**
 * 带前后台消息处理的Dialog基类，关闭时结束工作线程
 */
public class SdkHandlerDialog extends SdkBaseDialog {

    private BaseWorker worker;

    public SdkHandlerDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        worker = new BaseWorker(activity) {
            @Override
            public void handleUiMessage(Message msg) {
                SdkHandlerDialog.this.handleUiMessage(msg);
            }

            @Override
            public void handleBackgroundMessage(Message msg) {
                SdkHandlerDialog.this.handleBackgroundMessage(msg);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        worker.quit();
    }

    /**
     * 处理UI消息（主线程）
     */
    public void handleUiMessage(Message msg) {
    }

    /**
     * 处理后台消息（工作线程）
     */
    public void handleBackgroundMessage(Message msg) {
    }

    public Message obtainUiMessage() {
        return worker.obtainUiMessage();
    }

    public void sendEmptyUiMessage(int what) {
        worker.sendEmptyUiMessage(what);
    }

    public void sendEmptyBackgroundMessage(int what) {
        worker.sendEmptyBackgroundMessage(what);
    }

    public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
        worker.sendEmptyUiMessageDelayed(what, delayMillis);
    }

    public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
        worker.sendEmptyBackgroundMessageDelayed(what, delayMillis);
    }
}
