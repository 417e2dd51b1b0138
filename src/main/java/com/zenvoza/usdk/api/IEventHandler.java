package com.zenvoza.usdk.api;

import android.os.Bundle;

/**
 * 接收SDK事件：17 登录成功，20 支付成功，21 支付失败，22 支付取消，23 登出
 */
public interface IEventHandler {

    void handleEvent(int eventId, Bundle data);
}
