package com.zenlanor.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.api.online.CYouSDK;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.session.UserFileStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SdkTestCase with what the account screens' tests share: the game, started screens, saved users, taps and toasts. */
public abstract class AccountTestCase extends SdkTestCase {

    /** A game activity, as the one that calls the SDK. */
    protected Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the SDK to start an activity of this class and creates it from the intent. */
    protected <T extends Activity> T next(Class<T> cls) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** An account the server knows and the SDK has saved (as after an earlier login). */
    protected Account saveUser(String name, String password) {
        Account account = server.addUser(name, PasswordEncoder.encode(password));
        User user = new User(account.userId, name, name, password);
        UserFileStore.saveUser(user);
        return account;
    }

    /** init, then invokeLogin with a saved user: the auto-login screen, its login not yet sent. */
    protected Activity autoLogin() {
        initSdk();
        CYouSDK.invokeLogin(game());
        return next(com.zenlanor.sdk.activity.AutoLoginActivity.class);
    }

    /** The user the game got with the login event; checks the game sees it logged in and never its password. */
    protected User loggedIn() {
        User user = (User) awaitEvent(1).getSerializable("extra_user");
        assertEquals("", user.getPassword());
        assertTrue(CYouSDK.isLogin());
        assertEquals(user.getUserName(), CYouSDK.getCurrentUser().getUserName());
        assertEquals("", CYouSDK.getCurrentUser().getPassword());
        assertEquals(user.getUserName(), UserFileStore.findLoginUser().getUserName());
        return user;
    }

    /** The view of the fragment of this class in the activity (the login fragments share some ids). */
    protected static View fragmentView(Activity a, Class<?> cls) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The latest toast, after the main looper ran. */
    protected static String toast() {
        shadowOf(getMainLooper()).idle();
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** Waits for this toast. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
