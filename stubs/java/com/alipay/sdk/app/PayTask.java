/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask), which no registry here serves: only the members the
 * project calls. It answers like Alipay does: resultStatus "6001" (the user cancelled), or "9000" (paid) when a test
 * has called standin.StandIn.payNext(PayTask.class).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's worker thread, like the real one; returns the result map Alipay returns. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (StandIn.answerPaid(PayTask.class, orderInfo)) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
