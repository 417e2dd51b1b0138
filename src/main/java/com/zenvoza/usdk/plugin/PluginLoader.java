/*
 * Builds the SDK's plugin objects from JSON config files in the app's assets. Each factory method
 * reads one asset, takes the class name from its plugin_name field, creates that class by
 * reflection and passes the other fields to the new object through setters. Any parse, lookup,
 * cast or constructor failure is caught and printed. After such a failure the application and
 * splash factories return null, while the SDK factory substitutes a DebugPlugin. The methods share
 * no state and can be called in any order.
 */
package com.zenvoza.usdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.bridge.AbsSplashPlugin;
import com.zenvoza.usdk.bridge.DebugPlugin;
import com.zenvoza.usdk.bridge.ISDKApplication;
import com.zenvoza.usdk.device.LogUtil;
import com.zenvoza.usdk.device.ResourceReader;

import org.json.JSONObject;

public class PluginLoader
{
    /**
     * 创建分包插件
     */
    public static ISDKApplication createApplicationPlugin(Context context)
    {
        // Null or empty text goes straight to null; otherwise plugin_name must name a class with a
        // no-arg constructor that implements ISDKApplication.
        String pluginStr = ResourceReader.readAssetFile(context, "application_plugin.cfg");
        LogUtil.logDebug("PluginsManager.createProxyApplicationPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr))
        {
            try
            {
                JSONObject job = new JSONObject(pluginStr);
                String pluginClassName = job.optString("plugin_name", "");
                if (TextUtils.isEmpty(pluginClassName))
                {
                    // A config without plugin_name means there is no application plugin, not an
                    // error.
                    return null;
                }
                Class<?> clazz = Class.forName(pluginClassName);
                ISDKApplication application = (ISDKApplication) clazz.newInstance();
                // The plugin receives the whole raw config text, not only the parsed field, so it
                // can read its own extra keys.
                application.onApplicationPluginCreate(pluginStr);
                return application;
            }
            catch (Exception e)
            {
                // Every failure, including a ClassCastException from a class of the wrong type,
                // falls through to the null return.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 创建SDK插件
     */
    public static AbsSDKPlugin createSdkPlugin(Context context)
    {
        AbsSDKPlugin sdkPlugin = null;
        String pluginStr = ResourceReader.readAssetFile(context, "sdk_plugin.cfg");
        LogUtil.logDebug("PluginsManager.createSDKPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr))
        {
            try
            {
                JSONObject job = new JSONObject(pluginStr);
                String sdkPluginClassName = job.optString("plugin_name", "");
                String sdkId = job.optString("sdk_id", "");
                // All four fields default to empty strings; is_debug stays a string, and only the
                // exact value "1" turns on logging.
                String isDebug = job.optString("is_debug", "");
                String extra = job.optString("extra", "");

                if ("1".equals(isDebug))
                {
                    // Logging is switched on before the class is loaded, so it stays on even when
                    // loading fails and the fallback is used.
                    LogUtil.setDebug(true);
                }
                // An empty plugin_name reaches Class.forName as "" and throws, which leads to the
                // DebugPlugin fallback below rather than a null return.
                Class<?> clazz = Class.forName(sdkPluginClassName);
                // The named class needs a constructor that takes exactly one Context.
                sdkPlugin = (AbsSDKPlugin) clazz.getDeclaredConstructor(Context.class).newInstance(context);
                sdkPlugin.setSdkId(sdkId);
                sdkPlugin.setIsDebug(isDebug);
                sdkPlugin.setExtra(extra);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // sdkPlugin is still null when the config is empty or creating the instance failed. The
        // fallback then gets a fixed id and none of the config's is_debug or extra values.
        if (sdkPlugin == null)
        {
            sdkPlugin = new DebugPlugin(context);
            sdkPlugin.setSdkId("100000000010");
        }
        return sdkPlugin;
    }

    /**
     * 创建开屏插件
     */
    public static AbsSplashPlugin createSplashPlugin(Context context)
    {
        String pluginStr = ResourceReader.readAssetFile(context, "splash_plugin.cfg");
        LogUtil.logDebug("PluginsManager.createSplashPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr))
        {
            try
            {
                JSONObject job = new JSONObject(pluginStr);
                String splashPluginClassName = job.optString("plugin_name", "");
                String gameLaunchActivityClass = job.optString("game_launch_activity", "");
                // Defaults apply per missing key: orientation "0", full screen "1", and an empty
                // extra and launch activity.
                String screenOrientation = job.optString("screen_orientation", "0");
                String isFullScreen = job.optString("is_full_screen", "1");
                String extra = job.optString("extra", "");
                // optLong also accepts a numeric string such as "3000". It falls back to 2000 when
                // the value is missing or not a number.
                long delayTime = job.optLong("delay_time", 2000);

                Class<?> clazz = Class.forName(splashPluginClassName);
                AbsSplashPlugin plugin = (AbsSplashPlugin) clazz.getDeclaredConstructor(Context.class)
                        .newInstance(context);
                plugin.setGameLaunchActivityString(gameLaunchActivityClass);
                plugin.setScreenOrientationString(screenOrientation);
                plugin.setIsFullScreen(isFullScreen);
                plugin.setDelayTime(delayTime);
                plugin.setExtra(extra);
                // There is no fallback here, unlike the SDK factory, so callers must handle null
                // when the asset is empty or loading fails.
                return plugin;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取sdk参数
     */
    public static String readSdkParams(Context context)
    {
        // The asset text is passed back exactly as readAssetFile returns it, with no parsing and
        // no fallback.
        String sdkParams = ResourceReader.readAssetFile(context, "tsdk_params.cfg");
        LogUtil.logDebug("PluginsManager.readSDKParams->sdkParams=" + sdkParams);
        return sdkParams;
    }
}
