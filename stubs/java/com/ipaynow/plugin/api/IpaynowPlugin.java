/*
 * Stand-in for the ipaynow (现在支付) plugin SDK, which no registry here serves: only the members the project calls.
 * pay() answers on the main thread through the receiver: respCode "02" (the user cancelled), or "00" (paid) when a
 * test has called standin.StandIn.payNext(IpaynowPlugin.class).
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import standin.StandIn;

public class IpaynowPlugin {

    private static final IpaynowPlugin instance = new IpaynowPlugin();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        final ReceivePayResult target = receiver;
        final ResponseParams params = new ResponseParams();
        if (StandIn.answerPaid(IpaynowPlugin.class, payData)) {
            params.respCode = "00";
            params.respMsg = "交易成功";
        } else {
            params.respCode = "02";
            params.respMsg = "用户取消";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (target != null) {
                    target.onIpaynowTransResult(params);
                }
            }
        });
    }
}
