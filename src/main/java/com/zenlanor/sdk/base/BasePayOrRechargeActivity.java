package com.zenlanor.sdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 支付、充值界面的基类：接收setupActions登记的广播，收到“返回游戏”时关闭界面
 */
public class BasePayOrRechargeActivity extends BaseCommonTitleFragmentActivity {

    protected Activity activity;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        ArrayList<String> actions = new ArrayList<String>();
        setupActions(actions);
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
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 添加要接收的广播action，在onCreate中调用一次
     */
    public void setupActions(ArrayList<String> actions) {
        actions.add("com.zenlanor.sdk.action_back_to_game");
    }

    /**
     * 处理setupActions中登记的广播（主线程）
     */
    public void handleBroadcast(Context context, Intent intent) {
        if ("com.zenlanor.sdk.action_back_to_game".equals(intent.getAction())
                && isReturnToMainAfterLogin()) {
            finish();
        }
    }

    /**
     * 收到“返回游戏”广播时是否关闭本界面
     */
    protected boolean isReturnToMainAfterLogin() {
        return true;
    }
}
