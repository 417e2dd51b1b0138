package com.zenlanor.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.pay.PayChannelTestCase;
import com.zenlanor.sdk.activity.PayActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.fragment.AliPayFragment;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.resource.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandIn;

public class AlipayChannelsTest extends PayChannelTestCase {

    @Test
    public void alipayHandsTheOrderToPayTaskAndReportsItsAnswer() throws Exception {
        gameOrder("G100", 6);
        Intent cancelled = result(start(AliPayActivity.class, 1, 6));
        JSONObject order = pay.order("P1");
        assertEquals(3, code(cancelled));
        assertEquals("G100", cancelled.getStringExtra("pay_outorderid"));
        assertEquals("2 600 G100 r1", order.get("paytype") + " " + order.get("money") + " " + order.get("outorderid")
                + " " + order.get("role"));
        assertEquals("app_id=1001&method=alipay.trade.app.pay&out_trade_no=P1&total_amount=6.00",
                StandIn.lastReceived(PayTask.class));
        await(() -> reports().contains(5));

        StandIn.payNext(PayTask.class);
        Activity channel = start(AliPayActivity.class, 2, 6);
        paidByProvider("P2");
        Intent paid = result(channel);
        assertEquals(16, coins(paid));
        assertTrue(PayRecordManager.getInstance().getPayRecordList().contains(paid.getStringExtra("pay_outorderid")));

        SdkCore.setPayInfo(null);
        Intent refused = result(start(AliPayActivity.class, 1, 6));
        assertEquals("2 订单参数错误", code(refused) + " " + refused.getStringExtra("pay_msg"));
    }

    @Test
    public void swiftPassAlipayReportsAnUnpaidAnswerAsAFailure() throws Exception {
        assertEquals(2, code(result(start(AliPayWFTActivity.class, 2, 6))));
        assertTrue(String.valueOf(StandIn.lastReceived(PayPlugin.class)).startsWith(
                "tokenId=tkP1, outTradeNo=P1, tradeType=pay.alipay.wappay"));
        await(() -> reports().contains(6));

        StandIn.payNext(PayPlugin.class);
        Activity channel = start(AliPayWFTActivity.class, 2, 6);
        paidByProvider("P2");
        assertEquals(16, coins(result(channel)));
    }

    @Test
    public void syfWapPageEndsThePaymentCancelledByBackOrPaidBySuccessUrl() throws Exception {
        Activity channel = start(AliPaySYFActivity.class, 2, 6);
        Activity page = run(channel, next(channel));
        assertEquals(pay.syfPage("P1"), shadowOf((WebView) page.findViewById(id("syf_web"))).getLastLoadedUrl());
        page.findViewById(id("syf_back")).performClick();
        assertEquals(3, code(result(channel)));

        channel = start(AliPaySYFActivity.class, 2, 6);
        page = run(channel, next(channel));
        pay.markPaid("P2");
        WebView web = page.findViewById(id("syf_web"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.syfPage("P2") + "&resultCode=200");
        assertEquals(16, coins(result(channel)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void ipaynowAlipayHandsThePresignedOrderToThePlugin() throws Exception {
        assertEquals(3, code(result(start(AlipayIPaynowActivity.class, 2, 6))));
        assertEquals("mhtOrderNo=P1&mhtOrderAmt=600&payChannelType=12", StandIn.lastReceived(IpaynowPlugin.class));
        await(() -> reports().contains(7));

        StandIn.payNext(IpaynowPlugin.class);
        Activity channel = start(AlipayIPaynowActivity.class, 2, 6);
        paidByProvider("P2");
        assertEquals(16, coins(result(channel)));
    }

    @Test
    public void theAlipayFragmentReportsAPaidOrderToTheGameAfterTheResultDialog() throws Exception {
        ArrayList<PaySettings> modes = new ArrayList<PaySettings>();
        modes.add(SdkUtils.parsePayMode(new JSONObject("{paytype:2,state:1,payrange:['1|1000|1'],coinrange:[]}")));
        CoinCalculator.setPayModes(modes);
        Activity screen = Robolectric.buildActivity(PayActivity.class, PayActivity.createIntent(app, gameOrder("G3", 6)))
                .setup().get();
        ((RadioGroup) screen.findViewById(id("cy_rechargetab_rg"))).check(id("cy_rechargetab_rb_alipay"));
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (fragment instanceof AliPayFragment) {
                fragment.getView().findViewById(id("cy_btn_summit")).performClick();
            }
        }
        IntentForResult opened = next(screen);
        StandIn.payNext(PayTask.class);
        Activity channel = Robolectric.buildActivity(AliPayActivity.class, opened.intent).setup().get();
        paidByProvider("P1");
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, result(channel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OrderResultDialog);
        dialog.findViewById(id("cy_btn_back_to_game")).performClick();
        assertEquals("G3", awaitEvent(3).getString("extra_out_order_id"));
    }
}
