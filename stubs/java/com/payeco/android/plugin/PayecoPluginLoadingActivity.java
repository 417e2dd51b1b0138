/*
 * Stand-in for the Payeco (易联) UnionPay plugin's entry screen, which no registry here serves. It reads the extras
 * "upPay.Req" and "Broadcast" and answers at once, like the plugin, with a broadcast of that action carrying the
 * JSON extra "upPay.Rsp": respCode "W101" (the user cancelled), or "0000" (paid) when a test has called
 * standin.StandIn.payNext(PayecoPluginLoadingActivity.class).
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIn;

public class PayecoPluginLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = StandIn.answerPaid(PayecoPluginLoadingActivity.class, getIntent().getStringExtra("upPay.Req"));
        JSONObject rsp = new JSONObject();
        try {
            if (paid) {
                rsp.put("respCode", "0000");
                rsp.put("respDesc", "交易成功");
                rsp.put("Status", "02");
            } else {
                rsp.put("respCode", "W101");
                rsp.put("respDesc", "用户取消");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent(getIntent().getStringExtra("Broadcast"));
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("upPay.Rsp", rsp.toString());
        sendBroadcast(broadcast);
        finish();
    }
}
