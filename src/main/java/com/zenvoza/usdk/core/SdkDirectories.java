/*
 * Computes the SDK's external-storage paths once at class load and creates them on demand.
 * ensureDirectories runs only when storage is mounted.
 */
package com.zenvoza.usdk.core;

import android.os.Environment;

import com.zenvoza.usdk.device.FileUtils;

/**
 * Directories on the external storage used by the SDK
 */
public class SdkDirectories {
	public final static String externalStoragePath;

	// create when needed
	public final static String cyouDir;

	public final static String configDir;

	static {
		// Paths are captured once and do not follow later storage changes.
		externalStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		cyouDir = externalStoragePath + "/Android/CYou/";

		configDir = cyouDir + "common/config/";
	}

	public static void ensureDirectories() {
		boolean avaliable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (avaliable) {
			// The base directory is created before configDir, which lies inside it.
			ensureDirectory(cyouDir);
			ensureDirectory(configDir);
		}
	}

	private static void ensureDirectory(String dir) {
		if (!FileUtils.exists(dir)) {
			FileUtils.createDirectory(dir, false);
		}
	}
}
