package com.zenlanor.sdk.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.pay.card.PhoneCardPayActivity;
import com.zenlanor.sdk.SdkTestCase;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.api.online.CYouSDK;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.dialog.BindPhoneDialog;
import com.zenlanor.sdk.dialog.IdentityBeforePayActivity;
import com.zenlanor.sdk.fragment.AliPayFragment;
import com.zenlanor.sdk.fragment.CoinPurchaseFragment;
import com.zenlanor.sdk.fragment.PhoneCardPayFragment;
import com.zenlanor.sdk.fragment.UnionPayFragment;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.resource.PasswordEncoder;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** invokePayActivity: the gates, the pay screen, C-coin, phone card, recharge and the results the game gets. */
public class PayActivityTest extends SdkTestCase {

    private Activity game;

    @Before
    public void payModes() throws Exception {
        // 104 phone card: 10 C-coins a yuan, from 50 yuan one more as a present; the amounts to pick
        server.payModes.put(new JSONObject().put("paytype", 104).put("state", 1).put("payrange", new JSONArray().put("1|10000|10"))
                .put("coinrange", new JSONArray().put("50|10000|1")).put("selectoption", new JSONArray("[10,50,100]")));
        PayRecordManager.getInstance().recordPayType(0); // no last tab from an earlier test
    }

    /** Logs in through CYouSDK.invokeLogin with a saved user (AutoLoginActivity: 101, 203 pay modes, 501). */
    private void logIn(int coins) throws Exception {
        server.addUser("alice", PasswordEncoder.encode("secret12")).coin = coins;
        User saved = new User();
        saved.setUserName("alice");
        saved.setPassword("secret12");
        UserFileStore.saveUser(saved);
        initSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CYouSDK.invokeLogin(game);
        nextScreen(AutoLoginActivity.class);
        awaitEvent(1);
        events.clear();
        eventData.clear();
    }

    private static PayInfo order(int yuan) {
        PayInfo info = new PayInfo();
        info.setMoney(yuan);
        info.setOrderId("game-order-1");
        info.setServerId("s1");
        info.setRoleId("r1");
        return info;
    }

