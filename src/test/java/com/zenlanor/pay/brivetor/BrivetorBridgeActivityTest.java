package com.zenlanor.pay.brivetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayRequest;
import com.zenlanor.pay.PayChannelTestCase;
import com.zenlanor.sdk.api.AbsPlatform;
import com.zenlanor.sdk.resource.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIn;

public class BrivetorBridgeActivityTest extends PayChannelTestCase {

    @Test
    public void startPayGoesStraightToTheCardPaymentSdkAndTellsTheGame() throws Exception {
        SdkUtils.applyPayStates(new JSONObject().put("statepayssion", 2));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AbsPlatform.invokePayActivity(game, gameOrder("G5", 8));
        Intent started = next(game).intent;
        assertEquals(BrivetorBridgeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("key_input_money", -1));
        Activity channel = Robolectric.buildActivity(BrivetorBridgeActivity.class, started).setup().get();
        run(channel, next(channel));
        awaitEvent(5);
        PayRequest request = (PayRequest) StandIn.lastReceived(BrivetorActivity.class);
        assertEquals("P1", request.getOrderId());
        assertEquals(15, pay.order("P1").getInt("paytype"));
        await(() -> reports().contains(9));

        StandIn.payNext(BrivetorActivity.class);
        AbsPlatform.invokePayActivity(game, gameOrder("G6", 8));
        channel = Robolectric.buildActivity(BrivetorBridgeActivity.class, next(game).intent).setup().get();
        paidByProvider("P2");
        run(channel, next(channel));
        assertEquals("G6", awaitEvent(3).getString("extra_out_order_id"));
        assertTrue(channel.isFinishing());
    }
}
