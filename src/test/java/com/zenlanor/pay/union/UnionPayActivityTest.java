package com.zenlanor.pay.union;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.zenlanor.pay.PayChannelTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandIn;

public class UnionPayActivityTest extends PayChannelTestCase {

    @Test
    public void payecoPluginAnswersByBroadcastAndNoAnswerIsAFailure() throws Exception {
        gameOrder("G7", 30);
        Activity channel = start(UnionPayActivity.class, 1, 30);
        IntentForResult opened = next(channel);
        assertEquals("01", opened.intent.getStringExtra("Environment"));
        run(channel, opened);
        assertEquals(3, code(result(channel)));
        assertEquals("{\"OrderId\":\"P1\",\"MerchOrderId\":\"G7\",\"Amount\":\"30.00\"}",
                StandIn.lastReceived(PayecoPluginLoadingActivity.class));

        StandIn.payNext(PayecoPluginLoadingActivity.class);
        channel = start(UnionPayActivity.class, 2, 30);
        paidByProvider("P2");
        assertEquals(40, coins(result(channel)));

        channel = start(UnionPayActivity.class, 2, 30);
        app.sendBroadcast(new Intent(next(channel).intent.getStringExtra("Broadcast")).setPackage(app.getPackageName()));
        assertEquals(2, code(result(channel)));
        await(() -> reports().contains(4));
    }
}
