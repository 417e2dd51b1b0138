/*
 * Form-encodes text and turns each "+" into "%20", so "a b" becomes "a%20b" while a literal plus
 * is already "%2B"; null or empty gives "".
 */
package com.zenvoza.usdk.device;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtil {

	public static String encode(String str) {
		return TextUtils.isEmpty(str) ? "" : URLEncoder.encode(str).replace("+", "%20");
	}
}
