/*
 * Stand-in for the SYF wap-pay SDK's entry class, which no registry here serves: only the members the project calls.
 * Like the SDK it opens the bundled wap screen (com.melvetec.wappay.wap.SyfPayActivity) on the pay URL; that page
 * decides the answer (a "resultCode=200" URL = paid, "shuyufuCloseFlag=1" or back = cancelled), so there is no
 * test hook here: a test serves the page.
 */
package com.melvetec.wappay;

import android.app.Activity;
import android.content.Intent;

import com.melvetec.wappay.interfaces.ISyfPayListener;
import com.melvetec.wappay.wap.SyfPayActivity;

public class SyfPay {

    private final Activity activity;

    private SyfPay(Activity activity) {
        this.activity = activity;
    }

    public static SyfPay getIntance(Activity activity) {
        return new SyfPay(activity);
    }

    public void toWapPay(String url, ISyfPayListener listener) {
        SyfPayActivity.syfResultListener = listener;
        Intent intent = new Intent(activity, SyfPayActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
