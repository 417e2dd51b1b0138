/*
 * Hosts the SDK's login dialog by stacking five login-related fragments in one container and
 * switching between them by an integer entrance type read from the launching intent. onCreate
 * stops early when the SDK core isn't initialized. Otherwise it fixes the orientation, loads the
 * remembered login user into the cache, builds every fragment around that user, and sizes the
 * window, which in turn shows the entrance fragment. Later switches go through showFragment.
 * finish and onDestroy both clear the core's login-in-progress flag and cancel the progress
 * fragment.
 */
package com.zenlanor.sdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.framework.base.BaseWorkerFragmentActivity;
import com.zenlanor.framework.v4.FragmentTransaction;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.fragment.ChangePasswordFragment;
import com.zenlanor.sdk.fragment.LoginFragment;
import com.zenlanor.sdk.fragment.LoginOptionsFragment;
import com.zenlanor.sdk.fragment.LoginProgressFragment;
import com.zenlanor.sdk.fragment.TipFragment;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

public class AutoLoginActivity extends BaseWorkerFragmentActivity {

    public static String entranceKey = "key_entrance_fragment";
    public static String fromKey = "key_from";

    private User user;

    private LoginFragment loginFragment;
    private LoginProgressFragment loginProgressFragment;
    private TipFragment tipFragment;
    private ChangePasswordFragment changePasswordFragment;
    private LoginOptionsFragment loginOptionsFragment;

    private int entranceType;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra defaults to 16, which shows the progress fragment and starts a delayed
        // login. The from value defaults to 0.
        this.entranceType = getIntent().getIntExtra(entranceKey, 16);
        this.from = getIntent().getIntExtra(fromKey, 0);
        if (!SdkCore.isInitialized()) {
            // super.onCreate still runs on this early exit because Android throws if onCreate
            // returns without calling it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Orientation is requested before super.onCreate. Type 19 (password change) is forced to
        // portrait whatever the core reports. Every other type follows the core setting and goes
        // landscape unless the core reports portrait.
        if (entranceType != 19 && SdkCore.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (SdkUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
            // setFinishOnTouchOutside exists from API 11, hence the version check. Passing false
            // keeps a tap outside the dialog from closing it.
            setFinishOnTouchOutside(false);
        }
        super.onCreate(savedInstanceState);

        setContentView(ResourceLookup.Layout.cyActivityAutoLogin);

        // Only a found user is cached, but a null user is still handed to every fragment factory
        // below.
        user = UserFileStore.findLoginUser();
        if (user != null) UserCache.setCachedUser(user);

        // This must run before setupWindow, because setupWindow ends in showFragment, which uses
        // every fragment field.
        initFragments();
        setupWindow();
    }

    private void initFragments() {
        loginFragment = LoginFragment.newInstance(user);
        loginProgressFragment = LoginProgressFragment.newInstance(user);
        tipFragment = TipFragment.newInstance();
        changePasswordFragment = ChangePasswordFragment.newInstance(user);
        loginOptionsFragment = LoginOptionsFragment.newInstance(user);

        // All five fragments are added to one container and stay attached. Hiding and showing, not
        // replacing, decides which one the user sees.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(ResourceLookup.Id.cyFlContainer, loginFragment);
        ft.add(ResourceLookup.Id.cyFlContainer, loginProgressFragment);
        ft.add(ResourceLookup.Id.cyFlContainer, tipFragment);
        ft.add(ResourceLookup.Id.cyFlContainer, changePasswordFragment);
        ft.add(ResourceLookup.Id.cyFlContainer, loginOptionsFragment);
        ft.commitAllowingStateLoss();
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int[] screenSize = SdkUtils.getScreenSize(this);

        int activityOrientation = SdkCore.getOrientation();
        // The width follows the core orientation plus type 19, the same test used in onCreate. On
        // a 1080x1920 screen, portrait or type 19 gives 1080*0.8 = 864 px, and landscape gives
        // 1920*0.5 = 960 px. Only the width is changed.
        int dialogWidth;
        // 竖屏宽度占屏幕较小尺寸的80%
        if (activityOrientation == Configuration.ORIENTATION_PORTRAIT || entranceType == 19) {
            dialogWidth = (int) (Math.min(screenSize[0], screenSize[1]) * 0.8);
        }
        // 横屏宽度占屏幕较大尺寸的50%
        else {
            dialogWidth = (int) (Math.max(screenSize[0], screenSize[1]) * 0.5);
        }

        lp.width = dialogWidth;
        window.setAttributes(lp);

        showFragment(entranceType);
    }

    @Override
    public void finish() {
        super.finish();
        // releaseResources runs here and again from onDestroy. Both steps set the same flag values
        // each time.
        releaseResources();

        overridePendingTransition(ResourceLookup.Anim.fadeIn, ResourceLookup.Anim.fadeOut);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void releaseResources() {
        SdkCore.loginInProgress = false;
        if (loginProgressFragment != null) loginProgressFragment.setCancelled(true);
    }
    
    public void showFragment(int fragmentType) {
        // Returns early once the activity is finishing, so no transaction is committed on a
        // closing screen.
        if (isFinishing()) return;
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Everything is hidden first, so the switch leaves at most one fragment visible, and none
        // for an unknown type.
        ft.hide(loginProgressFragment)
          .hide(loginFragment)
          .hide(tipFragment)
          .hide(changePasswordFragment)
          .hide(loginOptionsFragment);
        switch (fragmentType) {
        case 16:
            ft.show(loginProgressFragment);
            loginProgressFragment.startDelayedLogin();
            break;
        case 17:
            ft.show(loginFragment);
            break;
        case 18:
            // Types 18 and 20 share the tip fragment and differ only in the text set before it is
            // shown.
            tipFragment.setTipText(getString(ResourceLookup.Str.cyLogining));
            ft.show(tipFragment);
            break;
        case 19:
            ft.show(changePasswordFragment);
            break;
        case 20:
            tipFragment.setTipText(getString(ResourceLookup.Str.cyAccountModifying));
            ft.show(tipFragment);
            break;
        case 21:
            ft.show(loginOptionsFragment);
            break;
        default:
            break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved. The cost is that the change is not restored with that state.
        ft.commitAllowingStateLoss();
    }
    
    public int getEntranceType() {
        return entranceType;
    }
    
    public int getFrom() {
        return from;
    }
    
    @Override
    public void onBackPressed() {
        // Back does nothing for the password-change entrance, so that screen can't be dismissed
        // this way.
        if (entranceType != 19) {
            super.onBackPressed();
        }
    }
}
