/*
 * Stand-in for the SwiftPass (威富通) SDK's entry point, which no registry here serves: only the member the project
 * calls. Like the real one it opens the SDK's own screen for a result; the answer comes back to the caller's
 * onActivityResult with the String extra "resultCode" (see PayPluginActivity).
 */
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPluginActivity.class);
        intent.putExtra("requestMsg", msg);
        activity.startActivityForResult(intent, 0x5150);
    }
}
