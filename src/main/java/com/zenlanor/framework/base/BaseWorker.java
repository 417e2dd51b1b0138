package com.zenlanor.framework.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 前后台消息处理：UI消息在主线程处理，后台消息在独立的工作线程处理。
 * 界面基类（Activity、Fragment、Dialog）持有一个实例并把两个回调转给自己。
 */
public class BaseWorker {

    /** 主线程的Handler */
    private Handler uiHandler;
    /** 工作线程 */
    private HandlerThread workerThread;
    /** 工作线程的Handler */
    private Handler backgroundHandler;

    public BaseWorker(Context context) {
        uiHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
        workerThread = new HandlerThread("BaseWorker " + getClass().getName());
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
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
        return uiHandler.obtainMessage();
    }

    public Message obtainBackgroundMessage() {
        return backgroundHandler.obtainMessage();
    }

    public void sendUiMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    public void sendBackgroundMessage(Message msg) {
        backgroundHandler.sendMessage(msg);
    }

    public void sendEmptyUiMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public void sendEmptyBackgroundMessage(int what) {
        backgroundHandler.sendEmptyMessage(what);
    }

    public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
        uiHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
        backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeUiMessages(int what) {
        uiHandler.removeMessages(what);
    }

    /**
     * 丢弃未处理的消息并结束工作线程，界面销毁时调用
     */
    public void quit() {
        uiHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }
}
