package com.cylazo.zenvoza.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylazo.zenvoza.server.GameServer;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.storage.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Opens the example game under Robolectric against the stand-in game server and presses its buttons as a player
 * does: login (the SDK's first screen, then a guest account), role report, and login again through the account
 * manager and the account form. Prints the texts of each SDK screen and the events the game gets.
 * Run: mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        SdkState.setAppContext(RuntimeEnvironment.getApplication());
        SdkSettings.getPrefs().setSdkInterfaceUrls(Arrays.asList(server.url()));
        System.out.println("game server stand-in: " + server.url());

        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        settle(() -> SdkUtils.configReady);
        show("the game", game);

        press(game, "登录");
        Activity sdk = startedActivity();
        show("the SDK's first screen", sdk);
        settle(sdk::isFinishing);
        press(game, "当前用户");
        press(game, "提交角色");
        settle(() -> !server.received(602).isEmpty());
        System.out.println("  server got 602: " + server.received(602).get(0));

        press(game, "登录");
        sdk = startedActivity();
        System.out.println("player: taps the account manager");
        sdk.findViewById(Id.cyLayoutAccountManager).performClick();
        settle(() -> true);
        show("the account manager", sdk);
        System.out.println("player: taps 切换账号");
        sdk.findViewById(Id.cyBtnChangeAccount).performClick();
        settle(() -> true);
        show("the login screen", sdk);
        System.out.println("player: taps 登录");
        sdk.findViewById(Id.cyBtnLogin).performClick();
        settle(sdk::isFinishing);
        server.stop();
    }

    private static void press(Activity game, String text) {
        System.out.println("player: presses " + text);
        find(game.getWindow().getDecorView(), text).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity startedActivity() throws Exception {
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Prints the texts shown on this screen, one per line (fields as [hint: text]). */
    private static void show(String title, Activity screen) {
        System.out.println("screen: " + title + " (" + screen.getClass().getSimpleName() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            System.out.println("  [" + field.getHint() + ": " + (hidden ? field.getText().toString().replaceAll(".", "*")
                    : field.getText()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", "\n  "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper, the clock advancing, until the condition holds (10 s at most). */
    private static void settle(BooleanSupplier condition) throws Exception {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        shadowOf(getMainLooper()).idle();
    }
}
