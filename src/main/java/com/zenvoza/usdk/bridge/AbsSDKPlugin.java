package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.core.UrlDispatcher;

/**
 * 渠道插件：登录、支付、登出的结果通过EventDispatcher.sendEvent发出
 * (17 登录成功 key_user，20 支付成功 key_out_order_id，21 支付失败 key_msg，22 支付取消，23 登出)
 */
public abstract class AbsSDKPlugin {

    protected Context context;
    protected String sdkId;
    protected String isDebug;
    protected String extra;

    public AbsSDKPlugin(Context context) {
        this.context = context;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setIsDebug(String isDebug) {
        this.isDebug = isDebug;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    /**
     * 用服务器创建的订单支付
     */
    public abstract void pay(Activity activity, PayResponse order, String outOrderId, int money);

    /**
     * 显示渠道自己的变速悬浮窗，没有时返回false
     */
    public boolean showSpeedFloatView(Activity activity) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 当前的sdk接口地址，CYouSDK通过反射调用
     */
    public static String getSdkUrl() {
        return SdkState.getAppContext() == null ? null : UrlDispatcher.getSdkUrl();
    }

    /**
     * 地址出错，改用下一个，CYouSDK通过反射调用
     */
    public static void onUrlError(String url) {
        if (SdkState.getAppContext() != null) {
            UrlDispatcher.onUrlError(url);
        }
    }

    /**
     * 下单结果
     */
    public static class PayResponse extends BaseResponse {
        private String orderId;
        private String channelOrderId;
        private String payData;
        private String flagMsg;
        private int weixinType;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setChannelOrderId(String channelOrderId) {
            this.channelOrderId = channelOrderId;
        }

        public void setPayData(String payData) {
            this.payData = payData;
        }

        public String getFlagMsg() {
            return flagMsg;
        }

        public void setFlagMsg(String flagMsg) {
            this.flagMsg = flagMsg;
        }

        public void setWeixinType(int weixinType) {
            this.weixinType = weixinType;
        }
    }
}
