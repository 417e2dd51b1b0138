/*
 * First step of password recovery: the user enters an account name, the server is asked for that
 * account's info, and the answer decides the next screen. Tapping next hides the form behind a
 * loading view and posts background message 1. The background handler runs the query and then
 * posts exactly one UI message. That message restores the form and either opens
 * ForgetPasswordValidateActivity with the bound phone, or shows support contact text when no phone
 * is bound.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.UserInfoApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;

public class ForgetPasswordActivity extends BaseCommonTitleFragmentActivity {
    private EditText accountInput;
    private Button nextButton;

    private View formView;
    private LoadingView loadingView;
    private LinearLayout resultLayout;
    private TextView resultTitle;
    private TextView resultHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceLookup.Layout.cyActivityGetPasswordInputAccountOrSetPsd;
        // Platform 0 selects the landscape variant of the same layout.
        if (SdkCore.getPlatform() == 0) {
            layoutId = ResourceLookup.Layout.cyActivityGetPasswordInputAccountOrSetPsdLand;
        }
        setContentView(layoutId);
        setTitleRes(ResourceLookup.Str.cyGetBackPassword);
        
        initViews();
    }

    private void initViews() {
        formView = findViewById(ResourceLookup.Id.cyLayoutScrollview);
        loadingView = (LoadingView) findViewById(ResourceLookup.Id.cyLoading);
        loadingView.setText(getString(ResourceLookup.Str.cyOperatingAndWaitMoment));
        resultLayout = (LinearLayout) findViewById(ResourceLookup.Id.cyLayoutNoBindPhone);
        resultTitle = (TextView) findViewById(ResourceLookup.Id.cyTvServiceQq);
        resultHint = (TextView) findViewById(ResourceLookup.Id.cyTvServicePhone);
        accountInput = (EditText) findViewById(ResourceLookup.Id.cyGetPasswordAccout);
        // Pre-fills the account when the caller passed a non-empty name under the key the later
        // recovery screens also use.
        String userName = getIntent().getStringExtra("user_username_key");
        if(!TextUtils.isEmpty(userName)){
        	accountInput.setText(userName);
        }
        nextButton = (Button) findViewById(ResourceLookup.Id.cyBtnNextStep);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReset();
            }
        });
    }

    private void requestReset() {
        // Checks only for an empty string. The text is not trimmed here.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            ToastUtils.show(getString(ResourceLookup.Str.cyInputUesrname));
        } else {
            hideSoftInput(this);
            loadingView.setVisibility(View.VISIBLE);
            formView.setVisibility(View.GONE);
            sendEmptyBackgroundMessage(1);
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        String userName = accountInput.getText().toString();
        // A fresh Message has what 0, so any other request still posts a UI message, and that
        // message only restores the form.
        Message message = new Message();
        switch (msg.what) {
            case 1:
                UserInfoApi requester = new UserInfoApi();
                UserInfoApi.UserInfoResult result =requester.queryUserInfo(userName);
                if (result != null) {
                    if (result.isSuccess()) {
                        // A successful result is handed to the core configuration before its phone
                        // is passed to the UI thread.
                        SdkUtils.saveConfigToCore(result);
                        message.what=2;
                        message.obj=result.getPhone();
                    } else {
                        message.what=3;
                        message.obj=result.getMessage();
                    }
                } else {
                    // A null result is reported with the same text as a network failure.
                    message.what=3;
                    message.obj=getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                break;
            default:
                break;
        }
        sendUiMessage(message);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Runs for every UI message and undoes the loading state set in requestReset.
        formView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        switch (msg.what) {
            case 2:
                String phone=(String) msg.obj;
                // An empty phone means no phone is bound. Instead of moving on, the support
                // contact texts are shown and the next button is removed, so the flow stops on
                // this screen.
                if(!TextUtils.isEmpty(phone)){
                    Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordValidateActivity.class);
                    intent.putExtra("phone", phone);
                    // Passes the trimmed account name on. finish takes this step off the back
                    // stack, so Back from the next screen skips it.
                    intent.putExtra("user_username_key", accountInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }else{
                    resultTitle.setText(SdkConfig.qqTip);
                    resultHint.setText(SdkConfig.phoneTip);
                    resultLayout.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }
                
                break;
            case 3:
                String message=(String) msg.obj;
                if(!TextUtils.isEmpty(message)){
                    ToastUtils.show(message);
                }else{
                    ToastUtils.show(getString(ResourceLookup.Str.cyRequestNetworkFailed));
                }
                break;
        }
    }
}
