/*
 * Stand-in for the ipaynow (现在支付) plugin SDK's result callback, which no registry here serves.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    void onIpaynowTransResult(ResponseParams responseParams);
}
