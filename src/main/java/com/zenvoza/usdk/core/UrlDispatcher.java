package com.zenvoza.usdk.core;

import com.zenvoza.usdk.storage.SdkSettings;

import java.util.List;

/**
 * 按类型给出接口地址，地址取自SdkSettings中保存的服务器列表；
 * 某个地址出错后改用同一列表中的下一个
 */
public class UrlDispatcher {
	private static final int BASE = 0;
	private static final int SDK = 1;
	private static final int PUSH = 2;

	// 每类当前使用的地址
	private static final String[] current = new String[3];

	private static List<String> getUrls(int type) {
		SdkSettings settings = SdkSettings.getPrefs();
		if (type == BASE) {
			return settings.getBaseInterfaceUrls();
		} else if (type == SDK) {
			return settings.getSdkInterfaceUrls();
		}
		return settings.getPushInterfaceUrls();
	}

	// step为0时是当前地址，为1时是其后的备用地址
	private static synchronized String getUrl(int type, int step) {
		List<String> urls = getUrls(type);
		if (urls == null || urls.isEmpty()) {
			return "";
		}
		int index = Math.max(urls.indexOf(current[type]), 0);
		return urls.get((index + step) % urls.size());
	}

	public static String getBaseUrl() {
		return getUrl(BASE, 0);
	}

	public static String getBackupBaseUrl() {
		return getUrl(BASE, 1);
	}

	public static String getSdkUrl() {
		return getUrl(SDK, 0);
	}

	public static String getBackupSdkUrl() {
		return getUrl(SDK, 1);
	}

	public static String getPushUrl() {
		return getUrl(PUSH, 0);
	}

	public static synchronized void onUrlError(String url) {
		for (int type = BASE; type <= PUSH; type++) {
			if (getUrl(type, 0).equals(url)) {
				current[type] = getUrl(type, 1);
			}
		}
	}
}
