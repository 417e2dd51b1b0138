package com.zenvoza.usdk.pay;

import com.zenvoza.usdk.storage.SdkSettings;

/**
 * 支付渠道：1 支付宝，2 微信；保存为上次支付方式，下单时作为lpt发送
 */
public class PayOrderManager {

    private static PayOrderManager instance;

    public static synchronized PayOrderManager getInstance() {
        if (instance == null) {
            instance = new PayOrderManager();
        }
        return instance;
    }

    public void setPayChannel(int payChannel) {
        SdkSettings.getPrefs().setLastPayType(payChannel);
    }

    public int getPayChannel() {
        return SdkSettings.getPrefs().getLastPayType();
    }
}
