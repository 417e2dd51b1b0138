package com.zenlanor.pay.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.zenlanor.pay.PayChannelTestCase;
import com.zenlanor.sdk.api.AbsPlatform;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.resource.PayFailReporter;
import com.zenlanor.sdk.resource.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;

public class PaypalActivityTest extends PayChannelTestCase {

    @Test
    public void paypalPaysThroughItsSdkAndTheServerVerifiesTheReceipt() throws Exception {
        Activity channel = start(PaypalActivity.class, 2, 6);
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> PayPalService.class.getName().equals(i.getComponent().getClassName())));
        IntentForResult opened = next(channel);
        PayPalPayment payment = opened.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertTrue(payment.isProcessable());
        assertEquals("6.00 USD", payment.toJSONObject().get("amount") + " " + payment.toJSONObject().get("currency_code"));
        shadowOf(channel).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, code(result(channel)));
        await(() -> reports().contains(9));

        channel = start(PaypalActivity.class, 2, 6);
        paypalAnswersPaid(channel);
        assertEquals(16, coins(result(channel)));
        assertTrue(pay.order("P2").getBoolean("paid"));
    }

    @Test
    public void threeFailedVerificationsAreKeptAndSentAgainLater() throws Exception {
        server.filter(205, answer -> "");
        Activity channel = start(PaypalActivity.class, 2, 6);
        paypalAnswersPaid(channel);
        await(channel::isFinishing);
        assertEquals(2, code(shadowOf(channel).getResultIntent()));
        assertEquals(3, server.received(205).size());
        File kept = new File(CachePaths.paypalCertDir, payer.userId + "_P1");
        assertTrue(kept.exists());

        server.filter(205, answer -> answer);
        PayFailReporter.start();
        joinThreadsOf(PayFailReporter.class);
        assertEquals(4, server.received(205).size());
        assertFalse(kept.exists());
    }

    @Test
    public void startPayGoesStraightToPaypalAndTellsTheGame() throws Exception {
        SdkUtils.applyPayStates(new JSONObject().put("statepaypal", 2));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AbsPlatform.invokePayActivity(game, gameOrder("G9", 6));
        Intent started = next(game).intent;
        assertEquals(PaypalActivity.class.getName(), started.getComponent().getClassName());
        AbsPlatform.invokePayActivity(game, gameOrder("G9", 6));
        await(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(game).peekNextStartedActivityForResult());

        Activity channel = Robolectric.buildActivity(PaypalActivity.class, started).setup().get();
        shadowOf(channel).receiveResult(next(channel).intent, Activity.RESULT_CANCELED, null);
        awaitEvent(5);

        AbsPlatform.invokePayActivity(game, gameOrder("G10", 6));
        channel = Robolectric.buildActivity(PaypalActivity.class, next(game).intent).setup().get();
        paypalAnswersPaid(channel);
        assertEquals("G10", awaitEvent(3).getString("extra_out_order_id"));
    }

    /** PayPal's PaymentActivity answers as after an approved payment. */
    private void paypalAnswersPaid(Activity channel) throws Exception {
        IntentForResult opened = next(channel);
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, String.class);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
                PayPalPayment.class, ProofOfPayment.class);
        proof.setAccessible(true);
        confirmation.setAccessible(true);
        PayPalPayment payment = opened.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        Intent data = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("live",
                payment, proof.newInstance("approved", "PAY-1", "2024-01-01T00:00:00Z", "sale", "TX-1")));
        shadowOf(channel).receiveResult(opened.intent, Activity.RESULT_OK, data);
    }
}
