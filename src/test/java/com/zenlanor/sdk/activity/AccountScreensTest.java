package com.zenlanor.sdk.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.zenlanor.sdk.AccountTestCase;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.api.online.CYouSDK;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.dialog.AccountInfoDialog;
import com.zenlanor.sdk.dialog.MessageDialog;
import com.zenlanor.sdk.fragment.LoginOptionsFragment;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.widget.TouchToChangeLinearLayout;
import com.zenlanor.sdk.widget.TouchToChangeRelativeLayout;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/** The account screens: register, forgot password, phone binding, guest upgrade, real name, LoginActivity, debug info. */
public class AccountScreensTest extends AccountTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** From the auto-login screen of a saved user to the account manager. */
    private Activity accountManager() {
        Activity login = autoLogin();
        tap(login, Id.cyLayoutAccountManager);
        return login;
    }

    @Test
    public void registerAnAccountWithRealNameAndLicence() throws Exception {
        server.config.put("realnameauth_reg", 2).put("registercoin", "10");
        initSdk();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(register, Id.cyAgreeServiceLicenseText);
        MessageDialog licence = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(licence, Id.cyTvDialogMessage).startsWith("用户协议\n"));
        licence.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertTrue(register.findViewById(Id.cyLayoutUserInfo).isShown()); // real name mandatory
        type(register, Id.cyLoginPassword, "abc123");
        for (String badName : new String[] { "abcd", "abcdefghij0123456789" }) {
            type(register, Id.cyLoginUsername, badName);
            tap(register, Id.cySummitRegisterButton);
            assertEquals(View.VISIBLE, register.findViewById(Id.cyRegisterAccountTips).getVisibility());
        }
        type(register, Id.cyLoginUsername, "player7");
        tap(register, Id.cySummitRegisterButton);
        assertEquals(app.getString(Str.cyEnterUserNameTips), toast());
        type(register, Id.cyChineseUsername, "张三");
        type(register, Id.cyUserIdentity, "11010519491231002X");
        tap(register, Id.cySummitRegisterButton);
        assertEquals("player7", loggedIn().getUserName());
        assertTrue(register.isFinishing());
        assertEquals(1, server.users.get("player7").realNameState);
        assertEquals(PasswordEncoder.encode("abc123"), server.users.get("player7").password);
        awaitToast("注册成功，获赠10");
    }

    @Test
    public void registerByPhone() throws Exception {
        initSdk();
        RegisterByPhoneActivity register = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        type(register, Id.cyEtPhone, "13800000002");
        tap(register, Id.cyTvSendCode);
        await(() -> accounts.smsCode("13800000002") != null);
        assertEquals(1, server.received(401).get(0).getInt("smstype"));
        type(register, Id.cyEtSmscode, "000000");
        type(register, Id.cyEtPassword, "abc123");
        tap(register, Id.cySummitRegisterButton);
        awaitToast("验证码错误");
        type(register, Id.cyEtSmscode, accounts.smsCode("13800000002"));
        tap(register, Id.cySummitRegisterButton);
        User user = loggedIn();
        assertEquals("13800000002", user.getUserName());
        assertEquals("abc123", UserCache.getPassword());
    }

    @Test
    public void forgotPasswordGivesTheSavedUserANewOne() throws Exception {
        saveUser("nophone1", "abc123");
        Account account = saveUser("player1", "abc123");
        account.phone = "13800000003";
        server.config.put("qqtip", "客服QQ：10000").put("phonetip", "客服电话：400-000");
        initSdk();
        Intent intent = new Intent(app, ForgetPasswordActivity.class).putExtra("user_username_key", "nophone1");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        tap(forget, Id.cyBtnNextStep);
        await(() -> forget.findViewById(Id.cyLayoutNoBindPhone).isShown());
        assertEquals("客服QQ：10000", text(forget, Id.cyTvServiceQq));
        assertEquals("客服电话：400-000", text(forget, Id.cyTvServicePhone));

        intent.putExtra("user_username_key", "player1");
        tap(Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get(), Id.cyBtnNextStep);
        ForgetPasswordValidateActivity validate = next(ForgetPasswordValidateActivity.class);
        assertTrue(text(validate, Id.cyGetPasswordPhone).endsWith("*****0003"));
        tap(validate, Id.cyGetDynamicPassword);
        await(() -> accounts.smsCode("13800000003") != null);
        await(() -> validate.findViewById(Id.cyGetDynamicPasswordText).isShown());
        assertEquals(4, SendCountManager.getInstance().getCount(2));
        type(validate, Id.cyGetDynamicPasswordEdittext, "000000");
        Semaphore verifying = new Semaphore(0); // holds the answer to the verify request (402)
        server.filter(402, body -> { verifying.acquireUninterruptibly(); verifying.release(); return body; });
        tap(validate, Id.cyBtnNextStep);
        await(() -> server.received(402).size() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the resend countdown ticks
        assertTrue(validate.findViewById(Id.cyLoading).isShown());
        verifying.release();
        awaitToast("验证码错误");
        type(validate, Id.cyGetDynamicPasswordEdittext, accounts.smsCode("13800000003"));
        tap(validate, Id.cyBtnNextStep);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, Id.cyGetPasswordAccout, "12");
        tap(reset, Id.cyBtnNextStep);
        assertEquals(app.getString(Str.cyPasswordRuleReset), toast());
        type(reset, Id.cyGetPasswordAccout, "newpass9");
        tap(reset, Id.cyBtnNextStep);
        await(reset::isFinishing);
        assertEquals(PasswordEncoder.encode("newpass9"), account.password);
        assertEquals("newpass9", UserFileStore.findLoginUser().getPassword());
        assertEquals("player1", UserFileStore.findLoginUser().getUserName());
    }

    @Test
    public void bindAndUnbindPhoneFromTheAccountManager() throws Exception {
        Account account = saveUser("player1", "abc123");
        Activity login = accountManager();
        Button bindButton = (Button) login.findViewById(Id.cyBtnBindOrUnbindPhone);
        assertEquals(app.getString(Str.cyBindPhoneText), bindButton.getText().toString());
        bindButton.performClick();
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        tap(bind, Id.cyTvGetcaptcha);
        assertEquals(app.getString(Str.cyInputYourPhoneNum), toast());
        type(bind, Id.cyEtBindnum, "13800000004");
        tap(bind, Id.cyTvGetcaptcha);
        await(() -> bind.findViewById(Id.cyTvSmsRemainTime).isShown());
        assertEquals(app.getString(Str.cySendAuthcodeSuccessAndBalanceNum, 4), text(bind, Id.cyTvSmsRemainTime));
        type(bind, Id.cyEtCaptchanum, "000000");
        tap(bind, Id.cyBtnOk);
        awaitToast("验证码错误");
        type(bind, Id.cyEtCaptchanum, accounts.smsCode("13800000004"));
        tap(bind, Id.cyBtnOk);
        await(bind::isFinishing);
        assertEquals("13800000004", account.phone);
        assertEquals("13800000004", UserFileStore.findLoginUser().getBindPhoneNum());
        await(() -> app.getString(Str.cyUnbindedPhone).equals(bindButton.getText().toString()));

        bindButton.performClick();
        UnBindPhoneActivity unbind = next(UnBindPhoneActivity.class);
        assertEquals("13800000004", text(unbind, Id.cyTvPhone));
        tap(unbind, Id.cyTvGetcaptcha);
        await(() -> unbind.findViewById(Id.cyTvSmsRemainTime).isShown());
        assertEquals(4, server.received(401).get(1).getInt("smstype"));
        assertEquals(3, SendCountManager.getInstance().getCount(3));
        type(unbind, Id.cyEtCaptchanum, accounts.smsCode("13800000004"));
        tap(unbind, Id.cyBtnOk);
        await(unbind::isFinishing);
        assertEquals("", account.phone);
        assertEquals("", UserFileStore.findLoginUser().getBindPhoneNum());
    }

    @Test
    public void guestUpgradesToItsOwnNameAndPassword() throws Exception {
        initSdk();
        CYouSDK.invokeLogin(game());
        next(AutoLoginActivity.class);
        assertEquals("guest1", loggedIn().getUserName());
        events.clear();
        eventData.clear();
        CYouSDK.invokeLogin(game());
        Activity login = next(AutoLoginActivity.class);
        tap(login, Id.cyLayoutAccountManager);
        fragmentView(login, LoginOptionsFragment.class).findViewById(Id.cyBtnResetAccount).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(login.findViewById(Id.cyEtResetUsername).isShown());
        type(login, Id.cyEtResetUsername, "abc");
        type(login, Id.cyEtResetPassword, "pass999");
        tap(login, Id.cyBtnResetAccount);
        assertEquals(View.VISIBLE, login.findViewById(Id.cyTvResetUsernameWrongTips).getVisibility());
        type(login, Id.cyEtResetUsername, "player9");
        type(login, Id.cyEtResetPassword, "pass999");
        tap(login, Id.cyBtnResetAccount);
        User user = loggedIn();
        assertEquals("player9", user.getUserName());
        assertEquals(0, user.getIsAuto());
        assertEquals("pass999", UserCache.getPassword());
        assertEquals(PasswordEncoder.encode("pass999"), server.users.get("player9").password);
        assertEquals(1, UserFileStore.loadAllUsers().size()); // the guest's entry is the renamed account
    }

    @Test
    public void guestWithoutASavedEntryUpgradesFromThePayResult() throws Exception {
        initSdk();
        CYouSDK.invokeLogin(game());
        next(AutoLoginActivity.class);
        assertEquals("guest1", loggedIn().getUserName());
        UserFileStore.deleteUser(UserCache.getCurrentUser()); // its saved entry is gone
        Intent intent = new Intent(app, AutoLoginActivity.class).putExtra(AutoLoginActivity.entranceKey, 19);
        Activity reset = Robolectric.buildActivity(AutoLoginActivity.class, intent).setup().get();
        type(reset, Id.cyEtResetUsername, "player9");
        type(reset, Id.cyEtResetPassword, "pass999");
        tap(reset, Id.cyBtnResetAccount);
        await(reset::isFinishing);
        assertEquals(PasswordEncoder.encode("pass999"), server.users.get("player9").password);
    }

    @Test
    public void realNameStateAndSubmission() throws Exception {
        saveUser("player1", "abc123");
        Activity login = accountManager();
        tap(login, Id.cyBtnSubmitUserinfo);
        SubmitUserInfoActivity submit = next(SubmitUserInfoActivity.class);
        await(() -> server.received(115).size() == 1);
        tap(submit, Id.cyBtnSummit);
        assertEquals(app.getString(Str.cyEnterUserNameTips), toast());
        type(submit, Id.cyChineseUsername, "张三");
        type(submit, Id.cyUserIdentity, "1234");
        tap(submit, Id.cyBtnSummit);
        awaitToast("姓名或身份证号错误");
        type(submit, Id.cyUserIdentity, "11010519491231002X");
        tap(submit, Id.cyBtnSummit);
        await(submit::isFinishing);
        assertEquals(1, server.users.get("player1").realNameState);

        tap(login, Id.cyBtnSubmitUserinfo);
        SubmitUserInfoActivity again = next(SubmitUserInfoActivity.class);
        await(() -> !again.findViewById(Id.cyBtnSummit).isEnabled());
        assertEquals("张三", text(again, Id.cyChineseUsername));
        assertEquals(app.getString(Str.cySubmitUserinfoOkTips), text(again, Id.cyBtnSummit));
    }

    @Test
    public void loginActivityIsDeclaredAndLogsIn() throws Exception {
        saveUser("player1", "abc123");
        server.users.get("player1").password = PasswordEncoder.encode("newpass1");
        initSdk();
        app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, LoginActivity.class), 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("player1", text(login, Id.cyEtUsername));
        tap(login, Id.cyBtnLogin);
        awaitToast("密码错误");
        type(login, Id.cyEtPassword, "newpass1");
        tap(login, Id.cyBtnLogin);
        assertEquals("player1", loggedIn().getUserName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountInfoDialogFromTheLoginForm() throws Exception {
        saveUser("player1", "abc123");
        Activity login = accountManager();
        tap(login, Id.cyBtnChangeAccount);
        login.findViewById(Id.cyBtnRegister).performLongClick();
        AccountInfoDialog info = (AccountInfoDialog) ShadowDialog.getLatestDialog();
        info.findViewById(Id.cyBtn1).performClick();
        assertTrue(text(info, Id.cyTvInfo).contains(android.os.Build.MODEL));
        info.findViewById(Id.cyBtn2).performClick();
        assertEquals(app.getString(Str.cyHasNotRechargeRecord), text(info, Id.cyTvInfo));
        info.findViewById(Id.cyBtn3).performClick();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(Str.cyIsSureToClearCachaData), text(confirm, Id.cyTvDialogMessage));
        confirm.findViewById(Id.cyCommonDialogBtnOk).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(app.getString(Str.cyCachaDataHasBeenClear), text(info, Id.cyTvInfo));
    }

    @Test
    public void touchToChangeLayoutsPassATapToTheirClickListener() {
        List<View> clicked = new ArrayList<>();
        ViewGroup[] rows = { new TouchToChangeLinearLayout(app), new TouchToChangeRelativeLayout(app) };
        for (ViewGroup row : rows) {
            row.setOnClickListener(clicked::add);
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertEquals(Arrays.asList(rows), clicked);
    }
}
