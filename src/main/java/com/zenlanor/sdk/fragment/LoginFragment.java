/*
 * Login screen that must be hosted by AutoLoginActivity, which it casts to and asks to switch
 * fragments or finish. The name and password fields start from a cached user passed to newInstance
 * and can be refilled from the saved-accounts list. Pressing login validates both fields, checks
 * the network and posts background message 32 with a new User. The background handler calls
 * LoginInit; on success it caches the user, pay modes and config, then posts UI message 16, which
 * dispatches the login-success event and finishes the host. Failures post UI message 17 with a
 * text, which dispatches the login-failed event.
 */
package com.zenlanor.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.activity.ForgetPasswordActivity;
import com.zenlanor.sdk.activity.RegisterActivity;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.AccountInfoDialog;
import com.zenlanor.sdk.dialog.PhoneRegisterActivity;
import com.zenlanor.sdk.request.LoginInit;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.SwitchAccountView;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;
import com.zenlanor.pay.CoinCalculator;

import java.util.ArrayList;

/**
 * 显示登录的Fragment
 * 
 */
public class LoginFragment extends BaseWorkerFragment
{
    /** 键盘输入的用户名控件 */
    private EditText userNameInput;
    /** 键盘输入的密码控件 */
    private EditText passwordInput;
    /** 错误提示 */
    private TextView userNameError;
    /**
     * Like userNameError, it is hidden again as soon as its field is edited.
     */
    private TextView passwordError;
    
    /** 注册按钮控件 */
    private Button registerButton; // 注册
    private Button loginButton; // 登录按钮控件
    
    /** 找回密码控件 */
    private TextView forgetPasswordText;
    /** 返回按钮 */
    private ImageView backButton;
    /** 切换账号 */
    private ImageButton switchAccountButton;
    
    /**
     * Drop-down of saved accounts, shown or hidden by the switch button and updateAccountSwitch.
     */
    private SwitchAccountView accountSwitchView;
    
    /** 缓存用户 */
    private User cacheUser;
    /**
     * Set in onActivityCreated; the click handlers and UI messages below use it.
     */
    private AutoLoginActivity autoLoginActivity;
    
