package com.zenvoza.usdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.core.EventDispatcher;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.core.TopActivityMonitor;
import com.zenvoza.usdk.device.DeviceUtils;
import com.zenvoza.usdk.pay.PayOrderManager;

import org.json.JSONObject;

/**
 * 页面中的JavaScript对象zenvoza，结果通过onLoginSuccess、onPaySuccess、onPayFailed、
 * onPayCancel、onLogout回调页面
 */
public class JsBridge {

    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void login() {
        EventDispatcher.post(new Runnable() {
            @Override
            public void run() {
                SdkState.getSdkPlugin().login(activity);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        EventDispatcher.post(new Runnable() {
            @Override
            public void run() {
                SdkState.getSdkPlugin().logout(activity);
            }
        });
    }

    /**
     * 支付，参数为JSON：userid, money, outorderid, serverid, role, ext
     */
    @JavascriptInterface
    public void pay(final String payJson) {
        SdkState.runInBackground(new Runnable() {
            @Override
            public void run() {
                final AbsSDKPlugin plugin = SdkState.getSdkPlugin();
                Context context = SdkState.getAppContext();
                AbsSDKPlugin.PayResponse order = null;
                String outOrderId = "";
                int money = 0;
                try {
                    JSONObject job = new JSONObject(payJson);
                    outOrderId = job.optString("outorderid");
                    money = job.optInt("money");
                    order = new PayOrderApi().requestPayOrder(job.optString("userid"),
                            Long.parseLong(plugin.getSdkId()), money, outOrderId, job.optString("serverid"),
                            job.optString("role"), job.optString("ext"),
                            String.valueOf(activity.getResources().getConfiguration().orientation),
                            PayOrderManager.getInstance().getPayChannel(),
                            DeviceUtils.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0,
                            DeviceUtils.isAppInstalled(context, "com.tencent.mm") ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (order == null || !order.isSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_msg", order == null ? "下单失败" : order.getMsg());
                    EventDispatcher.sendEvent(21, bundle);
                    return;
                }
                final AbsSDKPlugin.PayResponse payOrder = order;
                final String payOutOrderId = outOrderId;
                final int payMoney = money;
                EventDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        TopActivityMonitor.startMonitor(activity);
                        plugin.pay(activity, payOrder, payOutOrderId, payMoney);
                    }
                });
            }
        });
    }

    /**
     * 角色上报，参数为JSON：userid, username, role, rolename, serverid, servername, rolelevel
     */
    @JavascriptInterface
    public void submitRoleInfo(final String roleJson) {
        SdkState.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject job = new JSONObject(roleJson);
                    new RoleReportApi().requestRoleReport(job.optString("userid"), job.optString("username"),
                            job.optString("role"), job.optString("rolename"), job.optString("serverid"),
                            job.optString("servername"), job.optString("rolelevel"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
