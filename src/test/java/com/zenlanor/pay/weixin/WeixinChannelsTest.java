package com.zenlanor.pay.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.zenvoza.server.PayCmds;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.zenlanor.pay.PayChannelTestCase;
import com.zenlanor.pay.qr.WeixinQRPayActivity;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.dialog.QrCodePayDialog;
import com.zenlanor.sdk.widget.TipsLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandIn;

public class WeixinChannelsTest extends PayChannelTestCase {

    @Test
    public void swiftPassWeixinReportsAnUnpaidAnswerAsAFailure() throws Exception {
        assertEquals(2, code(result(start(WeixinPayActivity.class, 2, 6))));
        assertTrue(String.valueOf(StandIn.lastReceived(PayPlugin.class)).startsWith(
                "tokenId=tkP1, outTradeNo=P1, tradeType=pay.weixin.wappay"));
        await(() -> reports().contains(8));

        StandIn.payNext(PayPlugin.class);
        Activity channel = start(WeixinPayActivity.class, 2, 6);
        paidByProvider("P2");
        assertEquals(16, coins(result(channel)));
    }

    @Test
    public void miniProgramHandsTheMiniProgramOfTheOrderToSwiftPass() throws Exception {
        StandIn.payNext(PayPlugin.class);
        Activity channel = start(WeixinMiniProgramActivity.class, 2, 6);
        paidByProvider("P1");
        assertEquals(16, coins(result(channel)));
        assertEquals("tokenId=tkP1, outTradeNo=null, tradeType=pay.weixin.miniprogram, appId=wx1001, "
                + "miniProgramId=gh_1001, miniProgramType=0", String.valueOf(StandIn.lastReceived(PayPlugin.class)));
    }

    @Test
    public void syfWeixinPageEndsCancelledByItsCloseUrlOrPaidByItsSuccessUrl() throws Exception {
        for (String end : new String[] { "&shuyufuCloseFlag=1", "&resultCode=200" }) {
            Activity channel = start(WeixinPaySYFActivity.class, 2, 6);
            WebView web = run(channel, next(channel)).findViewById(id("syf_web"));
            String page = shadowOf(web).getLastLoadedUrl();
            String orderId = page.substring(page.indexOf("orderid=") + 8);
            if (end.contains("200")) {
                pay.markPaid(orderId);
            }
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + end);
            assertEquals(end.contains("200") ? 1 : 3, code(result(channel)));
            assertEquals(pay.syfPage(orderId), page);
        }
        assertEquals(16, payer.coin);
    }

    @Test
    public void ipaynowWeixinHandsThePresignedOrderToThePlugin() throws Exception {
        assertEquals(3, code(result(start(WeixinIPaynowActivity.class, 2, 6))));
        assertEquals("mhtOrderNo=P1&mhtOrderAmt=600&payChannelType=13", StandIn.lastReceived(IpaynowPlugin.class));
        await(() -> reports().contains(7));

        StandIn.payNext(IpaynowPlugin.class);
        Activity channel = start(WeixinIPaynowActivity.class, 2, 6);
        paidByProvider("P2");
        assertEquals(16, coins(result(channel)));
    }

    @Test
    public void pluginIsDownloadedWhenMissingAndAnswersThroughItsReceiver() throws Exception {
        WeixinPluginActivity channel = start(WeixinPluginActivity.class, 2, 6);
        await(channel::isFinishing);
        byte[] apk = Files.readAllBytes(Paths.get(CachePaths.apkDir + "wxpayplugin.apk"));
        assertEquals("stand-in apk " + PayCmds.PLUGIN_PACKAGE + " 3", new String(apk, "UTF-8"));

        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PayCmds.PLUGIN_PACKAGE;
        plugin.versionCode = PayCmds.PLUGIN_VERSION;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        for (int answer : new int[] { -2, 0 }) {
            channel = start(WeixinPluginActivity.class, 2, 6);
            IntentForResult opened = next(channel);
            assertEquals(PayCmds.PLUGIN_PACKAGE + ".PayActivity", opened.intent.getComponent().getClassName());
            assertEquals("paytype.wx", opened.intent.getAction());
            if (answer == 0) {
                pay.markPaid(new JSONObject(opened.intent.getStringExtra("payinfo")).getString("orderid"));
            }
            app.sendBroadcast(new Intent().setClassName(app, WeixinPluginActivity.ResultReceiver.class.getName())
                    .putExtra("resultCode", answer));
            assertEquals(answer == 0 ? 1 : 3, code(result(channel)));
        }
        assertEquals(16, payer.coin);
    }

    @Test
    public void qrCodeDialogQueriesTheOrderUntilItIsPaid() throws Exception {
        Activity channel = start(WeixinQRPayActivity.class, 2, 6);
        awaitQrDialog().findViewById(id("cy_btn_qr_cancel")).performClick();
        assertEquals(3, code(result(channel)));

        channel = start(WeixinQRPayActivity.class, 2, 6);
        QrCodePayDialog dialog = awaitQrDialog();
        ImageView code = dialog.findViewById(id("cy_iv_qr_code"));
        assertEquals(21, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        assertTrue(dialog.findViewById(id("cy_layout_tips")) instanceof TipsLayout);
        TextView query = dialog.findViewById(id("cy_btn_qr_query"));
        query.performClick();
        assertFalse(query.isEnabled()); // from the tap on, not after the query
        assertEquals("正在查询, 请稍候..", query.getText().toString());
        await(query::isEnabled);
        assertEquals(1, server.received(202).size());
        assertFalse(channel.isFinishing());

        pay.markPaid("P2");
        dialog.findViewById(id("cy_btn_qr_query")).performClick();
        assertEquals(16, coins(result(channel)));
        assertFalse(dialog.isShowing());
    }

    private QrCodePayDialog awaitQrDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof QrCodePayDialog && ShadowDialog.getLatestDialog().isShowing());
        return (QrCodePayDialog) ShadowDialog.getLatestDialog();
    }
}
