/*
 * Holds process-wide payment session state in static fields and offers device probes that describe
 * the client. Setters store raw strings such as pipe-separated payment method id lists, a country
 * override, URLs and tokens, and the getters parse the lists again on each call;
 * filterAllowedPayments and isBlocked apply them. Device methods read build info, /proc/version,
 * the telephony and connectivity services and the theme, and buildUserAgent joins several of them
 * into one semicolon-separated string. markStartTime and markEndTime must both run before
 * getElapsedMinutes. Only isDoubleClick is synchronized; every other static is read and written
 * without locking.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.brivetor.android.sdk.model.PaymentMethod;
import com.brivetor.android.sdk.model.PopularPayment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

    /**
     * Public and also set through setAccentColor; getAccentColor returns whatever was stored last,
     * or 0 before any store.
     */
    public static int accentColor;

    /**
     * Each list is one string of ids separated by "|", kept raw and split only when a getter or
     * filter asks for it.
     */
    public static String excludedPmIds;
    public static String allowedPmIds;
    public static String blockedPmIds;

    /**
     * When set, resolveCountryCode returns it ahead of the SIM, network and locale country values.
     */
    public static String countryOverride;

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Filled by markStartTime and markEndTime; the Date pair is what getElapsedMinutes subtracts.
     */
    private static String startTimeText;
    private static String endTimeText;
    private static Date startDate;
    private static Date endDate;
    private static String callbackUrl;
    private static String redirectUrl;
    private static PaymentMethod selectedMethod;
    private static String clientIp;

    /**
     * Raw lists of strings; the getters hand out these same instances, so additions made through
     * them show up in the join and first/last methods.
     */
    private static List selectedPmIds = new ArrayList();
    private static List selectedPmNames = new ArrayList();
    private static List pmCategories = new ArrayList();

    private static String payerEmail;
    private static String countryCode;
    private static String countryInfo;

    public static String sessionTag;

    public static String getCountryInfo() {
        return countryInfo;
    }

    private static String deviceToken;
    private static String orderNo;
    private static String sessionToken;
    /**
     * Cache shared by getFirstSelectedPmId and getLastSelectedPmId; it starts empty and keeps the
     * last value read while the selection list is empty.
     */
    private static String currentSelectedPmId = "";

    private static String selectedPmId;

    /**
     * Time of the last accepted click; only updated when a click is not treated as a double click.
     */
    private static long lastClickTime;
    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * Synchronized so two threads can't both read the old lastClickTime and both accept a click.
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick;
        // Measured from the last accepted click, not the last call: with clicks at 1000, 1300 and
        // 1600 ms, 1300 is a double click (300 < 500) and 1600 is accepted (600). A difference of
        // 0 or below, as with two calls in the same millisecond or a clock set back, counts as a
        // new click.
        if (0 < currentTime - lastClickTime && currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            isDoubleClick = true;
        } else {
            isDoubleClick = false;
            lastClickTime = currentTime;
        }
        return isDoubleClick;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static String[] getExcludedPmIds() {
        // Splitting on "|" drops trailing empty entries, so "a|b|" gives ["a","b"], while "|a"
        // keeps a leading "" entry.
        if (ArrayUtils.isNullOrEmpty(new String[]{excludedPmIds})) return new String[0];
        return excludedPmIds.split("\\|");
    }

    public static String[] getAllowedPmIds() {
        if (ArrayUtils.isNullOrEmpty(new String[]{allowedPmIds})) return new String[0];
        return allowedPmIds.split("\\|");
    }

    public static String[] getBlockedPmIds() {
        if (ArrayUtils.isNullOrEmpty(new String[]{blockedPmIds})) return new String[0];
        return blockedPmIds.split("\\|");
    }

    public static String getCountryOverride() {
        return countryOverride;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static PaymentMethod getSelectedMethod() {
        return selectedMethod;
    }

    /**
     * 使颜色变暗，一次降低 10%
     */
    public static int darkenColor(int color) {
        // Each channel is scaled and floored separately and alpha is kept, e.g. red 200 becomes
        // 180; applying it twice gives 162, so repeated calls compound.
        double darkerFactor = 0.90;
        int alpha = Color.alpha(color);
        int red = (int) Math.floor(Color.red(color) * darkerFactor);
        int green = (int) Math.floor(Color.green(color) * darkerFactor);
        int blue = (int) Math.floor(Color.blue(color) * darkerFactor);
        return Color.argb(alpha, red, green, blue);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 5 dp at density 1.5
        // is 7.5 + 0.5, which gives 8 px.
        return (int) (dp * context.getResources()
                .getDisplayMetrics().density + 0.5f);
    }


    public static String getOsName() {
        return "Android";
    }

    /**
     * Field order is OS name, Android version, kernel, locale, protocol, font size, network type
     * and cell location, then a fixed SDK tag; the cell location already contains a ";", so it
     * spans two positions in the joined string.
     */
    public static String buildUserAgent(Context context) {
        // semicolon separated device details
        return DeviceUtils.getOsName() + ";" + getAndroidVersion() + ";"
                + getLinuxKernelInfo(context) + ";" + getLocale(context) + ";"
                + getProtocol(context) + ";" + getFontSize(context) + ";"
                + getNetworkType(context) + ";" + getCellLocation(context)
                + "; BrivetorSDK/1.0.0";
    }


    public static String formatDate(Date date) {
        // A new SimpleDateFormat per call avoids sharing the formatter's mutable state; it formats
        // in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }


    /**
     * With an allow list present, returns a new list holding only the PopularPayment entries whose
     * id is listed, in their original order; every element must be a PopularPayment or the cast
     * fails.
     */
    public static ArrayList filterAllowedPayments(ArrayList payments) {
        ArrayList tmp;
        String[] allowedIds = getAllowedPmIds();
        if (allowedIds.length > 0) {
            tmp = new ArrayList();
            for (Object obj : payments) {
                PopularPayment pmItem = (PopularPayment) obj;
                if (containsString(allowedIds, pmItem.getPMId())) {
                    tmp.add(pmItem);
                }
            }
        } else {
            // With no allow list the same list instance is returned, not a copy, so later changes
            // to it affect the caller's list.
            tmp = payments;
        }

        return tmp;
    }

    /**
     * Exact, case-sensitive match; a null id never matches because equals is called on the array
     * element.
     */
    private static boolean containsString(String[] objs, String id) {
        boolean flag = false;
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].equals(id)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    public static void setAccentColor(Context context, int accentColor) {
        DeviceUtils.accentColor = accentColor;
    }

    public static void setSelectedMethod(PaymentMethod paymentMethod) {
        selectedMethod = paymentMethod;
    }


    public static void setSelectedPmId(String pmId) {
        selectedPmId = pmId;
    }

    public static int pxToDp(Context context, float px) {
        // Inverse of dpToPx with the same rounding: 5 px at density 2.0 is 2.5 + 0.5, which gives
        // 3.
        return (int) (px / context.getResources()
                .getDisplayMetrics().density + 0.5f);
    }

    public static String getSelectedPmId() {
        return selectedPmId;
    }


    public static void copyToClipboard(String value, Context context) {
        // Uses the android.text ClipboardManager; setText replaces whatever the clipboard held.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(value);
    }


    /**
     * Trims getKernelVersion's result at the first "-", then at the first newline:
     * "3.4.0-perf\nuser@host #1\n..." becomes "Linux 3.4.0", and a failed read gives "Linux
     * Unavailable".
     */
    public static String getLinuxKernelInfo(Context context) {
        final String kernel = getKernelVersion();
        String result = kernel;
        final int firstPos = result.indexOf("-");
        // remove this from the string if it exists
        if (firstPos != -1) {
            result = result.substring(0, firstPos);
        }

        // parse out the real version
        final int pos = result.indexOf("\n");
        if (pos != -1) {
            result = result.substring(0, pos);
        }

        return "Linux " + result;
    }

    public static void setOrderNo(String orderNo) {
        DeviceUtils.orderNo = orderNo;
    }

    /**
     * Helper method to get version of Android platform.
     *
     * @return Android version string.
     */
    public static String getAndroidVersion() {

        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Helper method to obtain the locale of the phone.
     *
     * @param context Context of the application.
     * @return Locale of the phone formatted as a string.
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static void setPayerEmail(String payerEmail) {
        DeviceUtils.payerEmail = payerEmail;
    }

    /**
     * Helper method to get SDK version of the SDK of the device.
     *
     * @return SDK version.
     */
    public static String getSdkVersion() {
        return "SDK Ver." + Build.VERSION.SDK_INT;
    }

    public static String getProtocol(Context context) {
        return "https";
    }

    public static void setCallbackUrl(String callbackUrl) {
        DeviceUtils.callbackUrl = callbackUrl;
    }


    public static String getDeviceModel() {
        // Avoids repeating the maker when the model already starts with it (a case-sensitive
        // test): maker "Foo" with model "Foo X1" gives "Foo X1", maker "foo" with model "X1" gives
        // "Foo X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is changed; null or empty input yields "".
     */
    private static String capitalizeFirst(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }

        char firstChar = value.charAt(0);
        if (!Character.isUpperCase(firstChar)) {
            return Character.toUpperCase(firstChar) + value.substring(1);
        } else {
            return value;
        }
    }

    /**
     * Getting the current font size using a Text View dummy
     *
     * @param context is the context in which this method is called
     */
    public static String getFontSize(Context context) {
        // A throwaway TextView built on the given context reports the default text size in pixels
        // for that context's theme.
        TextView tv = new TextView(context);
        float fontSize = tv.getTextSize();
        return Float.toString(fontSize);
    }

    private static final String PROC_VERSION_REGEX = "\\w+\\s+\\w+" + "\\s+([^\\s]+)\\s+" + // (1)
            // version
            "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + // (2)
            // user@host
            "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + // compiler info, not captured
            "([^\\s]+)\\s+" + // (3)
            "(?:PREEMPT\\s+)?(.+)"; // (4)

    /**
     * Group numbers into PROC_VERSION_REGEX; they must follow the order of its capturing groups.
     */
    private static final int PROC_VERSION_REGEX_VERSION = 1;
    private static final int PROC_VERSION_REGEX_USER = 2;
    private static final int PROC_VERSION_REGEX_TIMESTAMP1 = 3;
    private static final int PROC_VERSION_REGEX_TIMESTAMP2 = 4;

    /**
     * Helper method to obtain the details of the kernel version of the host.
     *
     * @return Android kernel version.
     */
    public static String getKernelVersion() {
        final String PROC_VERSION_FILE = "/proc/version";
        final Pattern PROC_VERSION = Pattern
                .compile(PROC_VERSION_REGEX);

        // Kept when the regex doesn't match, so callers see this text rather than null.
        String kernelVersion = "Unavailable";

        try {
            // Only the first line of the file is read, so a small buffer is enough.
            BufferedReader reader = new BufferedReader(new FileReader(
                    PROC_VERSION_FILE), 256);
            try {
                String versionString = reader.readLine();

                Matcher m = PROC_VERSION.matcher(versionString);
                if (!m.matches()) {
                    Log.v("SysUtil",
                            "Regex did not match on /proc/version: "
                                    + versionString);
                } else if (m.groupCount() < 4) {
                    Log.v("SysUtil",
                            "Regex match on /proc/version only returned "
                                    + m.groupCount() + " groups");
                } else {
                    // Result layout is version, newline, user and group 3 joined by a space,
                    // newline, group 4; getLinuxKernelInfo relies on the first line holding the
                    // version.
                    kernelVersion = (new StringBuilder(m.group(PROC_VERSION_REGEX_VERSION))
                            .append("\n")).append(m.group(PROC_VERSION_REGEX_USER)).append(" ")
                            .append(m.group(PROC_VERSION_REGEX_TIMESTAMP1)).append("\n")
                            .append(m.group(PROC_VERSION_REGEX_TIMESTAMP2)).toString();
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e("SysUtil",
                    "IO Exception when getting kernel version for Device Info screen", e);

            kernelVersion = "Unavailable";
        }

        return kernelVersion;
    }

    /**
     * Helper function that returns the GSM cell location
     *
     * @param context is the context in which the application runs
     * @return a string CELL_LAC;CELL_CID, or -1;-1 if it is unavailable
     */
    public static String getCellLocation(Context context) {
        // Both values stay -1 when the service or location is missing or anything throws, giving
        // "-1;-1".
        int LAC = -1;
        int CID = -1;
        try {
            String telServiceName = Context.TELEPHONY_SERVICE;
            TelephonyManager m_telephonyManager;
            m_telephonyManager = (TelephonyManager) context
                    .getSystemService(telServiceName);
            if (m_telephonyManager != null) {
                GsmCellLocation loc;
                // The cast assumes a GSM location; any exception, such as a failed cast or a
                // refused permission, is caught below and leaves the -1 defaults.
                loc = (GsmCellLocation) m_telephonyManager.getCellLocation();
                if (loc != null) {
                    CID = loc.getCid();
                    LAC = loc.getLac();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LAC + ";" + CID;
    }

    public static void setDeviceToken(String deviceToken) {
        DeviceUtils.deviceToken = deviceToken;
    }

    public static String getStartTimeText() {
        return startTimeText;
    }

    public static void setSessionToken(String sessionToken) {
        DeviceUtils.sessionToken = sessionToken;
    }

    public static boolean isNetworkConnected(Context context) {
        // True as soon as any network from getAllNetworkInfo is CONNECTED; a missing manager or
        // empty array gives false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager
                    .getAllNetworkInfo(); // 获取所有网络连接信息
            if (mNetworkInfo != null && mNetworkInfo.length > 0) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }

        return false;
    }

    public static String resolveCountryCode(Context context) {
        String result = "";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telManager.getSimCountryIso();
        String networkCountry = telManager.getNetworkCountryIso();
        String localCountry = context.getResources().getConfiguration().locale
                .getCountry();
        // Precedence is override, SIM country, network country, then locale country; if
        // ArrayUtils.isNullOrEmpty rejects all four the result stays "".
        if (!ArrayUtils.isNullOrEmpty(new String[]{getCountryOverride()}))
            result = getCountryOverride();
        else if (!ArrayUtils.isNullOrEmpty(new String[]{simCountry}))
            result = simCountry;
        else if (!ArrayUtils.isNullOrEmpty(new String[]{networkCountry}))
            result = networkCountry;
        else if (!ArrayUtils.isNullOrEmpty(new String[]{localCountry}))
            result = localCountry;

        // Records the three raw sources comma-joined on every call, whichever one was picked, even
        // when the override won.
        countryInfo = simCountry + "," + networkCountry + "," + localCountry;
        // Lowercased for return, so an uppercase locale country such as "DE" comes back as "de".
        return result.toLowerCase();
    }


    public static String getNetworkType(Context context) {
        String type = "wifi";
        try {
            // If there is no active network the call on info throws, the exception is caught and
            // the default "wifi" is returned.
            NetworkInfo info = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            String str = info.getExtraInfo();
            // Extra info (for example an APN or a quoted SSID) is preferred; when it is null or
            // contains "none" the network's type name is used instead.
            if (str == null || str.indexOf("none") != -1)
                str = info.getTypeName();
            type = str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "internet" is reported as "wifi" and double quotes are stripped, so "\"HomeNet\""
        // becomes HomeNet.
        return type.replace("internet", "wifi").replace("\"", "");
    }


    /**
     * Sets both the Date and its formatted text from one instant so they can't drift apart.
     */
    public static void markStartTime() {
        startDate = new Date();
        startTimeText = formatDate(startDate);
    }

    public static void setExcludedPmIds(String excludedPmIds) {
        DeviceUtils.excludedPmIds = excludedPmIds;
    }

    public static String getEndTimeText() {
        return endTimeText;
    }


    public static String getNetworkStatus(Context context) {

        NetworkInfo info;
        State mobile, wifi;
        String result = "";
        // This initial label is returned when there is no manager, no available active network, or
        // neither Wi-Fi nor mobile is connected or connecting.
        String status = "无网络链接";

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return status;
        } else {
            info = cm.getActiveNetworkInfo();
            // Wi-Fi is checked before mobile, so a connected or connecting Wi-Fi wins even if the
            // active network is mobile.
            if (info != null && info.isAvailable()) {
                NetworkInfo wifiInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    wifi = wifiInfo.getState();
                    if (wifi != null
                            && (wifi == State.CONNECTED || wifi == State.CONNECTING)) {
                        status = "WIFI";
                        return status;
                    }
                }

                NetworkInfo mobileInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (null != mobileInfo) {
                    mobile = mobileInfo.getState();
                    result = mobileInfo.getSubtypeName();
                    if (null != mobile
                            && (mobile == State.CONNECTED || mobile == State.CONNECTING)) {
                        // Classifies by the active network's subtype, while result holds the
                        // mobile network's subtype name for the default branch.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:// 电信2g
                            case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2g
                            case TelephonyManager.NETWORK_TYPE_IDEN:// 电信2g
                            case TelephonyManager.NETWORK_TYPE_GPRS:// 移动联网2g
                            case TelephonyManager.NETWORK_TYPE_EDGE:// 移动联网2g
                                status = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:// 电信3g
                            case TelephonyManager.NETWORK_TYPE_UMTS:// 电信3g
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:// 电信3g 移动联网3g
                            case TelephonyManager.NETWORK_TYPE_HSUPA:// 移动联网3g
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:// 电信3g
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:// 电信移动联网3g
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:// 移动联网3g
                                status = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE: //4G电信，移动，联通
                                status = "4G";
                                break;
                            default:
                                // Subtypes missing from the cases fall back to a name match:
                                // TD-SCDMA, WCDMA or CDMA2000 count as 3G, anything else gets the
                                // catch-all label.
                                if (result.equalsIgnoreCase("TD-SCDMA")
                                        || result.equalsIgnoreCase("WCDMA")
                                        || result.equalsIgnoreCase("CDMA2000")) {
                                    status = "3G";
                                } else {
                                    status = "其他";
                                }
                                break;
                        }
                    }
                }
            }
        }
        return status;
    }

    public static void setAllowedPmIds(String allowedPmIds) {
        DeviceUtils.allowedPmIds = allowedPmIds;
    }

    public static int resolveThemeAccentColor(Context context) {
        int color;
        TypedValue typedValue = new TypedValue();
        try {
            // Throwing here sends older devices, which lack the platform colorAccent attribute,
            // into the lookup of the app's own attribute.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                throw new RuntimeException("SDK_INT less than LOLLIPOP");
            }
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            color = typedValue.data;
        } catch (Exception e) {
            try {
                // Looks up an attribute named colorAccent declared in the app package; an id of 0
                // means none exists and drops to the fixed color.
                int id = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
                if (id == 0) {
                    throw new RuntimeException("colorAccent not found");
                }
                context.getTheme().resolveAttribute(id, typedValue, true);
                color = typedValue.data;
            } catch (Exception e2) {
                // Used when neither the platform nor the app attribute can be resolved.
                color = Color.rgb(0x00, 0xa4, 0x99);  //default
            }
        }
        return color;
    }


    public static void markEndTime() {
        endDate = new Date();
        endTimeText = formatDate(endDate);
    }

    public static void setSessionTag(String sessionTag) {
        DeviceUtils.sessionTag = sessionTag;
    }

    /**
     * Whole seconds between the start date and the end date, multiplied by 60.
     */
    public static String getElapsedMinutes() {
        // Requires both markStartTime and markEndTime to have run, since both Dates start null;
        // e.g. 90,500 ms gives 90 s and a result of "5400".
        long diff = endDate.getTime() - startDate.getTime();
        long diffSeconds = diff / 1000;
        long diffMinutes = diffSeconds * 60;

        return "" + diffMinutes;
    }

    public static void setBlockedPmIds(String blockedPmIds) {
        DeviceUtils.blockedPmIds = blockedPmIds;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setCountryOverride(String countryOverride) {
        DeviceUtils.countryOverride = countryOverride;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List getSelectedPmIds() {
        return selectedPmIds;
    }

    /**
     * An empty or unset block list means nothing is blocked; otherwise the id must equal a listed
     * entry exactly.
     */
    public static boolean isBlocked(String pmId) {
        boolean blocked = false;
        String[] blockedIds = getBlockedPmIds();
        if (blockedIds.length > 0) {
            for (int i = 0; i < blockedIds.length; i++) {
                if (blockedIds[i].equals(pmId)) {
                    blocked = true;
                    break;
                }
            }
        }
        return blocked;
    }

    public static String getPayerEmail() {
        return payerEmail;
    }

    public static void setCountryCode(String countryCode) {
        // Ignores input that ArrayUtils.isNullOrEmpty rejects and any length other than 2, so "us"
        // is stored while "usa" leaves the previous code in place.
        if (ArrayUtils.isNullOrEmpty(new String[]{countryCode}))
            return;
        if (2 == countryCode.length())
            DeviceUtils.countryCode = countryCode;
    }

    /**
     * With an empty list the cached id from an earlier first or last call, or "", is returned.
     */
    public static String getFirstSelectedPmId() {
        if (selectedPmIds.size() > 0)
            currentSelectedPmId = (String) selectedPmIds.get(0);
        return currentSelectedPmId;
    }

    /**
     * Shares the cache with getFirstSelectedPmId, so each call overwrites what the other stored.
     */
    public static String getLastSelectedPmId() {
        if (selectedPmIds.size() > 0)
            currentSelectedPmId = (String) selectedPmIds.get(selectedPmIds.size() - 1);
        return currentSelectedPmId;
    }

    public static String joinSelectedPmIds() {
        StringBuilder sb = new StringBuilder();
        if (selectedPmIds.size() > 0) {
            // One id comes back bare, while two or more each get a trailing comma: ["a","b"] gives
            // "a,b," and an empty list gives "".
            if (selectedPmIds.size() == 1) {
                return (String) selectedPmIds.get(0);
            } else {
                Iterator iterator = selectedPmIds.iterator();
                while (iterator.hasNext()) {
                    sb.append((String) iterator.next() + ",");
                }
            }
        }
        return sb.toString();
    }

    public static List getSelectedPmNames() {
        return selectedPmNames;
    }

    public static String joinSelectedPmNames() {
        StringBuilder sb = new StringBuilder();
        if (selectedPmNames.size() > 0) {
            if (selectedPmNames.size() == 1) {
                return (String) selectedPmNames.get(0);
            } else {
                Iterator iterator = selectedPmNames.iterator();
                while (iterator.hasNext()) {
                    sb.append((String) iterator.next() + ",");
                }
            }
        }
        return sb.toString();
    }

    public static List getPmCategories() {
        return pmCategories;
    }

    public static String joinPmCategories() {
        StringBuilder sb = new StringBuilder();
        // Unlike the id and name joins there is no single-entry case, so ["x"] gives "x,".
        if (pmCategories.size() > 0) {
            Iterator iterator = pmCategories.iterator();
            while (iterator.hasNext()) {
                sb.append((String) iterator.next() + ",");
            }
        }
        return sb.toString();
    }

    public static String getCallbackUrl() {
        return callbackUrl;
    }

    public static String getRedirectUrl() {
        return redirectUrl;
    }

    public static void setRedirectUrl(String redirectUrl) {
        DeviceUtils.redirectUrl = redirectUrl;
    }

    public static String getClientIp() {
        return clientIp;
    }

    public static void setClientIp(String clientIp) {
        DeviceUtils.clientIp = clientIp;
    }


    public static String getLanguage() {
        // Reads the default JVM locale, which can differ from the resources configuration that
        // getLocale reads.
        return Locale.getDefault().getLanguage();
    }


    public static String getDeviceToken() {
        return deviceToken;
    }
}
