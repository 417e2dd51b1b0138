package com.zenlanor.framework.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * 带前后台消息处理和广播接收的Fragment基类
 */
public class BaseWorkerFragment extends Fragment {

    private BaseWorker worker;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = new BaseWorker(getActivity()) {
            @Override
            public void handleUiMessage(Message msg) {
                BaseWorkerFragment.this.handleUiMessage(msg);
            }

            @Override
            public void handleBackgroundMessage(Message msg) {
                BaseWorkerFragment.this.handleBackgroundMessage(msg);
            }
        };

        ArrayList<String> actions = new ArrayList<String>();
        setupActions(actions);
        if (!actions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(context, intent);
                }
            };
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        worker.quit();
    }

    /**
     * 添加要接收的广播action，在onCreate中调用一次
     */
    public void setupActions(ArrayList<String> actions) {
    }

    /**
     * 处理setupActions中登记的广播（主线程）
     */
    public void handleBroadcast(Context context, Intent intent) {
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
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
}
