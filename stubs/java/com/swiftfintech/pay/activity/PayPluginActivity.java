/*
 * Stand-in for the SwiftPass (威富通) SDK's pay screen, which no registry here serves. It answers at once:
 * "resultCode" = "cancel" (not paid), or "success" when a test has called standin.StandIn.payNext(PayPlugin.class).
 */
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.StandIn;

public class PayPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = StandIn.answerPaid(PayPlugin.class, getIntent().getSerializableExtra("requestMsg"));
        Intent data = new Intent();
        data.putExtra("resultCode", paid ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
