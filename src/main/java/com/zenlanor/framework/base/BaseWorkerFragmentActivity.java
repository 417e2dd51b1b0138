package com.zenlanor.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zenlanor.framework.v4.FragmentManager;

/**
 * 带前后台消息处理的Activity基类，可承载Fragment
 */
public class BaseWorkerFragmentActivity extends Activity {

    private BaseWorker worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = new BaseWorker(this) {
            @Override
            public void handleUiMessage(Message msg) {
                BaseWorkerFragmentActivity.this.handleUiMessage(msg);
            }

            @Override
            public void handleBackgroundMessage(Message msg) {
                BaseWorkerFragmentActivity.this.handleBackgroundMessage(msg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        worker.quit();
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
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

    public Message obtainBackgroundMessage() {
        return worker.obtainBackgroundMessage();
    }

    public void sendUiMessage(Message msg) {
        worker.sendUiMessage(msg);
    }

    public void sendBackgroundMessage(Message msg) {
        worker.sendBackgroundMessage(msg);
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

    public void removeUiMessages(int what) {
        worker.removeUiMessages(what);
    }
}
