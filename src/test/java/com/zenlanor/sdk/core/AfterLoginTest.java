package com.zenlanor.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.download.DownloadCenter;
import com.zenlanor.download.DownloadFile;
import com.zenlanor.download.IProgressListener;
import com.zenlanor.sdk.SdkTestCase;
import com.zenlanor.sdk.dialog.CollectContactActivity;
import com.zenlanor.sdk.dialog.IdentityAfterLoginActivity;
import com.zenlanor.sdk.dialog.InstallConfirmActivity;
import com.zenlanor.sdk.dialog.OfflineForceActivity;
import com.zenlanor.sdk.dialog.OnlineControlActivity;
import com.zenlanor.sdk.dialog.OnlineControlIdentityActivity;
import com.zenlanor.sdk.dialog.ServiceMsgActivity;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.session.UserCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What runs after CODE_LOGIN_SUCCESS (EventDispatcher): contact, identity, anti-addiction, update. */
public class AfterLoginTest extends SdkTestCase {

    private final List<Intent> started = new ArrayList<>();

    @Test
    public void accountStateOneAsksForAContactAndSendsThePhone() throws Exception {
        accounts.accountState.put("state", 1).put("title", "完善联系方式").put("tip", "请留下手机号或QQ号");
        initSdk();
        autoLogin("player1", "secret1");
        Intent intent = awaitStarted(CollectContactActivity.class);
        CollectContactActivity screen = Robolectric.buildActivity(CollectContactActivity.class, intent).setup().get();
        assertEquals("请留下手机号或QQ号", text(screen, Id.cyTvTips));

        ((EditText) screen.findViewById(Id.cyEtPhone)).setText("12345");
        screen.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertEquals("请输入正确的手机号", toast());
        ((EditText) screen.findViewById(Id.cyEtPhone)).setText("13800138000");
        screen.findViewById(Id.cyCommonDialogBtnOk).performClick();
        await(screen::isFinishing);
        JSONObject sent = server.received(802).get(0);
        assertEquals("13800138000", sent.getString("phone"));
        assertEquals("player1", sent.getString("username"));
        assertFalse("the identity screen is not asked for", startedAny(IdentityAfterLoginActivity.class));
    }

    @Test
    public void aPlayerWithoutRealNameMustGiveItWhenTheConfigAsks() throws Exception {
        server.config.put("realnameauth_loginafter", 2).put("realnameauth_loginaftertip", "根据规定请实名");
        initSdk();
        autoLogin("player1", "secret1");
        IdentityAfterLoginActivity screen = Robolectric
                .buildActivity(IdentityAfterLoginActivity.class, awaitStarted(IdentityAfterLoginActivity.class)).setup().get();
        assertEquals("根据规定请实名", text(screen, Id.cyTvTips));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("must be filled in", screen.isFinishing());

        fillIdentity(screen, "张三", "1234");
        await(() -> !server.received(116).isEmpty() && screen.findViewById(Id.cyCommonDialogBtnOk).isEnabled());
        assertEquals("姓名或身份证号错误", toast());
        fillIdentity(screen, "张三", "11010119900307123X");
        await(screen::isFinishing);
        assertEquals(1, UserCache.getRealNameState());
        assertEquals("11010119900307123X", server.users.get("player1").idCard);
    }

    @Test
    public void antiAddictionLeadsFromTheWarningToIdentityToForcedOffline() throws Exception {
        server.config.put("fcmstate", 1).put("fcminterval", 30);
        accounts.antiAddiction.put("fcmstate", 1).put("fcminterval", 30).put("fcmtype", 2)
                .put("fcmtip", "您已在线3小时").put("fcmtip2", "请填写身份信息");
        accounts.forceOffline = 1;
        initSdk();
        autoLogin("player1", "secret1");
        OnlineControlActivity warning = Robolectric
                .buildActivity(OnlineControlActivity.class, awaitStarted(OnlineControlActivity.class)).setup().get();
        assertEquals("您已在线3小时", text(warning, Id.cyTvDialogMessage));
        await(() -> server.received(803).size() >= 2);

        warning.findViewById(Id.cyCommonDialogBtnOk).performClick();
        Intent intent = awaitStarted(OnlineControlIdentityActivity.class);
        assertEquals(2, intent.getIntExtra("key_fcm_type", 0));
        OnlineControlIdentityActivity identity = Robolectric.buildActivity(OnlineControlIdentityActivity.class, intent)
                .setup().get();
        assertEquals("请填写身份信息", text(identity, Id.cyTvTips));
        fillIdentity(identity, "张三", "11010119900307123X");
        Intent offline = awaitStarted(OfflineForceActivity.class);
        OfflineForceActivity last = Robolectric.buildActivity(OfflineForceActivity.class, offline).setup().get();
        assertEquals("您已被强制下线", text(last, Id.cyTvDialogMessage));
        last.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anUpdateIsDownloadedOnWifiAndThenOfferedForInstall() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        server.updatePackage = apk;
        server.update.put("appname", "我的游戏").put("packagename", app.getPackageName()).put("versioncode", 2)
                .put("versionname", "1.1").put("icon", "").put("tip", "新版本1.1。").put("forceshow", true);
        server.config.put("downloadfinishtips", "已下载完成，可以安装");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        initSdk();

        autoLogin("player1", "secret1");
        File[] saved = new File[1];
        await(() -> (saved[0] = downloaded()) != null);
        assertArrayEquals(apk, Files.readAllBytes(saved[0].toPath()));
        assertFalse(startedAny(InstallConfirmActivity.class));

        autoLogin("player1", "secret1");
        Intent intent = awaitStarted(InstallConfirmActivity.class);
        assertEquals(saved[0].getPath(), intent.getStringExtra("key_file_path"));
        InstallConfirmActivity prompt = Robolectric.buildActivity(InstallConfirmActivity.class, intent).setup().get();
        assertEquals("新版本1.1。已下载完成，可以安装", text(prompt, Id.cyTvDialogMessage));
        prompt.findViewById(Id.cyCommonDialogBtnOk).performClick();
        Intent install = awaitStartedAction(Intent.ACTION_VIEW);
        assertEquals(saved[0].getPath(), install.getData().getPath());
    }

