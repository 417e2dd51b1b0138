package com.zenvoza.usdk.bridge;

/**
 * 分包插件，由application_plugin.cfg指定实现类
 */
public interface ISDKApplication {

    void onApplicationPluginCreate(String pluginCfg);
}
