/*
 * Second step of password recovery: it shows the bound phone partly masked, lets the user request
 * an SMS code for it, and trades the entered code for a token. Taps post background message 1
 * (send code) or 4 (verify). The background handler calls the network and replies with UI messages
 * 2 or 3 for sending, 5 or 6 for verifying, and 7 for countdown ticks. Username and phone come
 * from the previous screen's intent extras. A verified token and its time value go to
 * ResetPasswordActivity, and then this activity finishes.
 */
package com.zenlanor.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.request.TokenApi;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;

public class ForgetPasswordValidateActivity extends BaseCommonTitleFragmentActivity {
    private EditText usernameInput;
    private TextView phoneText;
    private EditText smsCodeInput;

    private Button verifyButton;
    private TextView resendView;
    private TextView remainingView;
    
    private LoadingView loadingView;
    private ScrollView contentView;
    
    /**
     * Countdown for the resend link. It is reset to 60 when it runs out or a send fails.
     */
    private int countdownSeconds = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceLookup.Layout.cyActivityGetPasswordValidate;
        // Platform 0 selects the landscape variant of the layout.
        if (SdkCore.getPlatform() == 0) {
            layoutId = ResourceLookup.Layout.cyActivityGetPasswordValidateLand;
        }
        setContentView(layoutId);
        setTitleRes(ResourceLookup.Str.cyGetBackPassword);
        
