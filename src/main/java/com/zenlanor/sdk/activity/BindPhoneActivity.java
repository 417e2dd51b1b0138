/*
 * Binds a phone number to the account by way of an SMS code. Taps on the code link and the OK
 * button check input on the UI thread, then post background message 32 (send code) or 33 (bind).
 * The background handler runs the network call and answers with UI messages 16 to 21, which drive
 * the countdown, the progress dialog, the toasts and the local send balance. Credentials come from
 * the logged-in user when there is one, otherwise from the cached user. A successful bind stores
 * the number on that user, saves it, broadcasts a state-change intent and finishes.
 */
package com.zenlanor.sdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.request.PhoneBindApi;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

public class BindPhoneActivity extends BaseCommonTitleFragmentActivity implements
        OnClickListener {
    
    private TextView accountView;
    private EditText phoneInput;
    private TextView countdownView;
    private EditText codeInput;
    private Button submitButton;
    private TextView remainingCountView;
    private ProgressDialog progressDialog;
    
    /**
     * Seconds left before the code link is enabled again. It is reset to 60 when the countdown
     * ends or a send fails.
     */
    private int countdownSeconds = 60;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.Layout.cyActivityBindPhone);
        
        setTitleText(getString(ResourceLookup.Str.cyRechargeBindphone));
        
        initViews();
        initData();
    }
    
    private void initViews() {
        accountView = (TextView) findViewById(ResourceLookup.Id.cyTvUsername);
        phoneInput = (EditText) findViewById(ResourceLookup.Id.cyEtBindnum);
        countdownView = (TextView) findViewById(ResourceLookup.Id.cyTvGetcaptcha);
        codeInput = (EditText) findViewById(ResourceLookup.Id.cyEtCaptchanum);
        submitButton = (Button) findViewById(ResourceLookup.Id.cyBtnOk);
        remainingCountView = (TextView) findViewById(ResourceLookup.Id.cyTvSmsRemainTime);
    }
    
    private void initData() {
        countdownView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        // Falls back to the cached name when nobody is logged in, the same choice
        // handleBackgroundMessage makes for credentials.
        if (UserCache.isLoggedIn()) {
            accountView.setText(UserCache.getUserName());
        } else {
            accountView.setText(UserCache.getCachedUserName());
        }
        
        // The dialog is created once and reused: message 17 shows it, and 20 or 21 dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.Id.cyTvGetcaptcha) { //发送验证码操作
                    
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
            } else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                ToastUtils.show(getString(ResourceLookup.Str.cyInputYourPhoneNum));
            } else if (SendCountManager.getInstance().getCount(3) <= 0) {
                ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, 0));
            } else {
                hideSoftInput(this);
                // The link is disabled before posting so a second tap can't queue another send.
                // The countdown end or a failure enables it again.
                countdownView.setEnabled(false);
                sendEmptyBackgroundMessage(32);
            }
            
        } else if (v.getId() == ResourceLookup.Id.cyBtnOk) { //提交操作
            
            hideSoftInput(this);
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
            } else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                ToastUtils.show(getString(ResourceLookup.Str.cyInputYourPhoneNum));
            } else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                ToastUtils.show(getString(ResourceLookup.Str.cyInputYourAuthcode));
            } else {
                sendEmptyBackgroundMessage(33);
            }
            
        }
    }
    
    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            
            case 16:
                // Shows the value, then decrements it. Starting at 60, the ticks read 60 down to
                // 1. After showing 1 the counter reaches 0, and the branch below resets it and
                // restores the retry text.
                countdownView.setText(countdownSeconds-- + getString(ResourceLookup.Str.cySecond));
                
                if (countdownSeconds <= 0 || countdownSeconds >= 60) {
                    countdownSeconds = 60;
                    countdownView.setEnabled(true);
                    countdownView.setText(getString(ResourceLookup.Str.cyGetAgain));
                } else {
                    countdownView.setEnabled(false);
                    // Each tick reposts itself one second later. Message 19 removes the pending
                    // tick to end the chain.
                    sendEmptyUiMessageDelayed(16, 1000);
                }
                
                break;
            
            case 17:
                progressDialog.show();
                break;
            
            case 18:
                ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndWaitSms));
                remainingCountView.setVisibility(View.VISIBLE);
                // After a successful send, the stored balance for key 3 is lowered by one, shown
                // and written back. For example, 5 becomes 4.
                int numbers = SendCountManager.getInstance().getCount(3);
                numbers = numbers - 1;
                remainingCountView.setText(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, numbers));
                SendCountManager.getInstance().setCount(3, numbers);
                break;
            
            case 19:
                // Cancels the countdown that the background step started before the request, so
                // the link can be used again at once after a failure.
                removeUiMessages(16);
                countdownView.setEnabled(true);
                countdownSeconds = 60;
                countdownView.setText(getString(ResourceLookup.Str.cyGetAgain));
                
                // Shows the server's text when the failure carried one, else a generic send-failed
                // message.
                if (msg.obj != null && msg.obj instanceof String) {
                    ToastUtils.show((String)msg.obj);
                } else {
                    ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeFailedAndTryAgain));
                }
                
                break;
            
            case 20:
                progressDialog.dismiss();
                ToastUtils.show(getString(ResourceLookup.Str.cyBindPhoneSuccess));
                
                // The local user is updated only when the server returned the phone as a String.
                // The broadcast and finish run either way.
                if (msg.obj != null && msg.obj instanceof String) {
                    String phone = (String)msg.obj;
                    User user = null; 
                    if (UserCache.isLoggedIn()) {
                        user = UserCache.getCurrentUser();
                    } else {
                        user = UserCache.getCachedUser();
                    }
                    
                    if (user != null) {
                        user.setBindPhoneNum(phone);
                        UserFileStore.saveUser(user);
                    }
                }
                
                sendBroadcast(new Intent("com.zenlanor.sdk.action_bind_phone_state_change"));
                finish();
                break;
            
            case 21:
                progressDialog.dismiss();
                
                // An empty server message also falls back to the network-failure text.
                if (msg.obj != null&& msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj)) {
                    ToastUtils.show((String)msg.obj);
                } else {
                    ToastUtils.show(getString(ResourceLookup.Str.cyRequestNetworkFailed));
                }
                
                break;
            
        }
    }
    
    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        
        // Credentials are read on every background message, before the switch, from the logged-in
        // user or else from the cached one.
        String username = null;
        String password = null;
        if (UserCache.isLoggedIn()) {
            username = UserCache.getUserName();
            password = UserCache.getPassword();
        } else {
            username = UserCache.getCachedUserName();
            password = UserCache.getCachedPassword();
        }
        
        // The code is trimmed before use, while the phone number is sent as typed.
        String phoneNum = phoneInput.getText().toString();
        String authCode = codeInput.getText().toString().trim();
        
        switch (msg.what) {
        
            case 32:
                // The countdown starts before the blocking request so the user sees it at once. A
                // failure later cancels it through message 19.
                sendEmptyUiMessage(16);
                
                SendSmsRequest sendSmsRequest = new SendSmsRequest();
                // Passes 3, the same number this activity uses as its SendCountManager key.
                SendSmsRequest.SendSmsResult sendResult = sendSmsRequest.execute(username, phoneNum, 3);
                Message m;
                if (sendResult != null) {
                    if (sendResult.isSuccess()) {
                        sendEmptyUiMessage(18);
                    } else {
                        m = obtainUiMessage();
                        m.what = 19;
                        m.obj = sendResult.getMessage();
                        m.sendToTarget();
                    }
                } else {
                    // A null result sends 19 with no text, so the generic failure toast appears.
                    sendEmptyUiMessage(19);
                }
                
                break;
                
            case 33:
                // Shows the progress dialog before the blocking bind call.
                sendEmptyUiMessage(17);
                
                PhoneBindApi phoneBindApi = new PhoneBindApi();
                PhoneBindApi.PhoneBindResult bindResult = phoneBindApi.bindPhone(username, password, phoneNum, authCode);
                if (bindResult != null) {
                    m = obtainUiMessage();
                    if (bindResult.isSuccess()) {
                        m.what = 20;
                        m.obj = bindResult.getPhone();
                    } else {
                        m.what = 21;
                        m.obj = bindResult.getMessage();
                    }
                    m.sendToTarget();
                } else {
                    // A null result sends 21 with no text, which gives the network-failure toast.
                    sendEmptyUiMessage(21);
                }
                
                break;
                
        }
    }
    
}
