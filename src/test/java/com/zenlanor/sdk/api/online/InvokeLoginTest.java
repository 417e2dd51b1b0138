package com.zenlanor.sdk.api.online;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.AccountTestCase;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.dialog.IdentityBeforeRegisterActivity;
import com.zenlanor.sdk.dialog.PhoneRegisterActivity;
import com.zenlanor.sdk.fragment.LoginOptionsFragment;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The jobs of CYouSDK.invokeLogin: guest account, saved-user login, the account form, switching accounts. */
public class InvokeLoginTest extends AccountTestCase {

    @Test
    public void guestAccountWhenNoUserIsSaved() throws Exception {
        server.payModes.put(new JSONObject().put("paytype", 2).put("state", 1)
                .put("payrange", new JSONArray().put("1|1000|1")).put("coinrange", new JSONArray().put("1|1000|10")));
        initSdk();
        CYouSDK.invokeLogin(game());
        AutoLoginActivity login = next(AutoLoginActivity.class);
        User user = loggedIn();
        assertEquals("guest1", user.getUserName());
        assertEquals(1, user.getIsAuto());
        assertTrue(login.isFinishing());
        assertEquals(1, server.received(112).size());
        assertTrue(CoinCalculator.isPayTypeEnabled(2));
        assertFalse(CoinCalculator.isPayTypeEnabled(6));
        // the saved guest logs in again with the password the server gave it
        String password = UserCache.getPassword();
        assertFalse(password.isEmpty());
        assertEquals(server.users.get("guest1").password, PasswordEncoder.encode(password));
    }

    @Test
    public void realNameFirstWhenTheConfigAsksForIt() throws Exception {
        initSdk();
        server.config.put("realnameauth_regbefore", 1);
        SdkUtils.configReady = false; // login loads the config again (501)
        CYouSDK.invokeLogin(game());
        IdentityBeforeRegisterActivity identity = next(IdentityBeforeRegisterActivity.class);
        assertEquals(1, SdkConfig.realNameAuthRegBefore);
        type(identity, Id.cyChineseUsername, "张三");
        type(identity, Id.cyUserIdentity, "1234");
        identity.findViewById(Id.cyCommonDialogBtnOk).performClick();
        awaitToast("姓名或身份证号错误");
        type(identity, Id.cyUserIdentity, "11010519491231002X");
        identity.findViewById(Id.cyCommonDialogBtnOk).performClick();
        next(AutoLoginActivity.class);
        User user = loggedIn();
        assertEquals(1, user.getRealNameState());
        assertEquals("11010519491231002X", server.received(112).get(0).getString("idcard"));
    }

    @Test
    public void phoneRegistrationWhenTheConfigTurnsItOn() throws Exception {
        server.config.put("phoneregstate", 1);
        initSdk();
        CYouSDK.invokeLogin(game());
        PhoneRegisterActivity register = next(PhoneRegisterActivity.class);
        type(register, Id.cyEtPhone, "13800000001");
        register.findViewById(Id.cyTvSendCode).performClick();
        await(() -> accounts.smsCode("13800000001") != null);
        type(register, Id.cyEtSmscode, accounts.smsCode("13800000001"));
        type(register, Id.cyEtPassword, "12");
        register.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertEquals("请输入6-16位密码", toast());
        type(register, Id.cyEtPassword, "abc123");
        register.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertEquals("13800000001", loggedIn().getUserName());
        assertEquals("13800000001", loggedIn().getBindPhoneNum());
    }

    @Test
    public void savedUserLogsInWithItsCredentials() throws Exception {
        saveUser("player1", "abc123");
        Activity login = autoLogin();
        assertEquals("player1", ((TextView) login.findViewById(Id.cyTvUsername)).getText().toString());
        assertEquals("player1", loggedIn().getUserName());
        assertEquals("abc123", UserCache.getPassword());
        assertEquals(1, server.received(101).size());
        // the saved account and the user's cache string keep no plain password
        String saved = new String(Files.readAllBytes(new File(CachePaths.commonUdDir, "users").toPath()), "UTF-8");
        assertFalse(saved.contains("abc123") || UserCache.getCurrentUser().toString().contains("abc123"));
    }

    @Test
    public void wrongSavedPasswordOpensTheAccountForm() {
        saveUser("player1", "abc123");
        server.users.get("player1").password = PasswordEncoder.encode("newpass1");
        Activity login = autoLogin();
        assertEquals("密码错误", awaitEvent(2).getString("extra_error_message"));
        assertFalse(CYouSDK.isLogin());
        EditText password = (EditText) login.findViewById(Id.cyEtPassword);
        assertTrue(password.isShown());
        password.setText("12");
        login.findViewById(Id.cyBtnLogin).performClick();
        assertEquals(View.VISIBLE, login.findViewById(Id.cyTvPasswordWrongTips).getVisibility());
        password.setText("newpass1");
        login.findViewById(Id.cyBtnLogin).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(login.findViewById(Id.cyTvLoginLoadingMsg).isShown());
        assertEquals("player1", loggedIn().getUserName());
        assertEquals("newpass1", UserFileStore.findLoginUser().getPassword());
    }

    @Test
    public void accountManagerSwitchesToAnotherSavedAccount() {
        saveUser("player2", "pass222");
        saveUser("player3", "pass333");
        saveUser("player1", "abc123");
        Activity login = autoLogin();
        login.findViewById(Id.cyLayoutAccountManager).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(login.findViewById(Id.cyBtnChangeAccount).isShown());
        assertFalse(fragmentView(login, LoginOptionsFragment.class).findViewById(Id.cyBtnResetAccount).isShown()); // not a guest
        login.findViewById(Id.cyBtnChangeAccount).performClick();
        shadowOf(getMainLooper()).idle();
        login.findViewById(Id.ibSwitchAccount).performClick();
        ListView accounts = (ListView) login.findViewById(Id.cySwitchaccountview);
        shadowOf(accounts).populateItems();
        assertEquals(3, accounts.getCount());
        // long press: delete mode; delete player3
        accounts.getOnItemLongClickListener().onItemLongClick(accounts, accounts.getChildAt(0), 0, 0);
        shadowOf(accounts).populateItems();
        View player3 = accounts.getChildAt(1);
        assertEquals("player3", ((TextView) player3.findViewById(Id.cyAllUserText)).getText().toString());
        player3.findViewById(Id.cyAllUserDelButton).performClick();
        assertEquals(2, UserFileStore.loadAllUsers().size());
        shadowOf(accounts).populateItems();
        shadowOf(accounts).performItemClick(1);
        assertEquals("player2", ((EditText) login.findViewById(Id.cyEtUsername)).getText().toString());
        login.findViewById(Id.cyBtnLogin).performClick();
        assertEquals("player2", loggedIn().getUserName());
        assertFalse(events.contains(2));
    }
}