    @Test
    public void aCompletedDownloadThatFailsAgainIsNoLongerRecordedAfterARestart() throws Exception {
        initSdk();
        String path = CachePaths.apkDir + "again.apk";
        List<Integer> ends = new ArrayList<>();
        IProgressListener listener = new IProgressListener() {
            public void onProgressChanged(DownloadFile file, int state) {
                if (state == 5) {
                    ends.add(state);
                }
            }

            public void onError(DownloadFile file, int errorCode) {
                ends.add(errorCode);
            }
        };
        for (byte[] served : new byte[][] { { 1, 2, 3 }, null }) {
            server.updatePackage = served;
            com.zenlanor.download.DownloadHelper.download(server.base() + "/files/again.apk", path, listener);
            await(() -> ends.size() == (served == null ? 2 : 1));
        }
        assertEquals(Arrays.asList(5, 404), ends);
        Field files = DownloadCenter.class.getDeclaredField("downloadFiles");
        files.setAccessible(true);
        ((Map<?, ?>) files.get(null)).clear(); // a restart
        assertNull(DownloadCenter.getDownloadFile(path));
    }

    @Test
    public void aServiceMessageIsShownUntilRead() throws Exception {
        String msg = new JSONObject().put("msgid", 7).put("title", "维护公告").put("content", "今晚<b>维护</b>")
                .put("opttype", 0).toString();
        server.config.put("servicemsg", msg);
        initSdk();
        autoLogin("player1", "secret1");
        Intent intent = awaitStarted(ServiceMsgActivity.class);
        assertEquals(msg, intent.getStringExtra("key_msg"));
        ServiceMsgActivity first = Robolectric.buildActivity(ServiceMsgActivity.class, intent).setup().get();
        assertEquals("今晚维护", text(first, Id.cyTvDialogMessage));
        first.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertTrue(first.isFinishing());
        assertTrue("a read message is not shown again",
                Robolectric.buildActivity(ServiceMsgActivity.class, intent).setup().get().isFinishing());
        String forced = new JSONObject(msg).put("isforce", 1).toString();
        assertFalse(Robolectric.buildActivity(ServiceMsgActivity.class, new Intent(intent).putExtra("key_msg", forced))
                .setup().get().isFinishing());
    }

    private File downloaded() {
        File[] files = new File(CachePaths.apkDir).listFiles((dir, name) -> name.startsWith("我的游戏-"));
        return files == null || files.length == 0 || files[0].length() == 0 ? null : files[0];
    }

    private static void fillIdentity(Activity screen, String name, String idCard) {
        ((EditText) screen.findViewById(Id.cyChineseUsername)).setText(name);
        ((EditText) screen.findViewById(Id.cyUserIdentity)).setText(idCard);
        screen.findViewById(Id.cyCommonDialogBtnOk).performClick();
    }

    private static String toast() {
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void collectStarted() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
    }

    private boolean startedAny(Class<?> screen) {
        collectStarted();
        return started.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** Waits for the SDK to start this screen; returns (and takes) its intent. */
    private Intent awaitStarted(Class<?> screen) {
        await(() -> startedAny(screen));
        Intent found = started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(screen.getName())).findFirst().get();
        started.remove(found);
        return found;
    }

    private Intent awaitStartedAction(String action) {
        await(() -> {
            collectStarted();
            return started.stream().anyMatch(i -> action.equals(i.getAction()));
        });
        return started.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }
}
