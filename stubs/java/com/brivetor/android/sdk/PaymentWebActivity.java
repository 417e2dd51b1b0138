/*
 * Stand-in for the card-payment SDK's web pay screen (com.brivetor.android.sdk), which no registry here serves; the
 * bundled util.PaymentRouter starts it with the extras "intent_key" (PayResponse) and "tips_key".
 */
package com.brivetor.android.sdk;

import android.app.Activity;

public class PaymentWebActivity extends Activity {
}
