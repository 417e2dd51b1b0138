package com.zenlanor.sdk.api.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Process;
import android.text.TextUtils;

import com.zenlanor.sdk.SdkTestCase;
import com.zenlanor.sdk.api.AbsSDKConfig;
import com.zenlanor.sdk.api.RoleInfo;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkUrlProvider;
import com.zenlanor.sdk.resource.SignUtils;
import com.zenvoza.usdk.storage.SdkSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CYouSDKTest extends SdkTestCase {

    @Test
    public void initRejectsAConfigWithoutAppIdOrKey() {
        for (AbsSDKConfig bad : Arrays.asList(config(0, "test-key"), config(APP_ID, ""))) {
            try {
                CYouSDK.init(app, bad, (code, data) -> { });
                fail("init accepted a config without app id or key");
            } catch (RuntimeException expected) {
            }
            try {
                CYouSDK.getVersionName();
                fail("the SDK answers before a good init");
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void initLoadsTheRemoteConfigWhereItsReadersLook() throws Exception {
        server.config.put("realnameauth_pay", 1).put("phoneregstate", 2).put("registercoin", "10");
        config.setChannelId(99);
        config.setRegion("9");
        initSdk();
        assertEquals(1, SdkConfig.realNameAuthPay);
        assertEquals(2, SdkConfig.phoneRegState);
        assertEquals("10", SdkConfig.registerCoin);
        assertEquals(raw("cy_channel"), String.valueOf(CYouSDK.getSDKConfig().getChannelId()));
        assertEquals(raw("cy_region"), CYouSDK.getSDKConfig().getRegion());
        assertEquals("1.6.0", CYouSDK.getVersionName());
        assertFalse(CYouSDK.isLogin());
        assertNull(CYouSDK.getCurrentUser());
    }

    @Test
    public void requestsCarryTheSignedCommonParamsAndMoveOnFromAFailingUrl() throws Exception {
        String dead = "http://127.0.0.1:1/index.php?r=dispatch/index";
        SdkSettings.getPrefs().setSdkInterfaceUrls(Arrays.asList(dead, server.url()));
        CYouSDK.init(app, config, (code, data) -> events.add(code));
        await(() -> SdkUrlProvider.getSdkUrl().equals(server.url()));
        assertTrue("the config request went to the failing url", server.received(501).isEmpty());
        CYouSDK.submitRoleInfo(new RoleInfo());
        await(() -> !server.received(602).isEmpty());

        Map<String, String> q = server.queries().get(0);
        assertEquals(String.valueOf(APP_ID), q.get("appid"));
        assertEquals("160", q.get("sdkversioncode"));
        assertEquals(raw("cy_channel"), q.get("channelid"));
        assertEquals(raw("cy_region"), q.get("region"));
        assertFalse(q.get("imei").startsWith("null"));
        String json = "[" + server.received(602).get(0) + "]";
        assertEquals(SignUtils.sign("test-key" + APP_ID + q.get("channelid") + json), q.get("sign"));
    }

    @Test
    public void roleReportReachesTheServerWithTheRolesFields() throws Exception {
        initSdk();
        autoLogin("player1", "secret1");
        assertTrue(CYouSDK.isLogin());
        assertEquals("player1", CYouSDK.getCurrentUser().getUserName());
        assertTrue("the game gets no password", TextUtils.isEmpty(CYouSDK.getCurrentUser().getPassword()));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r7");
        role.setRoleName("剑客 小七+1");
        role.setRoleLevel("12");
        role.setServerId("s3");
        role.setServerName("华东 三区");
        CYouSDK.submitRoleInfo(role);
        await(() -> !server.received(602).isEmpty());
        JSONObject sent = server.received(602).get(0);
        assertEquals(server.users.get("player1").userId, sent.getString("userid"));
        assertEquals("player1", sent.getString("username"));
        assertEquals("r7", sent.getString("role"));
        assertEquals("剑客 小七+1", sent.getString("rolename"));
        assertEquals("12", sent.getString("rolelevel"));
        assertEquals("s3", sent.getString("serverid"));
        assertEquals("华东 三区", sent.getString("servername"));
    }

    @Test
    public void theStartUpReportGoesOnceFromTheFirstLogin() throws Exception {
        initSdk();
        assertTrue(server.received(601).isEmpty());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Field f = StatsExecutor.class.getDeclaredField("executor");
        f.setAccessible(true);
        Object shared = f.get(null);
        ExecutorService stats = Executors.newCachedThreadPool();
        f.set(null, stats);
        try {
            CYouSDK.invokeLogin(game);
            CYouSDK.invokeLogin(game);
            stats.shutdown();
            assertTrue(stats.awaitTermination(10, TimeUnit.SECONDS));
        } finally {
            f.set(null, shared);
        }
        assertEquals(1, server.received(601).size());
        assertEquals(1, server.received(601).get(0).getInt("id"));
    }

    @Test
    public void aCrashIsReportedWithItsTextAndEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        initSdk();
        CYouSDK.invokeLogin(Robolectric.buildActivity(Activity.class).setup().get());
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom in the game loop");
        });
        game.start();
        game.join();
        Thread.setDefaultUncaughtExceptionHandler(before);
        await(() -> server.received(601).stream().anyMatch(o -> o.optInt("id") == 2));
        JSONObject report = server.received(601).stream().filter(o -> o.optInt("id") == 2).findFirst().get();
        assertTrue(report.getString("errorlog").contains("IllegalStateException: boom in the game loop"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void releaseEndsTheProcessOnlyWhenAskedTo() {
        initSdk();
        CYouSDK.release(false);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        CYouSDK.release(true);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static AbsSDKConfig config(long appId, String appKey) {
        return new AbsSDKConfig() {
            public long getAppId() {
                return appId;
            }

            public String getAppKey() {
                return appKey;
            }

            public int getOrientation() {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        };
    }

    /** the content of a raw resource, looked up by its name */
    private String raw(String name) {
        int id = app.getResources().getIdentifier(name, "raw", app.getPackageName());
        try (Scanner s = new Scanner(app.getResources().openRawResource(id))) {
            return s.nextLine().trim();
        }
    }
}
