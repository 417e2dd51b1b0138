package com.cylazo.zenvoza.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cylazo.zenvoza.server.GameServer;
import com.zenvoza.usdk.api.JsBridge;
import com.zenvoza.usdk.api.ZenvoZaWebActivity;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.device.ResIds;
import com.zenvoza.usdk.storage.SdkSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the H5 shell's launcher under Robolectric against the stand-in game server and plays the page's part:
 * it calls the `zenvoza` bridge as assets/index.html does (the WebView runs no JavaScript here), works the debug
 * plugin's screens, and prints the page loaded and every callback the page gets.
 * Run: mvn -q test -Dtest=WebShellRun
 */
@RunWith(RobolectricTestRunner.class)
public class WebShellRun {

    private WebView webView;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        SdkState.setAppContext(RuntimeEnvironment.getApplication());
        List<String> urls = Arrays.asList(server.url());
        SdkSettings.getPrefs().setBaseInterfaceUrls(urls);
        SdkSettings.getPrefs().setSdkInterfaceUrls(urls);
        SdkSettings.getPrefs().setPushInterfaceUrls(urls);
        System.out.println("game server stand-in: " + server.url());

        ZenvoZaWebActivity activity = Robolectric.buildActivity(ZenvoZaWebActivity.class).setup().get();
        settle();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        JsBridge page = (JsBridge) shadowOf(webView).getJavascriptInterface("zenvoza");
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());

        System.out.println("page: zenvoza.login() -> debug login screen -> register player1");
        page.login();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResIds.Id.tvGotoRegister).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(ResIds.Id.etUsername)).setText("player1");
        ((EditText) register.findViewById(ResIds.Id.etPassword)).setText("123456");
        register.findViewById(ResIds.Id.commonDialogBtnOk).performClick();
        settle();
        String login = callback();
        String userId = new JSONObject(login.substring(login.indexOf('{'), login.lastIndexOf('}') + 1)).getString("userid");

        String order = "{\"userid\":\"" + userId + "\",\"money\":6,\"outorderid\":\"%s\",\"serverid\":\"1\",\"role\":\"r1\",\"ext\":\"\"}";
        System.out.println("page: zenvoza.pay(" + String.format(order, "g1") + ") -> debug pay screen -> pay");
        page.pay(String.format(order, "g1"));
        settle();
        Dialog pay = ShadowDialog.getLatestDialog();
        System.out.println("  server order: " + ((TextView) pay.findViewById(ResIds.Id.tvPayIntro)).getText());
        pay.findViewById(ResIds.Id.btnPay).performClick();
        shadowOf(getMainLooper()).idle();
        callback();

        System.out.println("page: zenvoza.pay(" + String.format(order, "g2") + ") -> debug pay screen -> cancel");
        page.pay(String.format(order, "g2"));
        settle();
        ShadowDialog.getLatestDialog().findViewById(ResIds.Id.commonDialogBtnCancel).performClick();
        shadowOf(getMainLooper()).idle();
        callback();

        String role = "{\"userid\":\"" + userId + "\",\"username\":\"player1\",\"role\":\"r1\",\"rolename\":\"勇者\","
                + "\"serverid\":\"1\",\"servername\":\"一区\",\"rolelevel\":\"1\"}";
        System.out.println("page: zenvoza.submitRoleInfo(" + role + ")");
        page.submitRoleInfo(role);
        settle();
        System.out.println("  server got 602: " + server.received(602).get(0));

        System.out.println("page: zenvoza.logout()");
        page.logout();
        shadowOf(getMainLooper()).idle();
        callback();
        server.stop();
    }

    private String callback() {
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("  page called back: " + url);
        return url;
    }

    private static void settle() throws Exception {
        SdkState.runInBackground(() -> { }).get();
        shadowOf(getMainLooper()).idle();
    }
}
