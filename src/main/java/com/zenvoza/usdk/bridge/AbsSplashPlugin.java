package com.zenvoza.usdk.bridge;

import android.content.Context;

/**
 * 开屏插件，由splash_plugin.cfg指定实现类
 */
public abstract class AbsSplashPlugin {

    protected Context context;
    protected String gameLaunchActivity;
    protected String screenOrientation;
    protected String isFullScreen;
    protected long delayTime;
    protected String extra;

    public AbsSplashPlugin(Context context) {
        this.context = context;
    }

    public void setGameLaunchActivityString(String gameLaunchActivity) {
        this.gameLaunchActivity = gameLaunchActivity;
    }

    public void setScreenOrientationString(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setIsFullScreen(String isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
