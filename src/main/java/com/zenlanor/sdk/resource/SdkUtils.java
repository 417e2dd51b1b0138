/*
 * Gathers static helpers used across the SDK: device and package queries, input checks, bitmap
 * rounding, parsing of pay and config JSON, raw-resource reads, file caching, and login and pay
 * routing. Config comes in through parseConfigInto, which fills a ConfigInfo, and then
 * saveConfigToCore copies it into static SdkConfig fields and sets configReady. login reads
 * configReady to either route at once or first fetch config on a worker thread, and the routing
 * methods pick an activity from those SdkConfig flags, starting it on the main thread. Device
 * identity joins the IMEI with a UUID kept in both default SharedPreferences and PayRecordManager,
 * so either store can restore the other.
 */
package com.zenlanor.sdk.resource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.pay.brivetor.BrivetorBridgeActivity;
import com.zenlanor.pay.paypal.PaypalActivity;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.RoleInfo;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.callback.SdkInitTask;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.IdentityBeforeRegisterActivity;
import com.zenlanor.sdk.dialog.PhoneRegisterActivity;
import com.zenlanor.sdk.pay.ConfigInfo;
import com.zenlanor.sdk.pay.PayRange;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.request.ConfigRequest;
import com.zenlanor.sdk.request.RoleReportRequest;
import com.zenlanor.session.UserCache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUtils {
    /**
     * Reads pixel sizes from the application context's display metrics and returns them as {width,
     * height}, so index 0 is width and index 1 is height.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new int[] {
                screenWidth, screenHeight
        };
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 25dp
        // at density 1.5 gives 37.5 + 0.5 = 38.0, so 38.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getCurrentDate() {
        // A new formatter is built on each call, using the default locale and time zone, and gives
        // a zero-padded year-month-day string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Reaches the platform's activity table by reflection and finishes every tracked activity
     * whose record reports paused or stopped, so the resumed one is left running. Any reflective
     * failure is caught and printed, and activities not yet visited are then left as they are.
     */
    public static void finishStoppedActivities() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so the argument passed to invoke is ignored.
            Object activityThread = currentActivityThread.invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.entrySet()) {
                Object value = ((Map.Entry)activityRecord).getValue();
                Class activityRecordClass = null;
                // The nested record class is looked up again for each entry. The first class with
                // either simple name is used, and if neither exists activityRecordClass stays null
                // and the next field lookup throws into the catch.
                Class[] classes = activityThreadClass.getDeclaredClasses();
                for (Class clazz : classes) {
                    if ((clazz.getSimpleName().equals("ActivityRecord")) ||
                            (clazz.getSimpleName().equals("ActivityClientRecord"))) {
                        activityRecordClass = clazz;
                        break;
                    }
                }

                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                boolean paused = ((Boolean)pausedField.get(value)).booleanValue();
                Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                stoppedField.setAccessible(true);
                boolean stoped = ((Boolean)stoppedField.get(value)).booleanValue();
                // Paused and stopped are read as two separate flags, so an activity that is only
                // paused is finished as well.
                if ((paused) || (stoped)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity)activityField.get(value);
                    activity.finish();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a plain-text report with section headers for game name, SDK version and config
     * description, each followed by a blank line, then one labelled line per device fact. The
     * memory figures come from getAvailableMemory and getTotalMemory and are bytes of the data
     * partition.
     */
    public static String buildDeviceInfo(Context ctx) {
        String config = SdkCore.describeConfig();
        String game = new StringBuilder(String.valueOf(SdkUtils.getAppName(ctx))).append("\n\n").toString();
        String sdk = new StringBuilder(String.valueOf(SdkCore.getSdkVersionName())).append("\n\n").toString();
        String cfg = new StringBuilder(String.valueOf(config)).append("\n\n").toString();
        String model = "机型：" + SdkUtils.getModel() + "\n";
        String osversion = "系统：" + SdkUtils.getOsVersion() + "\n";
        String sdkint = "sdkInt：" + SdkUtils.getSdkInt() + "\n";
        String existsd = "是否有SD卡：" + SdkUtils.isSdCardMounted() + "\n";
        String nettype = "网络类型：" + NetworkUtils.getNetworkType(ctx) + "\n";
        String resolution = "分辨率：" + SdkUtils.getScreenResolution(ctx) + "\n";
        String availmem = "可用内存：" + SdkUtils.getAvailableMemory() + "\n";
        String totalmem = "总内存：" + SdkUtils.getTotalMemory() + "\n";
        String devicecode = "机器码：" + SdkUtils.getDeviceCode(ctx) + "\n";

        // The order of the sections here is the order in which they appear in the report.
        return "--游戏名称--\n" + game + "--SDK版本--\n" + sdk + "--配置信息--\n" + cfg + "--手机信息--\n" + model + osversion + sdkint +
                existsd + nettype + resolution + availmem + totalmem + devicecode;
    }

    public static String getModel() {
        String model = Build.MODEL;
        // Drops every character that is not a letter, digit, underscore, space or dot, so "Pixel-7
        // (x)" becomes "Pixel7 x". An empty or null model gives "".
        return !TextUtils.isEmpty(model) ? model.replaceAll("[^A-Za-z_0-9 .]", "") : "";
    }

    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;

        // Uses the same character filter as getModel, so a release such as "13" passes through
        // unchanged and a null release gives "".
        return !TextUtils.isEmpty(version) ? version.replaceAll("[^A-Za-z_0-9 .]", "") : "";
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getScreenResolution(Context context) {
        int[] size = getScreenSize(context);
        // Formats the size as "width*height", for example 1080*2340.
        return new StringBuilder(String.valueOf(size[0])).append("*").append(size[1]).toString();
    }

    public static boolean isSdCardMounted() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Measures free bytes on the data partition, not RAM. Each int is widened to long before the
     * multiply, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without int overflow.
     */
    public static long getAvailableMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation as getAvailableMemory but over the total block count, giving the
     * partition's full size in bytes.
     */
    public static long getTotalMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Joins the telephony device id with the value from getMacAddress using "-". When the id is
     * missing or the lookup throws, the id part is empty, so the result starts with "-".
     */
    @Deprecated
    public static String getDeviceSn(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String macAddress = getMacAddress(context);

        String sn = new StringBuilder(deviceId == null ? "" : deviceId).append("-").append(macAddress).toString();
        LogUtil.d("cysdk", "sn=" + sn + ",len=" + sn.length());

        return sn;
    }

    /**
     * Resolves a value in this order: preferences key "mac_addr", then PayRecordManager, then the
     * Wi-Fi connection info, then Build.FINGERPRINT. A value found in a later source is written
     * back to the stores that lacked it, so later calls stop at the first step.
     */
    @Deprecated
    private static String getMacAddress(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String mac_addr = sp.getString("mac_addr", "");
        if (TextUtils.isEmpty(mac_addr)) {
            mac_addr = PayRecordManager.getInstance().getMacAddress();
            if (!TextUtils.isEmpty(mac_addr)) {
                sp.edit().putString("mac_addr", mac_addr).commit();
            } else {
                try {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    mac_addr = wm.getConnectionInfo().getMacAddress();
                } catch (Exception localException) {}
                if (!TextUtils.isEmpty(mac_addr)) {
                    sp.edit().putString("mac_addr", mac_addr).commit();
                    PayRecordManager.getInstance().saveMacAddress(mac_addr);
                } else {
                    // When no MAC is available, the build fingerprint is stored under the same
                    // keys in its place.
                    String fp_mac_addr = android.os.Build.FINGERPRINT;
                    LogUtil.d("cysdk", "FINGERPRINT=" + fp_mac_addr);
                    if (!TextUtils.isEmpty(fp_mac_addr)) {
                        sp.edit().putString("mac_addr", fp_mac_addr).commit();
                        PayRecordManager.getInstance().saveMacAddress(fp_mac_addr);
                    }
                    // Guards against a null fingerprint so the method returns "" rather than null.
                    mac_addr = fp_mac_addr == null ? "" : fp_mac_addr;
                }
            }
        }

        return mac_addr;
    }

    /**
     * The class-level lock serializes callers, so two first calls cannot both find no stored UUID
     * and each persist a different one. The result is "imei-uuid", and an empty IMEI gives "-"
     * followed by 32 hex characters.
     */
    public synchronized static String getDeviceCode(Context context) {
        String imei = getImei(context);
        String uuid = getUuid(context);
        return new StringBuilder(String.valueOf(imei)).append("-").append(uuid)
                .toString();
    }

    /**
     * Returns the telephony device id, or "" when the service throws, returns null, or returns the
     * literal text "null" in any letter case.
     */
    public static String getImei(Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id == null
                || "null".equalsIgnoreCase(id)) {
            id = "";
        }
        return id;
    }

    /**
     * Preferences are checked first, then PayRecordManager, and only when both are empty is a new
     * random UUID made. This keeps the value stable across calls as long as either store survives.
     */
    private static String getUuid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = sp.getString("sp_uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            // The PayRecordManager copy is rewritten on every call so that it keeps matching the
            // preferences value.
            PayRecordManager.getInstance().saveUuid(uuid);
        } else {
            uuid = PayRecordManager.getInstance().getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                sp.edit().putString("sp_uuid", uuid).commit();
            } else {
                // 生成uuid
                uuid = UUID.randomUUID().toString().replace("-", "");
                // Dashes are stripped from the UUID, leaving 32 hex characters, and the value is
                // written to both stores so each can restore it later.
                sp.edit().putString("sp_uuid", uuid).commit();
                PayRecordManager.getInstance().saveUuid(uuid);
            }
        }

        return uuid;
    }

    /**
     * Falls back to 0 when the app's own package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo app = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = app.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Filters the version name with the same character set as getModel, so "1.2.3-beta" becomes
     * "1.2.3beta". Returns "" if the package is not found.
     */
    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String version = "";
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
            version = version.replaceAll("[^A-Za-z_0-9 .]", "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Maps the network type string to a numeric code: wifi 1, 2G 2, 3G 3, 4G 5. Any other value,
     * including unknown types, keeps the default 4.
     */
    public static int getNetworkTypeCode(Context ctx) {
        int code = 4;
        String type = NetworkUtils.getNetworkType(ctx);
        if ("wifi".equals(type)) {
            code = 1;
        } else if ("2G".equals(type)) {
            code = 2;
        } else if ("3G".equals(type)) {
            code = 3;
        } else if ("4G".equals(type)) {
            code = 5;
        }

        return code;
    }

    /**
     * Returns the text after the last slash, so "a/b/icon.png" gives "icon.png". A trailing slash,
     * no slash at all, or an empty input gives "".
     */
    public static String getFileNameFromUrl(String url) {
        if ((!TextUtils.isEmpty(url))
                && (url.lastIndexOf("/") != -1)) {
            return url.substring(url.lastIndexOf("/") + 1);
        }

        return "";
    }

    /**
     * Null or empty names are rejected first. Any lookup failure counts as not installed, and a
     * match also requires the returned package name to equal the name asked for.
     */
    public static boolean isPackageInstalled(Context context, String pname) {
        if (pname == null || "".equals(pname)) {
            return false;
        }
        boolean installed = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                installed = pname.equals(pi.packageName);
            }
        } catch (Exception e) {
        }

        return installed;
    }

    /**
     * Needs an exact versionCode match. An empty name or a failed lookup returns false.
     */
    public static boolean isPackageVersionMatch(Context context, String pname, int targetVersion) {
        boolean match = false;
        if (!TextUtils.isEmpty(pname)) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(pname, 0);
                if (pi != null && targetVersion == pi.versionCode) {
                    match = true;
                }
            } catch (Exception e) {
            }
        }

        return match;
    }

    /**
     * Reads the label from the application info of the app's own package and casts it to String.
     */
    public static String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * [\s\S] matches any character, whitespace included, so this checks length alone: 5 to 19
     * characters. "abcd" fails and "abcde" passes.
     */
    public static boolean isValidUserName(String s) {
        boolean valid = false;
        if (!TextUtils.isEmpty(s)) {
            Pattern p = Pattern.compile("^[\\s\\S]{5,19}$");
            Matcher m = p.matcher(s);
            valid = m.find();
        }
        return valid;
    }

    /**
     * Uses the same any-character 5 to 19 length rule as isValidUserName.
     */
    public static boolean isValidUserNameLength(String s) {
        boolean valid = false;
        if (!TextUtils.isEmpty(s)) {
            Pattern p = Pattern.compile("^[\\s\\S]{5,19}$");
            Matcher m = p.matcher(s);
            valid = m.find();
        }
        return valid;
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits only: "abc12" fails on length and "abc_123" fails on
     * the underscore.
     */
    public static boolean isValidPassword(String s) {
        boolean valid = false;
        if (!TextUtils.isEmpty(s)) {
            Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            Matcher m = p.matcher(s);
            valid = m.find();
        }
        return valid;
    }

    /**
     * Crops a square and masks it to a circle. A tall or square image keeps its top width-by-width
     * block. A wide one trims (width-height)/2 from each side: 300x200 gives src (50,0,250,200), a
     * 200x200 output and radius 100.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            // Sets both dimensions to the shorter side so the output bitmap is square.
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent so pixels outside the circle stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // A white rounded rect whose radius is half the side draws a filled circle, which serves
        // as the alpha mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source bitmap only where the circle already has alpha, so everything
        // outside the circle stays clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Reads paytype and state (0 when missing), then parses the payrange and coinrange string
     * arrays. Each entry has the form "min|max|value", so "10|99|1.5" gives min 10, max 99 and
     * value 1.5. Malformed entries throw out of this method.
     */
    public static PaySettings parsePayMode(JSONObject json) throws Exception {
        PaySettings paySettings = new PaySettings();
        int paytype = json.optInt("paytype");
        int state = json.optInt("state");
        JSONArray payRangeArray = json.optJSONArray("payrange");
        JSONArray coinRangeArray = json.optJSONArray("coinrange");
        JSONArray selectoptionArray = json.optJSONArray("selectoption");

        paySettings.setPayType(paytype);
        paySettings.setState(state);

        ArrayList<PayRange> payRangeInfoList = new ArrayList<PayRange>();
        for (int i = 0; i < payRangeArray.length(); i++) {
            String payRangeInfoStr = payRangeArray.getString(i);
            String[] rangeInfoSplits = payRangeInfoStr.split("\\|");
            PayRange pri = new PayRange();
            pri.setMin(Integer.parseInt(rangeInfoSplits[0]));
            pri.setMax(Integer.parseInt(rangeInfoSplits[1]));
            pri.setValue(Float.parseFloat(rangeInfoSplits[2]));
            payRangeInfoList.add(pri);
        }
        // Ranges are stored in descending order of min before being handed to PaySettings.
        sortRangesDesc(payRangeInfoList);
        paySettings.setPayRangeInfos(payRangeInfoList);

        ArrayList<PayRange> coinRangeInfoList = new ArrayList<PayRange>();
        for (int i = 0; i < coinRangeArray.length(); i++) {
            String coinRangeInfoStr = coinRangeArray.getString(i);
            String[] rangeInfoSplits = coinRangeInfoStr.split("\\|");
            PayRange cri = new PayRange();
            cri.setMin(Integer.parseInt(rangeInfoSplits[0]));
            cri.setMax(Integer.parseInt(rangeInfoSplits[1]));
            cri.setValue(Float.parseFloat(rangeInfoSplits[2]));
            coinRangeInfoList.add(cri);
        }
        sortRangesDesc(coinRangeInfoList);
        paySettings.setCoinRangeInfos(coinRangeInfoList);

        // Moneys are set only when selectoption is present and non-empty, so otherwise PaySettings
        // keeps its own default.
        if ((selectoptionArray != null) && (selectoptionArray.length() > 0)) {
            int[] moneys = new int[selectoptionArray.length()];
            for (int i = 0; i < selectoptionArray.length(); i++) {
                int money = selectoptionArray.getInt(i);
                moneys[i] = money;
            }
            paySettings.setMoneys(moneys);
        }

        return paySettings;
    }

    // 降序
    private static void sortRangesDesc(ArrayList<PayRange> infos) {
        // Exchange sort in place: a later element with a larger min is swapped forward. Mins
        // [10,50,30] become [50,10,30] on the first pass and [50,30,10] on the second. Equal mins
        // are not swapped, and a null list is left untouched.
        if (infos == null) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            for (int j = i + 1; j < infos.size(); j++) {
                if (infos.get(i).getMin() < infos.get(j).getMin()) {
                    PayRange pri = infos.get(i);
                    infos.set(i, infos.get(j));
                    infos.set(j, pri);
                }
            }
        }
    }

    /**
     * Reads the channel raw resource and keeps only non-empty lines. A number is parsed only when
     * exactly one line remains, so "1001" gives 1001, while two lines, a parse error or a missing
     * resource give 0.
     */
    public static long readChannelId(Context context) {
        String line = "";
        long channelId = 0;
        InputStream in = null;
        BufferedReader bin = null;
        try {

            Resources res = context.getResources();
            in = res.openRawResource(ResourceLookup.Raw.cyChannel);

            bin = new BufferedReader(new InputStreamReader(in));
            ArrayList<String> list = new ArrayList<String>();
            while ((line = bin.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }

            if (list.size() == 1) {
                String channelIdStr = list.get(0);
                channelId = Long.parseLong(channelIdStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (Exception e2) {
            }
        }

        return channelId;
    }

    /**
     * Once set, later calls to startTaskOnce skip submission. Nothing in this class resets it.
     */
    private static boolean taskStarted = false;

    /**
     * Creates an SdkInitTask and hands it to StatsExecutor on the first call only.
     */
    public static void startTaskOnce() {
        if (!taskStarted) {
            taskStarted = true;
            SdkInitTask initTask = new SdkInitTask();
            StatsExecutor.execute(initTask);
        }
    }

    /**
     * Missing string keys become "" through optString, and missing int keys default to 0.
     * downloadFinishTips instead falls back to a localized resource string. ci is final so the
     * worker thread can read helpIconUrl.
     */
    public static void parseConfigInto(JSONObject config, final ConfigInfo ci) {
        ci.phone = config.optString("phone");
        ci.phoneTip = config.optString("phonetip");
        ci.qq = config.optString("qq");
        ci.qqTip = config.optString("qqtip");
        ci.payTip = config.optString("paytip");
        ci.tip = config.optString("tip");
        ci.downloadFinishTips = config.optString("downloadfinishtips", SdkCore.getAppContext().getString(ResourceLookup.Str.cyAppHasDownloadedCanInstall));
        ci.sendCoinTip = config.optString("sendcointip");
        ci.registerCoin = config.optString("registercoin");
        ci.serviceMsg = config.optString("servicemsg");
        ci.helpIconUrl = config.optString("helpiconurl");
        ci.helpTitle = config.optString("helptitle");
        ci.isIdCard = config.optString("isidcard");
        ci.phoneBindTip = config.optString("phonebindtip");
        ci.realNameAuthRegBeforeTip = config.optString("realnameauth_regbeforetip");
        ci.realNameAuthLoginAfterTip = config.optString("realnameauth_loginaftertip");
        ci.realNameAuthPayBeforeTip = config.optString("realnameauth_paybeforetip");

        ci.phoneRegState = config.optInt("phoneregstate", 0);
        ci.realNameAuthRegBefore = config.optInt("realnameauth_regbefore", 0);
        ci.realNameAuthLoginAfter = config.optInt("realnameauth_loginafter", 0);
        ci.realNameAuthPay = config.optInt("realnameauth_pay", 0);
        ci.bindPhoneStatePay = config.optInt("bindphonestate_pay", 0);
        ci.fcmState = config.optInt("fcmstate", 0);
        ci.fcmInterval = config.optInt("fcminterval", 0);
        ci.realNameAuthReg = config.optInt("realnameauth_reg", 0);

        // Each call with a non-empty icon URL starts a thread, and downloadFile itself skips the
        // fetch when the file is already cached.
        if (!TextUtils.isEmpty(ci.helpIconUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadFile(ci.helpIconUrl);
                }
            }).start();
        }

        LogUtil.d("cysdk", ci.toString());
    }

    public static void applyPayStates(JSONObject config) {
        // Both states default to 1 when absent. startPay treats only the value 2 as enabling its
        // alternate payment pages.
        SdkConfig.payPalState = config.optInt("statepaypal", 1);
        SdkConfig.brivetorState = config.optInt("statepayssion", 1);
    }

    /**
     * Becomes true in saveConfigToCore. login reads it to decide whether config must still be
     * fetched.
     */
    public static boolean configReady = false;

    /**
     * Copies each field that parseConfigInto fills into the matching static SdkConfig field, where
     * the routing methods read it.
     */
    public static void saveConfigToCore(ConfigInfo ci) {
        configReady = true;
        SdkConfig.phone = ci.phone;
        SdkConfig.phoneTip = ci.phoneTip;
        SdkConfig.qq = ci.qq;
        SdkConfig.qqTip = ci.qqTip;
        SdkConfig.payTip = ci.payTip;

        SdkConfig.tip = ci.tip;
        SdkConfig.downloadFinishTips = ci.downloadFinishTips;
        SdkConfig.sendCoinTip = ci.sendCoinTip;
        SdkConfig.registerCoin = ci.registerCoin;
        SdkConfig.serviceMsg = ci.serviceMsg;
        SdkConfig.helpIconUrl = ci.helpIconUrl;
        SdkConfig.helpTitle = ci.helpTitle;

        SdkConfig.isIdCard = ci.isIdCard;

        SdkConfig.realNameAuthRegBeforeTip = ci.realNameAuthRegBeforeTip;
        SdkConfig.realNameAuthLoginAfterTip = ci.realNameAuthLoginAfterTip;
        SdkConfig.realNameAuthPayBeforeTip = ci.realNameAuthPayBeforeTip;
        SdkConfig.phoneBindTip = ci.phoneBindTip;

        SdkConfig.phoneRegState = ci.phoneRegState;
        SdkConfig.realNameAuthRegBefore = ci.realNameAuthRegBefore;

        SdkConfig.realNameAuthLoginAfter = ci.realNameAuthLoginAfter;
        SdkConfig.bindPhoneStatePay = ci.bindPhoneStatePay;
        SdkConfig.realNameAuthPay = ci.realNameAuthPay;

        SdkConfig.fcmState = ci.fcmState;
        SdkConfig.fcmInterval = ci.fcmInterval;

        SdkConfig.realNameAuthReg = ci.realNameAuthReg;
    }

    /**
     * Does nothing below API 19 or when the view is null. On 21 and up it asks for a fullscreen
     * layout. When the view has a parent, it makes the status bar translucent and gives the parent
     * a top padding equal to the bar height, replacing the parent's other padding with 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyStatusBarPadding(View contentView, Activity activity) {
        if (contentView != null && getSdkInt() >= 19) {
            if (getSdkInt() >= 21) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            if (contentView.getParent() != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup parent = (ViewGroup) contentView.getParent();
                parent.setPadding(0, getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    //statusbar
    public static int getStatusBarHeight(Context context) {
        // Gets the internal status_bar_height resource id by reflection and resolves it to pixels.
        // On any failure it falls back to 25dp, which is 50px at density 2.0.
        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int height = Integer.parseInt(field.get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            statusHeight = dpToPx(context, 25);
        }
        return statusHeight;
    }

    public static boolean isValidPhone(String phone) {
        // Requires 11 digits: a 1, then a second digit of 3, 4, 5, 7, 8 or 9, then 8 more digits.
        // "13812345678" passes and "16812345678" fails. The input must be non-null.
        Pattern p = Pattern.compile("^1((3[0-9])|(4[0-9])|(5[0-9])|(7[0-9])|(8[0-9])|(9[0-9]))[0-9]{8}$");
        Matcher m = p.matcher(phone);
        return m.find();
    }

    public static boolean isValidQq(String qq) {
        // Accepts 6 to 16 digits with no leading zero, so "012345" fails and "123456" passes.
        Pattern p = Pattern.compile("^[1-9]\\d{5,15}$");
        Matcher m = p.matcher(qq);
        return m.find();
    }

    /**
     * The cache directory and the file name are joined with no separator added, so imageCacheDir
     * must end with one. An empty URL gives "".
     */
    public static String getCachePath(String url) {
        return TextUtils.isEmpty(url) ? ""
                : new StringBuilder(String.valueOf(CachePaths.imageCacheDir))
                        .append(getFileNameFromUrl(url)).toString();
    }

    /**
     * Skips the download when the path is empty or the file already exists. It uses a 5s connect
     * timeout and a 30s read timeout and buffers the whole body in memory before writing it.
     */
    public static void downloadFile(String url) {
        String sdcard = getCachePath(url);
        if ((!TextUtils.isEmpty(sdcard)) && (!FileUtils.exists(sdcard))) {
            HttpURLConnection conn = null;
            InputStream inStream = null;
            FileOutputStream fos = null;
            try {
                URL tUrl = new URL(url);
                conn = (HttpURLConnection) tUrl.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(30 * 1000);
                inStream = conn.getInputStream();
                byte[] data = readStream(inStream);
                File file = new File(sdcard);
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                // error occurred remove cache file
                FileUtils.deleteFile(sdcard);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inStream != null)
                        inStream.close();
                } catch (Exception e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Copies 1 KB chunks until read returns -1. Closing the byte stream releases nothing, and the
     * input stream is left open for the caller to close.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * Sizes the buffer from the file length, fills it with a single read and encodes the bytes
     * with Base64Utils.
     */
    public static String readFileAsBase64(String path) throws Exception {
        File file = new File(path);
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fileInputStream.read(bytes);
        fileInputStream.close();
        return new Base64Utils().encodeBytes(bytes);
    }

    /**
     * Scans running processes for this process id. The last match wins, and if none matches the
     * result is "".
     */
    public static String getProcessName(final Context ctx) {
        String name = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                name = appProcess.processName;
            }
        }
        return name;
    }

    /**
     * Returns null when the app's own package cannot be found, so callers must check for null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return info;
    }

    

    /**
     * Works like readChannelId but returns the single non-empty line as raw text, or "0" when the
     * resource has no lines, more than one, or fails to read.
     */
    public static String readRegion(Context context) {
        String line = "";
        String content = "0";
        InputStream in = null;
        BufferedReader bin = null;
        try {

            Resources res = context.getResources();
            in = res.openRawResource(ResourceLookup.Raw.cyRegion);

            bin = new BufferedReader(new InputStreamReader(in));
            ArrayList<String> list = new ArrayList<String>();
            while ((line = bin.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }

            if (list.size() == 1) {
                content = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (Exception e2) {
            }
        }

        return content;
    }

    /**
     * Only reports whether a marker file exists under the external storage root. Any exception
     * gives false.
     */
    public static boolean isDebugConfigPresent() {
        boolean debugCfgPresent = false;
        try {
            String sdcardFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            debugCfgPresent = FileUtils.exists(new StringBuilder(String.valueOf(sdcardFilePath)).append("/ZenvoZa/config/debug").toString());
        } catch (Exception e) {
        }
        return debugCfgPresent;
    }

    /**
     * A null RoleInfo is ignored. The user id and name are read from UserCache when the worker
     * thread runs, not when this method is called.
     */
    public static void uploadRoleInfo(final RoleInfo roleInfo) {
        if (roleInfo != null) {
            Thread uploadRoleInfoTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    String uid = UserCache.getUserId();
                    String uname = UserCache.getUserName();
                    String rid = roleInfo.getRoleId();
                    String rname = (roleInfo.getRoleName());
                    String sid = roleInfo.getServerId();
                    String sname = (roleInfo.getServerName());
                    String rl = roleInfo.getRoleLevel();
                    new RoleReportRequest().execute(uid, uname, rid, rname, sid, sname, rl);
                }
            });
            uploadRoleInfoTask.start();
        }
    }

    /**
     * When config is already ready, routes at once and clears loginInProgress. Otherwise it shows
     * a progress dialog and fetches config on a worker thread. loginInProgress is cleared on both
     * paths, success or failure.
     */
    public static void login(final Activity activity) {
        if (configReady) {
            routeAfterLogin(activity);
            SdkCore.loginInProgress = false;
        } else {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("正在连接，请稍候...");
            dialog.show();
            Thread configTask = new Thread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    final ConfigRequest configRequest = new ConfigRequest();
                    final ConfigRequest.ConfigResult resp = configRequest.execute();
                    // resp is passed to saveConfigToCore, which takes a ConfigInfo, so the result
                    // carries the same fields that routing reads.
                    if (null != resp && resp.isSuccess()) {
                        SdkUtils.saveConfigToCore(resp);
                        SdkUtils.routeAfterLogin(activity);
                    } else {
                        // On failure, listeners get CODE_LOGIN_FAILED with the message under
                        // "extra_error_message", and the same text is shown as a toast.
                        String err = "登录失败(login config error)";
                        Bundle data = new Bundle();
                        data.putString("extra_error_message", err);
                        EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_FAILED, data);
                        if (!TextUtils.isEmpty(err)) {
                            ToastUtils.show(err);
                        }
                    }

                    // Checks that the activity is neither finishing nor destroyed before
                    // dismissing, so the dialog is never dismissed against a window that has gone
                    // away.
                    if (!activity.isFinishing()) {
                        if (!activity.isDestroyed()) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                    SdkCore.loginInProgress = false;
                }
            });
            configTask.start();
        }
    }

    /**
     * realNameAuthRegBefore 0 goes straight to the login or register choice. Any other value opens
     * IdentityBeforeRegisterActivity first.
     */
    public static void routeAfterLogin(final Activity activity) {
        if (SdkConfig.realNameAuthRegBefore == 0) {
            routeToLoginOrRegister(activity);
        } else {
            // identity before register

            EventDispatcher.postToMain(new Runnable() {
                // Posted to the main thread because login can reach this method from its worker
                // thread.
                @Override
                public void run() {
                    Intent intent = new Intent(activity, IdentityBeforeRegisterActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * phoneRegState 0 opens AutoLoginActivity and any other value opens PhoneRegisterActivity.
     * Both starts are posted to the main thread.
     */
    public static void routeToLoginOrRegister(final Activity cxt) {
        if (SdkConfig.phoneRegState == 0) {
            // 进入登录页面
            EventDispatcher.postToMain(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(cxt,
                            AutoLoginActivity.class);
                    cxt.startActivity(intent);
                }
            });

        } else {
            // 进入注册页面
            EventDispatcher.postToMain(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(cxt,
                            PhoneRegisterActivity.class);
                    cxt.startActivity(intent);
                }
            });

        }
    }

    /**
     * Picks one of three routes. payPalState 2 opens PaypalActivity, even when brivetorState is
     * also 2. payPalState not 2 with brivetorState 2 opens BrivetorBridgeActivity. Every other
     * case, or a money amount of 0 or less, goes to SdkCore.startPayActivity. A null payInfo does
     * nothing.
     */
    public static void startPay(Activity activity, PayInfo payInfo) {
        if (payInfo != null) {
            // check change to paypal page
            boolean brivetor = SdkConfig.payPalState != 2 && SdkConfig.brivetorState == 2;
            if ((SdkConfig.payPalState == 2 || brivetor) && payInfo.getMoney() > 0) {
                // While either pay page is marked in progress, only a wait toast is shown and no
                // second page starts.
                if (PaypalActivity.isPaying || BrivetorBridgeActivity.payInProgress) {
                    ToastUtils.show(activity.getString(ResourceLookup.Str.cyPayingAndWait));
                } else {
                    SdkCore.setPayInfo(payInfo);

                    // Exactly one in-progress flag is set true and the other false before
                    // launching, so the guard above blocks both routes until one is cleared.
                    PaypalActivity.isPaying = !brivetor;
                    BrivetorBridgeActivity.payInProgress = brivetor;
                    Intent intent = new Intent(activity, brivetor ? BrivetorBridgeActivity.class : PaypalActivity.class);
                    intent.putExtra("key_pay_target", 1);
                    intent.putExtra("key_input_money",
                            payInfo.getMoney());
                    activity.startActivity(intent);
                }
            } else {
                SdkCore.startPayActivity(activity, payInfo);
            }
        }
    }

}