    /** The screen the SDK started last, created as the system would. */
    private <T extends Activity> T nextScreen(Class<T> expected) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A view of the screen's fragment of this class (every pay fragment has the same ids). */
    private static View view(Activity screen, Class<? extends Fragment> cls, int id) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f.getClass() == cls) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + cls);
    }

    private static Dialog awaitDialog(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void gatesAskForRealNameThenPhoneThenOpenThePayScreen() throws Exception {
        server.config.put("realnameauth_pay", 1).put("bindphonestate_pay", 1);
        logIn(0);
        CYouSDK.invokePayActivity(game, order(10));

        Activity identity = nextScreen(IdentityBeforePayActivity.class);
        ((EditText) identity.findViewById(Id.cyChineseUsername)).setText("张三");
        ((EditText) identity.findViewById(Id.cyUserIdentity)).setText("11010119900307123X");
        identity.findViewById(Id.cyCommonDialogBtnOk).performClick();
        await(identity::isFinishing);
        assertEquals(1, server.user("alice").realNameState);

        Activity bind = nextScreen(BindPhoneDialog.class);
        ((EditText) bind.findViewById(Id.cyEtPhone)).setText("13800001111");
        bind.findViewById(Id.cyTvSendCode).performClick();
        await(() -> accounts.smsCode("13800001111") != null);
        ((EditText) bind.findViewById(Id.cyEtSmscode)).setText(accounts.smsCode("13800001111"));
        bind.findViewById(Id.cyCommonDialogBtnOk).performClick();
        await(bind::isFinishing);
        assertEquals("13800001111", server.user("alice").phone);
        assertEquals("13800001111", UserCache.getBindPhoneNum());

        nextScreen(PayActivity.class);
    }

    @Test
    public void gatesFollowTheConfigValues() throws Exception {
        logIn(0);
        CYouSDK.invokePayActivity(game, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(game.getString(Str.cyPayinfoParameterCannotBeEmpty), ShadowToast.getTextOfLatestToast());

        SdkConfig.realNameAuthPay = 2; // a real name is a must: closing the form ends the payment
        CYouSDK.invokePayActivity(game, order(10));
        nextScreen(IdentityBeforePayActivity.class).finish(); // closed: back key or a touch outside
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        SdkConfig.realNameAuthPay = 1; // asked for, not a must
        CYouSDK.invokePayActivity(game, order(10));
        nextScreen(IdentityBeforePayActivity.class).finish();
        nextScreen(PayActivity.class);

        SdkConfig.realNameAuthPay = 0;
        SdkConfig.bindPhoneStatePay = 2; // a phone is a must: no cancel, back does nothing
        CYouSDK.invokePayActivity(game, order(10));
        Activity bind = nextScreen(BindPhoneDialog.class);
        assertEquals(View.GONE, bind.findViewById(Id.cyCommonDialogBtnCancel).getVisibility());
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(bind.isFinishing());

        SdkConfig.bindPhoneStatePay = 1;
        CYouSDK.invokePayActivity(game, order(10));
        nextScreen(BindPhoneDialog.class).findViewById(Id.cyCommonDialogBtnCancel).performClick();
        nextScreen(PayActivity.class);
        assertTrue(events.isEmpty());
    }

    @Test
    public void closedRealNameFormBeforeLoginStillOpensThePayScreen() throws Exception {
        initSdk(); // no current user
        SdkConfig.realNameAuthPay = 1;
        CYouSDK.invokePayActivity(Robolectric.buildActivity(Activity.class).setup().get(), order(10));
        nextScreen(IdentityBeforePayActivity.class).finish();
        nextScreen(PayActivity.class);
    }

    @Test
    public void coinPurchaseWithEnoughCoinsEndsInPaySuccess() throws Exception {
        logIn(500);
        CYouSDK.invokePayActivity(game, order(10));
        Activity pay = nextScreen(PayActivity.class);
        view(pay, CoinPurchaseFragment.class, Id.cyBtnSummit).performClick();
        awaitDialog(Id.cyBtnBackToGame).findViewById(Id.cyBtnBackToGame).performClick();
        assertEquals("game-order-1", awaitEvent(3).getString("extra_out_order_id"));
        assertEquals(400, server.user("alice").coin);
        assertEquals(400, UserCache.getCoinNum());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void tooFewCoinsLeadThroughTheNoticeToTheRechargeScreen() throws Exception {
        logIn(50);
        CYouSDK.invokePayActivity(game, order(10));
        Activity pay = nextScreen(PayActivity.class);
        view(pay, CoinPurchaseFragment.class, Id.cyBtnSummit).performClick();
        awaitDialog(Id.cyBtnRecharge).findViewById(Id.cyBtnRecharge).performClick();
        assertTrue(server.received(204).isEmpty());

        Activity recharge = nextScreen(RechargeActivity.class);
        assertEquals(pay.getString(Str.cyAccount) + "alice", text(recharge.findViewById(Id.cyUserName)));
        assertEquals(pay.getString(Str.cyCCoinBalance, "50"), text(recharge.findViewById(Id.cyCoinNum)));
    }

    @Test
    public void payScreenShowsEnabledTabsOnTheLastTabAndBackCancels() throws Exception {
        logIn(50);
        PayRecordManager.getInstance().recordPayType(4);
        server.user("alice").coin = 70;
        CYouSDK.invokePayActivity(game, order(10));
        Activity pay = nextScreen(PayActivity.class);
        assertEquals(View.GONE, pay.findViewById(Id.cyRechargetabRbAlipay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(Id.cyRechargetabRbPhonecard).getVisibility());
        assertTrue(view(pay, PhoneCardPayFragment.class, Id.cyBtnSummit).isShown());
        String balance = pay.getString(Str.cyCCoinBalance, "70"); // the balance (104) in the user header
        await(() -> balance.equals(text(view(pay, PhoneCardPayFragment.class, Id.cyCoinNum))));

        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitEvent(5);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void phoneCardRechargeAddsTheCoinsOnceTheServerMarksItPaid() throws Exception {
        logIn(0);
        CYouSDK.invokePayActivity(game, order(10));
        Activity pay = nextScreen(PayActivity.class);
        pay.findViewById(Id.cyRechargetabRbPhonecard).performClick();
        view(pay, PhoneCardPayFragment.class, Id.cyBtnSummit).performClick(); // an order can't be paid by card: recharge
        Activity recharge = nextScreen(RechargeActivity.class);
        assertTrue(view(recharge, PhoneCardPayFragment.class, Id.cyBtnSummit).isShown());

        GridView amounts = (GridView) view(recharge, PhoneCardPayFragment.class, Id.cyGridview);
        amounts.performItemClick(null, 1, 1);
        ((EditText) view(recharge, PhoneCardPayFragment.class, Id.cyEtCardNumber)).setText("1234567890123");
        ((EditText) view(recharge, PhoneCardPayFragment.class, Id.cyEtCardPassword)).setText("87654321");
        view(recharge, PhoneCardPayFragment.class, Id.cyBtnSummit).performClick();
        awaitDialog(Id.cyCommonDialogBtnOk).findViewById(Id.cyCommonDialogBtnOk).performClick();

        Intent cardIntent = shadowOf(app).peekNextStartedActivity();
        Activity card = nextScreen(PhoneCardPayActivity.class);
        Dialog check = awaitDialog(Id.cyBtnCheckPhoneCard);
        JSONObject created = server.received(201).get(0);
        assertEquals(104, created.getInt("paytype"));
        assertEquals(5000, created.getInt("money"));
        assertEquals(2, created.getInt("target"));
        check.findViewById(Id.cyBtnCheckPhoneCard).performClick();
        await(() -> server.received(202).size() > 0);
        assertFalse(card.isFinishing());
        this.pay.markPaid(server.received(202).get(0).getString("orderid"));
        await(card::isFinishing);

        shadowOf(recharge).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        await(recharge::isFinishing);
        assertEquals(recharge.getString(Str.cyRechargeSuccess) + "\n" + recharge.getString(Str.cyCCoinTips, 50, 550),
                ShadowToast.getTextOfLatestToast());
        assertEquals(550, server.user("alice").coin);
        assertEquals(550, UserCache.getCoinNum());
        assertEquals(4, PayRecordManager.getInstance().getLastPayTabIndex());
    }

    @Test
    public void cardFormOffersTheServersAmountsAndRefusesWhatTheCodeChecks() throws Exception {
        logIn(0);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(app, RechargeActivity.class).putExtra("tabResId", Id.cyRechargetabRbPhonecard)).setup().get();
        GridView amounts = (GridView) view(recharge, PhoneCardPayFragment.class, Id.cyGridview);
        for (int carrier : new int[] { Id.cyCardCucc, Id.cyCardCtcc, Id.cyCardCmcc }) {
            view(recharge, PhoneCardPayFragment.class, carrier).performClick();
            assertEquals(Arrays.asList("10", "50", "100"), Arrays.asList(amounts.getAdapter().getItem(0),
                    amounts.getAdapter().getItem(1), amounts.getAdapter().getItem(2)));
        }
        EditText number = (EditText) view(recharge, PhoneCardPayFragment.class, Id.cyEtCardNumber);
        EditText password = (EditText) view(recharge, PhoneCardPayFragment.class, Id.cyEtCardPassword);
        View submit = view(recharge, PhoneCardPayFragment.class, Id.cyBtnSummit);
        List<Object[]> cases = Arrays.asList(new Object[] { -1, "", "", Str.cyRechargeAmountMustGreaterThanZero },
                new Object[] { 0, "", "", Str.cyInputCardNum }, new Object[] { 0, "123456789", "", Str.cyCardNumLengthMustMoreThan10 },
                new Object[] { 0, "1234567890", "", Str.cyInputCardPassword },
                new Object[] { 0, "1234567890", "1234567", Str.cyRechargeCardPasswordLengthMustLargerThan8 });
        for (Object[] c : cases) {
            if ((int) c[0] >= 0) {
                amounts.performItemClick(null, (int) c[0], 0);
            }
            number.setText((String) c[1]);
            password.setText((String) c[2]);
            submit.performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(recharge.getString((int) c[3]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.received(201).isEmpty());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void rechargeFormsRefuseATooLargeAmountAndKeepTheirCardTypeWhenRecreated() throws Exception {
        logIn(0);
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        Activity recharge = screen.get();
        view(recharge, AliPayFragment.class, Id.cyPayOtherNumText).performClick();
        ((EditText) view(recharge, AliPayFragment.class, Id.cyEtCustomNum)).setText("99999999999");
        view(recharge, AliPayFragment.class, Id.cyBtnSummit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(recharge.getString(Str.cyTradeAmountMustGreaterThanZero), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(201).isEmpty());

        screen.recreate();
        List<String> labels = new ArrayList<>(); // restored and new card forms: half are debit card forms
        for (Fragment f : screen.get().getFragmentManager().getFragments()) {
            if (f instanceof UnionPayFragment) {
                labels.add(text(f.getView().findViewById(Id.cyBtnSummit)));
            }
        }
        assertEquals(labels.size() / 2, Collections.frequency(labels, app.getString(Str.cyUseSavingsDepositCardToPay)));
    }

    /** Taps the header's avatar, picks a picture from the album, crops it (as the system would) and waits for the upload. */
    private String changeAvatar(Activity screen, View head, byte[] picture) throws Exception {
        String before = UserCache.getUserHeadUrl();
        head.performClick();
        awaitDialog(Id.cyTvAlbum).findViewById(Id.cyTvAlbum).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(app).getNextStartedActivity();
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(UserFileStore.getUserIconPath(UserCache.getUserId()), cropped.getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(picture);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> !before.equals(UserCache.getUserHeadUrl()));
        assertArrayEquals(picture, pay.avatars.get(UserCache.getUserId()));
        return UserCache.getUserHeadUrl();
    }

    @Test
    public void avatarUploadFromThePayAndRechargeHeadersChangesTheHeadUrl() throws Exception {
        logIn(0);
        CYouSDK.invokePayActivity(game, order(10));
        Activity payScreen = nextScreen(PayActivity.class);
        String url = changeAvatar(payScreen, view(payScreen, CoinPurchaseFragment.class, Id.cyUserHead), new byte[] { 1, 2, 3 });
        assertEquals(server.user("alice").headUrl, url);

        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        url = changeAvatar(recharge, recharge.findViewById(Id.cyUserHead), new byte[] { 4, 5 });
        assertEquals(server.user("alice").headUrl, url);
        assertEquals(url, UserFileStore.findLoginUser().getUserHeadUrl());
    }
}
