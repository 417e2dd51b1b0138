/*
 * Stand-in for the card-payment SDK's pay screen (com.brivetor.android.sdk, a renamed Payssion SDK), which no registry
 * here serves: only the members the project calls. Started for a result with the extra "request" (PayRequest), it
 * answers at once like the SDK: 771 (cancelled), or 770 with the extra "data" (PayResponse) when a test has called
 * standin.StandIn.payNext(BrivetorActivity.class). (772 + "description" is the SDK's error answer.)
 */
package com.brivetor.android.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;

import standin.StandIn;

public class BrivetorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayRequest request = (PayRequest) getIntent().getSerializableExtra("request");
        if (StandIn.answerPaid(BrivetorActivity.class, request)) {
            Intent data = new Intent();
            data.putExtra("data", new PayResponse("T" + System.currentTimeMillis(),
                    request != null ? request.getOrderId() : "", "", "completed"));
            setResult(770, data);
        } else {
            setResult(771);
        }
        finish();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public void showState(String state) {
        Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
    }
}