        initViews();
    }

    private void initViews() {
        contentView = (ScrollView)findViewById(ResourceLookup.Id.cyLayoutScrollview);
        loadingView = (LoadingView)findViewById(ResourceLookup.Id.cyLoading);
        loadingView.setText(getString(ResourceLookup.Str.cyVerifyingAndWaitMoment));
        usernameInput = (EditText) findViewById(ResourceLookup.Id.cyGetPasswordAccout);

        String username = getIntent().getStringExtra("user_username_key");
        // The username is read back from this view whenever a code is sent or verified.
        usernameInput.setText(username);

        String phone = getIntent().getStringExtra("phone");
        phoneText = (TextView) findViewById(ResourceLookup.Id.cyGetPasswordPhone);
        if(!TextUtils.isEmpty(phone)){
            StringBuffer sb = new StringBuffer(phone);
            // Replaces the first seven characters with five asterisks, then prefixes a label. For
            // example, 12345678901 becomes *****8901. StringBuffer.replace clamps the end to the
            // length, so a shorter number is replaced whole.
            sb.replace(0, 7, "*****");
            sb.insert(0, getString(ResourceLookup.Str.cyHasBindedPhone));
            phoneText.setText(sb.toString());
        }
        remainingView = (TextView)findViewById(ResourceLookup.Id.cyGetDynamicPasswordText);
        resendView = (TextView) findViewById(ResourceLookup.Id.cyGetDynamicPassword);
        smsCodeInput = (EditText) findViewById(ResourceLookup.Id.cyGetDynamicPasswordEdittext);

        resendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkConnected(ForgetPasswordValidateActivity.this)){
                    ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
                }else if(SendCountManager.getInstance().getCount(2) <= 0){
                    ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, 0));
                }else{
                    // Disabled right away so repeated taps don't queue extra sends. The countdown
                    // end or a failure enables it again.
                    resendView.setEnabled(false);
                    sendEmptyBackgroundMessage(1);
                }
            }
        });

        verifyButton = (Button) findViewById(ResourceLookup.Id.cyBtnNextStep);
        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
    }

    private void verifyCode() {
        hideSoftInput(this);
        if(!NetworkUtils.isNetworkConnected(ForgetPasswordValidateActivity.this)){
            ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
        } else if (TextUtils.isEmpty(smsCodeInput.getText().toString().trim())) {
            ToastUtils.show(getString(ResourceLookup.Str.cyInputYourAuthcode));
        } else{
            // The form is swapped for the loading view. Any UI message other than 7 swaps them
            // back.
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            sendEmptyBackgroundMessage(4);
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        String userName = usernameInput.getText().toString();
        // The phone is taken from the intent each time, not from the masked text on screen.
        String mobilePhone = getIntent().getStringExtra("phone");
        // A fresh Message has what 0, so unknown requests post a UI message that only restores the
        // form.
        Message message = new Message();
        switch (msg.what) {
            case 1:
                // Starts the countdown before the blocking send. Message 3 cancels it on failure.
                sendEmptyUiMessage(7);
                SendSmsRequest smsRequest = new SendSmsRequest();
                // Passes 2, the same number this screen uses as its SendCountManager key.
                SendSmsRequest.SendSmsResult sendResult=smsRequest.execute(userName, mobilePhone, 2);
                if(sendResult!=null){
                    if(sendResult.isSuccess()){
                        message.what=2;
                    }else{
                        message.what=3;
                        message.obj=sendResult.getMessage();
                    }
                }else{
                    message.what=3;
                    message.obj=getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                break;
            case 4:
                String smsCheckCode = smsCodeInput.getText().toString().trim();
                TokenApi tokenApi = new TokenApi();
                // Only the phone and the code are sent. On success, the time string and the token
                // travel to the UI thread in a Bundle as the message object.
                TokenApi.TokenResult response = tokenApi.fetchToken(
                        mobilePhone, smsCheckCode);
                if (response != null) {
                    if (response.isSuccess()) {
                        message.what = 5;
                        Bundle bundle = new Bundle();
                        bundle.putString("unixTime", response.getUnixTime());
                        bundle.putString("token", response.getToken());
                        message.obj = bundle;
                    } else {
                        message.what = 6;
                        message.obj = response.getMessage();
                    }
                } else {
                    message.what = 6;
                    message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                break;
            default:
                break;
        }
        sendUiMessage(message);
    }

    @Override
    public void handleUiMessage(Message msg) {
        if (msg.what != 7) { // 倒计时不关闭验证中的加载界面
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
        switch (msg.what) {
            case 2:
                ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndWaitSms));
                // Enables the code field once a code has been sent.
                smsCodeInput.setEnabled(true);
                remainingView.setVisibility(View.VISIBLE);
                // Lowers key 2's stored balance by one, shows it and writes it back. For example,
                // 3 becomes 2.
                int numbers = SendCountManager.getInstance().getCount(2);
                numbers=numbers-1;
                remainingView.setText(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, numbers));
                SendCountManager.getInstance().setCount(2, numbers);
                break;
            case 3:
                // Removes any pending tick so the next countdown step can't overwrite the reset
                // below.
                removeUiMessages(7);
                countdownSeconds = 60;
                resendView.setEnabled(true);
                resendView.setText(getString(ResourceLookup.Str.cyGetAgain));
                // msg.obj holds the server text, or the network-failure string set on the
                // background side.
                ToastUtils.show((String)msg.obj);
                break;
            case 7:
                // Shows the value, then decrements it while it is above 0, so the ticks read 60
                // down to 1. The tick that arrives at 0 resets the counter and at once replaces
                // the text with the retry label.
                resendView.setText(countdownSeconds+"秒");
                if (countdownSeconds > 0) {
                    resendView.setEnabled(false);
                    countdownSeconds--;
                    sendEmptyUiMessageDelayed(7, 1000);
                } else {
                    countdownSeconds = 60;
                    resendView.setEnabled(true);
                    resendView.setText(getString(ResourceLookup.Str.cyGetAgain));
                }
                break;
            case 5:
                Bundle bundle = (Bundle) msg.obj;
                String unixTime = bundle.getString("unixTime");
                String token = bundle.getString("token");

                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("user_username_key", usernameInput.getText().toString().trim());
                // Null values are forwarded as empty strings, so the next screen gets both extras.
                intent.putExtra("unixtime", unixTime == null ? "" : unixTime);
                intent.putExtra("token", token == null ? "" : token);
                startActivity(intent);

                finish();
                break;
            case 6:
                String prompt =(String)msg.obj;
                // Clears the rejected code so the user types a new one.
                smsCodeInput.setText("");
                if(!TextUtils.isEmpty(prompt)){
                    ToastUtils.show(prompt);
                }else{
                    ToastUtils.show(getString(ResourceLookup.Str.cyRequestNetworkFailed));
                }
                break;
            default:
                break;
        }
    }
}
