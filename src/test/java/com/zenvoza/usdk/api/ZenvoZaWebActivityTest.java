package com.zenvoza.usdk.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cylazo.zenvoza.server.GameServer;
import com.cylazo.zenvoza.server.ShellCmds;
import com.zenlanor.sdk.core.SdkUrlProvider;
import com.zenvoza.usdk.core.SdkDirectories;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.device.ResIds;
import com.zenvoza.usdk.storage.SdkSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** The shell against the stand-in server, through the page bridge as the activity joins it. */
@RunWith(RobolectricTestRunner.class)
public class ZenvoZaWebActivityTest {

    private GameServer server;
    private ShellCmds shell;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        shell = ShellCmds.of(server);
        SdkState.setAppContext(RuntimeEnvironment.getApplication());
        List<String> urls = Arrays.asList(server.url());
        SdkSettings.getPrefs().setBaseInterfaceUrls(urls);
        SdkSettings.getPrefs().setSdkInterfaceUrls(urls);
        SdkSettings.getPrefs().setPushInterfaceUrls(urls);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsBridge start() throws Exception {
        ZenvoZaWebActivity activity = Robolectric.buildActivity(ZenvoZaWebActivity.class).setup().get();
        settle();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (JsBridge) shadowOf(webView).getJavascriptInterface("zenvoza");
    }

    /** Waits for the worker's requests, then runs what they posted to the main thread. */
    private static void settle() throws Exception {
        SdkState.runInBackground(() -> { }).get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void serverListReplacesTheUrlsAndTheNextRequestGoesToTheNewOne() throws Exception {
        GameServer next = GameServer.start();
        shell.pushUrls.set(0, next.url());
        start();
        assertEquals(Arrays.asList(next.url()), SdkSettings.getPrefs().getPushInterfaceUrls());
        assertEquals(1, next.received(20101).size());
        assertEquals(0, server.received(20101).size());
        next.stop();
    }

    @Test
    public void urlErrorMovesTheSdkUrlToTheNext() {
        String dead = "http://127.0.0.1:1/index.php?r=dispatch/index";
        SdkSettings.getPrefs().setSdkInterfaceUrls(Arrays.asList(dead, server.url()));
        assertEquals(dead, SdkUrlProvider.getSdkUrl());
        SdkUrlProvider.reportUrlError(dead);
        assertEquals(server.url(), SdkUrlProvider.getSdkUrl());
    }

    @Test
    public void aDefaultTokenRequestAfterOneWithItsOwnUrlGoesToTheSdkUrl() throws Exception {
        GameServer other = GameServer.start();
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("cmd", 101);
        TokenApi api = new TokenApi();
        api.requestTokenWithUrl(other.url(), data);
        api.requestToken(data);
        assertEquals(1, other.received(101).size());
        assertEquals(1, server.received(101).size());
        other.stop();
    }

    @Test
    public void aMessageAlreadySeenIsNotShownTwice() throws Exception {
        shell.messages.add(new JSONObject().put("msgtype", "10000").put("msgid", "m1").put("time", 1L)
                .put("showtype", 1).put("title", "公告").put("content", "维护完成"));
        start();
        start();
        assertEquals(2, server.received(20101).size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("公告\n维护完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginThroughTheDebugScreenCallsThePageBackAndShowsTheFloatViewInTestMode() throws Exception {
        GameServer.Account account = server.addUser("tester", "pw1");
        File testMode = new File(SdkDirectories.configDir, "speedhack");
        testMode.getParentFile().mkdirs();
        testMode.createNewFile();
        start().login();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResIds.Id.etUsername)).setText("tester");
        ((EditText) dialog.findViewById(ResIds.Id.etPassword)).setText("pw1");
        dialog.findViewById(ResIds.Id.commonDialogBtnOk).performClick();
        settle();
        assertEquals("javascript:onLoginSuccess('{\"userid\":\"" + account.userId + "\",\"token\":\""
                + account.token + "\"}')", shadowOf(webView).getLastLoadedUrl());
        assertEquals(2, ((ViewGroup) webView.getParent()).getChildCount());
        testMode.delete();
    }

    @Test
    public void payMakesTheOrderOnTheServerAndCallsThePageBack() throws Exception {
        GameServer.Account account = server.addUser("payer", "pw");
        start().pay("{\"userid\":\"" + account.userId + "\",\"money\":6,\"outorderid\":\"g1\",\"serverid\":\"1\",\"role\":\"r1\"}");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String orderId = shell.orders.keySet().iterator().next();
        assertEquals(orderId, ((TextView) dialog.findViewById(ResIds.Id.tvPayIntro)).getText().toString());
        dialog.findViewById(ResIds.Id.btnPay).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:onPaySuccess('{\"orderid\":\"g1\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnOutsidePageOpensInTheSystemAndOneOfTheShellsPagesStays() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "https://example.com/news");
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/news",
                shadowOf((ZenvoZaWebActivity) webView.getContext()).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html#pay");
        assertEquals("file:///android_asset/index.html#pay", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logoutCallsThePageBack() throws Exception {
        start().logout();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:onLogout()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void roleReportFromThePageArrivesWithItsFields() throws Exception {
        JSONObject role = new JSONObject().put("userid", "10001").put("username", "tester").put("role", "r1")
                .put("rolename", "勇者").put("serverid", "s1").put("servername", "一区").put("rolelevel", "7");
        start().submitRoleInfo(role.toString());
        settle();
        JSONObject received = server.received(602).get(0);
        for (String key : new String[] { "userid", "username", "role", "rolename", "serverid", "servername", "rolelevel" }) {
            assertEquals(role.getString(key), received.getString(key));
        }
    }
}
