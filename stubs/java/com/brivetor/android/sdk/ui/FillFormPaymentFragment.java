/*
 * Stand-in for the card-payment SDK's fill-in form (com.brivetor.android.sdk.ui), which no registry here serves: only
 * the members the bundled util.PaymentRouter calls.
 */
package com.brivetor.android.sdk.ui;

import android.app.DialogFragment;
import android.os.Bundle;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayResponse;

public class FillFormPaymentFragment extends DialogFragment {

    public static final String TAG = "FillFormPaymentFragment";

    public static FillFormPaymentFragment newInstance(BrivetorActivity activity, PayResponse payResponse) {
        FillFormPaymentFragment fragment = new FillFormPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("intent_key", payResponse);
        fragment.setArguments(args);
        return fragment;
    }
}
