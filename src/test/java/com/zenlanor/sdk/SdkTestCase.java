package com.zenlanor.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cylazo.zenvoza.server.AccountCmds;
import com.cylazo.zenvoza.server.GameServer;
import com.cylazo.zenvoza.server.PayCmds;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.AbsSDKConfig;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.api.online.CYouSDK;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.core.SdkWorker;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.storage.SdkSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Base of the CYouSDK tests: starts the game-server stand-in, points the SDK at it through the shell's settings
 * (as a run does), clears the SDK's static state, records the events the game gets and waits for threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static final long APP_ID = 1001;

    protected Application app;
    protected GameServer server;
    protected AccountCmds accounts;
    protected PayCmds pay;
    /** the events the game got, in order, with their data */
    protected final List<Integer> events = new CopyOnWriteArrayList<>();
    protected final List<Bundle> eventData = new CopyOnWriteArrayList<>();

    protected final AbsSDKConfig config = new AbsSDKConfig() {
        public long getAppId() {
            return APP_ID;
        }

        public String getAppKey() {
            return "test-key";
        }

        public int getOrientation() {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    };

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start();
        accounts = AccountCmds.of(server);
        pay = PayCmds.of(server);
        SdkState.setAppContext(app);
        SdkSettings.getPrefs().setSdkInterfaceUrls(Arrays.asList(server.url()));
        SdkUtils.configReady = false;
        SdkCore.loginInProgress = false;
        setStatic(UserCache.class, "currentUser", null);
        setStatic(UserCache.class, "cachedUser", null);
        for (User saved : UserFileStore.loadAllUsers()) {
            UserFileStore.deleteUser(saved);
        }
        setStatic(SdkUtils.class, "taskStarted", false);
        setStatic(CYouSDK.class, "isSetExceptionHandler", false);
        setStatic(SendCountManager.class, "instance", null);
        new File(CachePaths.commonConfigDir, "pay_record").delete();
        setStatic(PayRecordManager.class, "instance", null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Field worker = SdkWorker.class.getDeclaredField("instance");
        worker.setAccessible(true);
        if (worker.get(null) != null) {
            ((SdkWorker) worker.get(null)).quit();
            worker.set(null, null);
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A returning player: the account is on the server and saved on the device, and the game calls invokeLogin,
     * which opens the auto-login screen; waits for CODE_LOGIN_SUCCESS. Returns the game's activity.
     */
    protected Activity autoLogin(String userName, String password) {
        if (!server.users.containsKey(userName)) {
            server.addUser(userName, PasswordEncoder.encode(password));
        }
        UserFileStore.saveUser(new User("", userName, userName, password));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int logins = Collections.frequency(events, SDKEventCode.CODE_LOGIN_SUCCESS);
        CYouSDK.invokeLogin(game);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(AutoLoginActivity.class, intent).setup();
        await(() -> Collections.frequency(events, SDKEventCode.CODE_LOGIN_SUCCESS) > logins);
        return game;
    }

    /** CYouSDK.init as a game calls it, then waits for the remote config (501). */
    protected void initSdk() {
        CYouSDK.init(app, config, (code, data) -> {
            eventData.add(data);
            events.add(code);
        });
        await(() -> SdkUtils.configReady);
        joinThreadsOf(SdkCore.class);
    }

    /** Waits for the threads that run a task of this class (its anonymous Runnables) to end. */
    protected static void joinThreadsOf(Class<?> owner) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().startsWith(owner.getName() + "$")) {
                    try {
                        t.join(30_000);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
    }

    /** Runs the main looper (advancing the clock for delayed messages) until the condition holds; 30 s at most (slow machines). */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(2_000_000);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the game to get this event; returns its data. */
    protected Bundle awaitEvent(int code) {
        await(() -> events.contains(code));
        return eventData.get(events.indexOf(code));
    }
}