    /**
     * 创建一个新的LoginFragment实例
     * 
     * @param user
     *            缓存的用户
     * @return 返回一个新的LoginFragment实例
     */
    public static LoginFragment newInstance(User user)
    {
        LoginFragment fragment = new LoginFragment();
        // A null user leaves the fragment without arguments, which onCreate allows and which
        // yields empty fields.
        if (user != null)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("user"))
        {
            // The cast requires the "user" value to be a User.
            cacheUser = (User)arguments.getSerializable("user");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceLookup.Layout.cyFragmentLoginContent, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // These views are used later without null checks, so the layout must contain every id
        // looked up here.
        userNameInput = (EditText)view.findViewById(ResourceLookup.Id.cyEtUsername);
        passwordInput = (EditText)view.findViewById(ResourceLookup.Id.cyEtPassword);
        
        userNameError = (TextView)view.findViewById(ResourceLookup.Id.cyTvUsernameWrongTips);
        passwordError = (TextView)view.findViewById(ResourceLookup.Id.cyTvPasswordWrongTips);
        
        registerButton = (Button)view.findViewById(ResourceLookup.Id.cyBtnRegister);
        loginButton = (Button)view.findViewById(ResourceLookup.Id.cyBtnLogin);
        forgetPasswordText = (TextView)view.findViewById(ResourceLookup.Id.cyTvFindPassword);
        backButton = (ImageView)view.findViewById(ResourceLookup.Id.cyIvBack);
        switchAccountButton = (ImageButton)view.findViewById(ResourceLookup.Id.ibSwitchAccount);
        accountSwitchView = (SwitchAccountView)view.findViewById(ResourceLookup.Id.cySwitchaccountview);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AutoLoginActivity, or this cast throws.
        autoLoginActivity = (AutoLoginActivity)getActivity();
        // With no cached user, both fields start empty.
        String userName = cacheUser == null ? "" : cacheUser.getUserName();
        String password = cacheUser == null ? "" : cacheUser.getPassword();
        userNameInput.setText(userName);
        passwordInput.setText(password);
        
        registerButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Which registration screen opens depends on SdkConfig.phoneRegState; in both
                // cases the host activity then finishes.
                if (SdkConfig.phoneRegState == 2)
                {
                    startActivity(new Intent(autoLoginActivity, PhoneRegisterActivity.class));
                }
                else
                {
                    openRegister();
                }
                autoLoginActivity.finish();
            }
        });
        registerButton.setOnLongClickListener(new OnLongClickListener()
        {
            
            @Override
            public boolean onLongClick(View v)
            {
                if (getActivity() != null)
                {
                    AccountInfoDialog accountInfoDialog = new AccountInfoDialog(getActivity());
                    accountInfoDialog.setSizePercent(-1.0, 0.8);
                    accountInfoDialog.show();
                }
                // Returning true consumes the long press, so the register click does not also run.
                return true;
            }
            
        });
        loginButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Invalid input only shows the error texts; nothing is sent.
                if (validateInputs())
                {
                    if (!NetworkUtils.isNetworkAvailable(LoginFragment.this.getActivity()))
                    {
                        ToastUtils.show(ResourceLookup.Str.cyCheckYourNetwork);
                    }
                    else
                    {
                        hideSoftInput(getActivity());
                        // Switches the host to fragment 18 before the request starts.
                        autoLoginActivity.showFragment(18);
                        // The request uses a fresh User holding only the typed name and password,
                        // not the cached user.
                        User user = new User();
                        user.setUserName(userNameInput.getText().toString());
                        user.setPassword(passwordInput.getText().toString());
                        startLogin(user);
                    }
                }
            }
        });
        
        forgetPasswordText.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                openForgetPassword();
                // The host finishes right after the forgot-password screen is started.
                autoLoginActivity.finish();
            }
        });
        
        userNameInput.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(s))
                {
                    
                }
                // Any edit hides the user-name error until the next validation.
                userNameError.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Clearing the user name also clears the password, which in turn hides the
                // password error through that field's own watcher.
                if (TextUtils.isEmpty(s.toString()))
                {
                    passwordInput.setText("");
                }
            }
        });
        
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                passwordError.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        backButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // When the host's getFrom() is 1, the user goes back to PhoneRegisterActivity and
                // the host finishes; otherwise the host shows fragment 16.
                if (autoLoginActivity.getFrom() == 1)
                {
                    startActivity(new Intent(autoLoginActivity, PhoneRegisterActivity.class));
                    autoLoginActivity.finish();
                }
                else
                {
                    autoLoginActivity.showFragment(16);
                }
            }
        });
        accountSwitchView.setListener(new SwitchAccountView.OnAccountStateListener()
        {
            @Override
            public void onSelected(User user)
            {
                // Choosing a saved account fills both fields from it; a null choice changes
                // nothing.
                if (user != null)
                {
                    userNameInput.setText(user.getUserName());
                    passwordInput.setText(user.getPassword());
                }
            }
            
            @Override
            public void onDeleted(User user)
            {
                // After a deletion, the button is hidden if no saved users remain.
                updateAccountSwitch();
            }
        });
        
        switchAccountButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (accountSwitchView.isShow())
                {
                    accountSwitchView.hide();
                }
                else
                {
                    // The list opens with the current user name passed in.
                    accountSwitchView.show(userNameInput.getText().toString());
                }
            }
        });
        userNameInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the name field closes the list.
                accountSwitchView.hide();
            }
        });
        // Sets the initial button visibility from the saved users.
        updateAccountSwitch();
    }
    
    private void updateAccountSwitch()
    {
        ArrayList<User> allUsers = UserFileStore.loadAllUsers();
        // A null or empty saved-user list hides both the toggle button and the list.
        if (allUsers == null || allUsers.size() == 0)
        {
            switchAccountButton.setVisibility(View.GONE);
            accountSwitchView.hide();
        }
        else
        {
            switchAccountButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 找回密码
     */
    private void openForgetPassword()
    {
        hideSoftInput(getActivity());
        Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
        // The typed name is passed along under user_username_key.
        intent.putExtra("user_username_key", userNameInput.getText().toString());
        getActivity().startActivity(intent);
    }
    
    /**
     * 注册
     */
    private void openRegister()
    {
        hideSoftInput(getActivity());
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        getActivity().startActivity(intent);
    }
    
    /**
     * 校验用户名和密码
     * 
     * @return 返回true校验成功
     */
    private boolean validateInputs()
    {
        // The && short-circuits: when the name fails, the password is not checked, so its error
        // state stays as it was.
        return validateUserName() && validatePassword();
    }
    
    /**
     * 校验用户名
     * 
     * @return 返回true校验成功
     */
    private boolean validateUserName()
    {
        boolean valid = false;
        String userName = userNameInput.getText().toString();
        // An empty name, or one SdkUtils rejects for length, shows the error and moves focus to
        // the name field.
        if (!TextUtils.isEmpty(userName) && SdkUtils.isValidUserNameLength(userName))
        {
            userNameError.setVisibility(View.INVISIBLE);
            valid = true;
        }
        else
        {
            userNameError.setVisibility(View.VISIBLE);
            userNameInput.requestFocus();
        }
        return valid;
    }
    
    /**
     * 校验密码
     * 
     * @return 返回true校验成功
     */
    private boolean validatePassword()
    {
        boolean valid = false;
        String password = passwordInput.getText().toString();
        // An empty or rejected password shows its error, but focus is not moved here.
        if (!TextUtils.isEmpty(password) && SdkUtils.isValidPassword(password))
        {
            passwordError.setVisibility(View.INVISIBLE);
            valid = true;
        }
        else
        {
            passwordError.setVisibility(View.VISIBLE);
        }
        return valid;
    }
    
    /**
     * 开始登录
     * 
     * @param user
     *            需要登录的用户信息
     */
    private void startLogin(User user)
    {
        // Handled by case 32 of handleBackgroundMessage, off the UI thread.
        Message msg = obtainBackgroundMessage();
        msg.what = 32;
        msg.obj = user;
        sendBackgroundMessage(msg);
    }
    
    @Override
    public void handleUiMessage(Message msg)
    {
        super.handleUiMessage(msg);
        switch (msg.what)
        {
        case 16:
        {
            // Only a User payload on an attached fragment is handled; the user goes to listeners
            // as extra_user before the host finishes.
            if (msg.obj != null && msg.obj instanceof User && !isDetached())
            {
                User user = (User)msg.obj;
                Bundle extras = new Bundle();
                extras.putSerializable("extra_user", user);
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, extras);
                ToastUtils.show(getString(ResourceLookup.Str.cyChangeAccountAndLoginSuccess));
                autoLoginActivity.finish();
            }
            break;
        }
        case 17:
        {
            // Only a String payload is handled. An empty string still shows fragment 17 and
            // dispatches the failed event, but without a toast.
            if (msg.obj != null && msg.obj instanceof String && !isDetached())
            {
                String errorStr = (String)msg.obj;
                autoLoginActivity.showFragment(17);
                Bundle extras = new Bundle();
                extras.putString("extra_error_message", errorStr);
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_FAILED, extras);
                if (!TextUtils.isEmpty(errorStr))
                {
                    ToastUtils.show(errorStr);
                }
            }
            break;
        }
        default:
            break;
        }
    }
    
    @Override
    public void handleBackgroundMessage(Message msg)
    {
        super.handleBackgroundMessage(msg);
        switch (msg.what)
        {
        case 32:
        {
            if (msg.obj != null && msg.obj instanceof User)
            {
                User userTemp = (User)msg.obj;
                String userName = userTemp.getUserName();
                String password = userTemp.getPassword();
                long appid = SdkCore.getAppId();
                LoginInit task = new LoginInit();
                // A blocking network call with the typed credentials and the app id from SdkCore.
                LoginInit.LoginInitResult response = task.initSession(userName, password, appid);
                if (response != null)
                {
                    if (response.isSuccess())
                    {
                        User user = response.getUser();
                        // The typed password is copied onto the returned user before caching, so
                        // the cached user holds it.
                        user.setPassword(password);
                        UserCache.setCurrentUser(user);
                        // Pay modes and config are saved before the success message is posted, so
                        // they are in place when the UI handler runs.
                        CoinCalculator.setPayModes(response.getPayModes());
                        SdkUtils.saveConfigToCore(response);
                        sendLoginSuccess(user);
                    }
                    else
                    {
                        // The server's message becomes the failure text.
                        sendErrorMessage(response.getMessage());
                    }
                }
                else
                {
                    // A null response is treated as a failed request, and the network-failure text
                    // is used.
                    sendErrorMessage(getString(ResourceLookup.Str.cyRequestNetworkFailed));
                }
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * 发送登录成功消息
     * 
     * @param user
     *            登录的用户
     */
    private void sendLoginSuccess(User user)
    {
        // Posts UI message 16 so the success case runs on the UI thread.
        Message msg = obtainUiMessage();
        msg.what = 16;
        msg.obj = user;
        sendUiMessage(msg);
    }
    
    /**
     * 发送消息通知界面提示登录失败并且显示相应的提示语
     * 
     * @param errorMsg
     *            需要提示的失败语
     */
    private void sendErrorMessage(String errorMsg)
    {
        // Posts UI message 17; a null errorMsg is dropped by the UI handler's String check.
        Message msg = obtainUiMessage();
        msg.what = 17;
        msg.obj = errorMsg;
        sendUiMessage(msg);
    }
}
