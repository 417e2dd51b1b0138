package com.zenlanor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.zenlanor.sdk.SdkTestCase;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

/** Pay channel tests: the SDK initialised, a logged-in user, channel activities started as their fragments do. */
public abstract class PayChannelTestCase extends SdkTestCase {

    protected Account payer;

    @Before
    public void loginPayer() throws Exception {
        initSdk();
        payer = server.addUser("payer01", PasswordEncoder.encode("secret01"));
        payer.coin = 10;
        for (int payType : new int[] { 1, 2, 3, 6, 7, 8, 9, 12, 13, 14, 15, 16, 103 }) {
            // a paid top-up is worth one coin a yuan
            server.payModes.put(new JSONObject().put("paytype", payType).put("state", 1)
                    .put("payrange", new JSONArray().put("1|100000|1")).put("coinrange", new JSONArray()));
        }
        User user = new User(payer.userId, payer.userName, payer.userName, "secret01");
        user.setCoinNum(payer.coin);
        UserCache.setCurrentUser(user);
    }

    @After
    public void clearPayState() throws Exception {
        SdkUtils.applyPayStates(new JSONObject());
        CoinCalculator.setPayModes(new ArrayList<PaySettings>());
        SdkCore.setPayInfo(null);
    }

    /** The game's order (target 1), as AbsPlatform.invokePayActivity keeps it. */
    protected PayInfo gameOrder(String orderId, int money) {
        PayInfo info = new PayInfo();
        info.setOrderId(orderId);
        info.setMoney(money);
        info.setServerId("s1");
        info.setRoleId("r1");
        SdkCore.setPayInfo(info);
        return info;
    }

    /** Starts a channel activity with the extras its fragment sets. */
    protected <T extends Activity> T start(Class<T> channel, int payTarget, int money) {
        Intent intent = new Intent(app, channel).putExtra("key_pay_target", payTarget).putExtra("key_input_money", money);
        return Robolectric.buildActivity(channel, intent).setup().get();
    }

    /** Waits until the channel finishes (null) or opens a screen (its Intent). */
    protected IntentForResult next(Activity channel) {
        ShadowActivity shadow = shadowOf(channel);
        await(() -> channel.isFinishing() || shadow.peekNextStartedActivityForResult() != null);
        return channel.isFinishing() ? null : shadow.getNextStartedActivityForResult();
    }

    /** Runs the screen (payment stand-in) a channel opened, handing its answer back when asked for one. */
    protected Activity run(Activity channel, IntentForResult opened) throws Exception {
        Class<? extends Activity> cls = Class.forName(opened.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, opened.intent).setup().get();
        if (opened.requestCode >= 0 && screen.isFinishing()) {
            shadowOf(channel).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    /** Runs the stand-ins the channel opens until it finishes; returns its result, checked against the server's order. */
    protected Intent result(Activity channel) throws Exception {
        for (IntentForResult opened; (opened = next(channel)) != null; ) {
            run(channel, opened);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(channel).getResultCode());
        Intent result = shadowOf(channel).getResultIntent();
        for (JSONObject order : pay.orders.values()) {
            if (order.getString("outorderid").equals(result.getStringExtra("pay_outorderid"))) {
                assertEquals(code(result) == 1, order.getBoolean("paid"));
            }
        }
        return result;
    }

    /** Plays the payment provider: marks the channel's order paid before the channel (looper held) queries coins. */
    protected void paidByProvider(String orderId) throws Exception {
        for (long deadline = System.nanoTime() + 30_000_000_000L; !pay.orders.containsKey(orderId); ) {
            assertTrue("timed out waiting for " + orderId, System.nanoTime() < deadline);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            LockSupport.parkNanos(2_000_000);
        }
        pay.markPaid(orderId);
    }

    /** pay_result of a channel's result: 1 paid, 2 failed, 3 cancelled. */
    protected static int code(Intent result) {
        return result.getIntExtra("pay_result", -1);
    }

    protected static int coins(Intent result) {
        return result.getIntExtra("pay_coin_num", -1);
    }

    protected int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The ids of the stats reports (cmd 601) the server got. */
    protected List<Integer> reports() {
        return server.received(601).stream().map(o -> o.optInt("id")).collect(Collectors.toList());
    }
}
