/*
 * Runs the second step of password recovery: it takes a new password and submits it with the user
 * name, time value and token passed in by the launching screen. A submit click validates the text,
 * swaps the form for a loading view and posts background message 1. handleBackgroundMessage
 * performs TokenLoginRequest, updates the locally stored user, and sends a UI message. Code 2 is
 * success and code 3 is failure with a text. handleUiMessage restores the form and either closes
 * the screen or shows the error. The isSubmitting flag spans both steps and blocks the back key
 * while a request is in flight.
 */
package com.zenlanor.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.TokenLoginRequest;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

/**
 * 重置密码.
 */
public class ResetPasswordActivity extends BaseCommonTitleFragmentActivity {

    /** 提交按钮. */
    private Button submitButton;
    /** 密码输入框. */
    private EditText passwordInput;
    /** loading视图. */
    private LoadingView loadingView;
    /** token, user name, unix time. */
    private String token, userName, unixTime;
    /** 表单视图. */
    private LinearLayout formContainer;
    /** 标识正在提交. */
    private boolean isSubmitting;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The default layout is replaced by the "Land" variant only when SdkCore.getPlatform()
        // returns 0; both layouts must contain the same view ids used in initViews.
        int layoutId = ResourceLookup.Layout.cyActivityGetPasswordInputAccountOrSetPsd;
        if (SdkCore.getPlatform() == 0) {
            layoutId = ResourceLookup.Layout.cyActivityGetPasswordInputAccountOrSetPsdLand;
        }
        setContentView(layoutId);
        
        // 设置Fragment的Activity标题
        setTitleRes(ResourceLookup.Str.cyGetBackPassword);
        
        // These three extras are read once here and sent unchanged with the request; if the caller
        // omits one, the field stays null.
        userName = getIntent().getStringExtra("user_username_key");
        unixTime = getIntent().getStringExtra("unixtime");
        token = getIntent().getStringExtra("token");
        
        // 初始化控件
        initViews();
        
    }

    /**
     * 初始化控件.
     */
    private void initViews() {
        formContainer = (LinearLayout) findViewById(ResourceLookup.Id.cyLayoutScrollview);
        
        passwordInput = (EditText) findViewById(ResourceLookup.Id.cyGetPasswordAccout);
        passwordInput.setHint(getString(ResourceLookup.Str.cyInputNewPassword));
        
        loadingView = (LoadingView) findViewById(ResourceLookup.Id.cyLoading);
        loadingView.setText(getString(ResourceLookup.Str.cyResetingPasswordAndWait));
        
        submitButton = (Button) findViewById(ResourceLookup.Id.cyBtnNextStep);
        submitButton.setText(getString(ResourceLookup.Str.cySubmit));
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    /**
     * 处理提交按钮.
     */
    public void submitNewPassword() {
        // The trimmed value is only validated here; handleBackgroundMessage re-reads and trims the
        // field itself to get the password it sends.
        String psd = passwordInput.getText().toString().trim();
        if (!validatePassword(psd)) {
            return;
        }
        
        // 隐藏软键盘
        hideSoftInput(ResetPasswordActivity.this);
        
        // 显示loading视图
        loadingView.setVisibility(View.VISIBLE);
        // The form stays hidden until handleUiMessage runs, so the user cannot edit the password
        // while the request is pending.
        formContainer.setVisibility(View.GONE);
        // 标识正在提交
        isSubmitting = true;
        // 开始提交
        sendEmptyBackgroundMessage(1);
    }

    /**
     * 验证密码合法性.
     * 
     * @param psd 密码
     * @return 如果合法返回<code>true</code>
     */
    public boolean validatePassword(String psd) {
        // 验证密码
        if (TextUtils.isEmpty(psd)) {
            // The empty case is checked first so it gets the "enter new password" prompt;
            // non-empty text then has to pass SdkUtils.isValidPassword or the reset rules are
            // shown.
            ToastUtils.show(getString(ResourceLookup.Str.cyInputNewPassword));
            return false;
        } else if (!SdkUtils.isValidPassword(psd)) {
            ToastUtils.show(getString(ResourceLookup.Str.cyPasswordRuleReset));
            return false;
        }
        return true;
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        // 开始提交
            case 1: {
                // The same trimmed text that submitNewPassword validated is sent, because the form
                // is hidden and cannot change meanwhile.
                String newPsd = passwordInput.getText().toString().trim();
                Message message = new Message();
                TokenLoginRequest login = new TokenLoginRequest();
                // A null result is treated as a network failure below, while a non-null result
                // that is not a success carries the server's message text.
                TokenLoginRequest.TokenLoginResult resultData = login.execute(userName, newPsd, unixTime, token);
                
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        String userid = resultData.getUserId();
                        User user = null;
                        // The stored record is looked up only when the server returned a non-empty
                        // user id; otherwise user stays null and a new record is created.
                        if (!TextUtils.isEmpty(userid)) {
                            user = UserFileStore.loadUserById(userid);
                        }
                        if (user != null) {
                            user.setPassword(newPsd);
                            // 设置新用户
                            User currentUser = UserCache.getCurrentUser();
                            // If the reset account is the one currently in the cache, the cached
                            // user is replaced; any other account is written only to the file
                            // store.
                            if (currentUser != null && userName.equals(currentUser.getUserName())) {
                                UserCache.setCurrentUser(user);
                            } else {
                                UserFileStore.saveUser(user);
                            }
                        } else {
                            // With no stored record, a new one is built from the returned id, the
                            // recovered user name, an empty third field and the new password; the
                            // id may be empty here.
                            user = new User(userid, userName, "", newPsd);
                            UserFileStore.saveUser(user);
                        }
                        // 密码修改成功
                        message.what = 2;
                    } else {
                        // 操作失败
                        // 提示信息
                        message.what = 3;
                        message.obj = resultData.getMessage();
                    }
                } else {
                    // 操作失败
                    // 提示信息
                    message.what = 3;
                    message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                // 标识提交完成
                isSubmitting = false;
                // isSubmitting is cleared before the result is posted, so the back key works again
                // as soon as the outcome is shown.
                sendUiMessage(message);
            }
                break;
                
            default:
                break;
        }
        
    }

    @Override
    public void handleUiMessage(Message msg) {
        // 隐藏loading视图
        loadingView.setVisibility(View.GONE);
        // The form is restored for every UI message, including unknown codes, so the screen never
        // stays stuck on the loading view.
        formContainer.setVisibility(View.VISIBLE);
        
        switch (msg.what) {
        // 密码修改成功
            case 2:
                ToastUtils.show(getString(ResourceLookup.Str.cyPasswordModifySuccess));
                // Only success closes the screen; code 3 leaves the form in place so the user can
                // correct the password and submit again.
                finish();
                break;
            
            // 操作失败
            case 3: {
                String hint = (String) msg.obj;
                ToastUtils.show(hint);
            }
                break;
                
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        // Only a back key-down event is intercepted, and only while a submission is in progress;
        // any other key reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果正在提交
            if (isSubmitting) {
                ToastUtils.show(getString(ResourceLookup.Str.cyOperatingAndWaitMoment));
                isDone = true;
            }
        }
        
        // isDone is true only when the back press was swallowed above, so the back press never
        // reaches the base class in that case.
        if (!isDone) {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }
}
