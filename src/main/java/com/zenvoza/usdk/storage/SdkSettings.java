/*
 * Stores the SDK's persistent settings in the "zenvoza_setting" preferences file. These are debug
 * login credentials, the last payment index, the push message ids already seen and three lists of
 * interface URLs. Lists are kept as single comma-joined strings and split back apart on read.
 * getPrefs lazily creates one shared instance, and it needs SdkState's app context to be available
 * at its first call.
 */
package com.zenvoza.usdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.device.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkSettings extends PrefsStore
{
    private static SdkSettings instance;

    public SdkSettings(Context context, String prefName)
    {
        super(context, prefName);
    }

    public synchronized static SdkSettings getPrefs()
    {
        if (instance == null)
        {
            // The context captured on the first call is kept for the life of the instance; later
            // calls never refresh it.
            Context context = SdkState.getAppContext();
            String name = "zenvoza_setting";
            instance = new SdkSettings(context, name);
        }
        return instance;
    }

    // 获取debug用户名
    public String getDebugUserName()
    {
        return getString("debug_user_name", "");
    }

    // 设置debug用户名
    public void setDebugUserName(String debugUserName)
    {
        putString("debug_user_name", debugUserName);
    }

    // 获取debug用户密码
    public String getDebugUserPwd()
    {
        return getString("debug_user_pwd", "");
    }

    // 设置debug用户密码
    public void setDebugUserPwd(String pwd)
    {
        putString("debug_user_pwd", pwd);
    }

    public String getPushMsgIdList()
    {
        return getString("cgx_push_msg_id_list", "");
    }

    public void addPushMsgId(String msgId)
    {
        // Empty ids and ids already present are ignored, so each id is stored at most once.
        if (!TextUtils.isEmpty(msgId) && !hasPushMsgId(msgId))
        {
            String oldMsgIdList = getPushMsgIdList();
            String newMsgIdList;
            if (TextUtils.isEmpty(oldMsgIdList))
            {
                // Example: starting from an empty list, adding "a" stores "a", and adding "b"
                // after that stores "a,b".
                newMsgIdList = msgId;
            } else
            {
                newMsgIdList = oldMsgIdList + "," + msgId;
            }
            putString("cgx_push_msg_id_list", newMsgIdList);
        }
    }

    public boolean hasPushMsgId(String msgId)
    {
        String msgIdList = getPushMsgIdList();
        if (!TextUtils.isEmpty(msgIdList))
        {
            // Matching is by whole token, so "1" is not found in "12,31".
            String[] split = msgIdList.split(",");
            for (String mid : split)
            {
                if (msgId.equals(mid))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // 获取上次支付方式索引
    public int getLastPayType()
    {
        // Returns -1 when no payment index has been saved yet.
        return getInt("cgx_last_index", -1);
    }

    // 设置上次支付方式索引
    public void setLastPayType(int lastPayType)
    {
        LogUtil.logDebug("--setLastPayType=" + lastPayType);
        putInt("cgx_last_index", lastPayType);
    }

    public List<String> getBaseInterfaceUrls()
    {
        String baseUrls = getString("cgx_base_interface_url", "");
        // A key that was never set and a cleared key both give null, not an empty list. Otherwise
        // the method returns a new mutable list.
        if (!TextUtils.isEmpty(baseUrls))
        {
            return new ArrayList<String>(Arrays.asList(baseUrls.split(",")));
        }
        return null;
    }

    public void setBaseInterfaceUrls(List<String> baseUrls)
    {
        // A null or empty list leaves the stored value unchanged; only clearBaseInterfaceUrls
        // erases it.
        if (baseUrls != null && baseUrls.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < baseUrls.size(); i++)
            {
                sb.append(baseUrls.get(i) + ",");
            }
            // Drops the trailing comma: ["a","b"] builds "a,b," and stores "a,b".
            sb.deleteCharAt(sb.length() - 1);
            String urls = sb.toString();
            LogUtil.logWithTag("netinterface", "--setBaseInterfaceUrl. urls=" + urls);
            putString("cgx_base_interface_url", urls);
        }
    }

    public List<String> getSdkInterfaceUrls()
    {
        String sdkUrls = getString("cgx_sdk_interface_url", "");
        // This uses the same comma-joined encoding as the base URL list and also returns null when
        // nothing is stored.
        if (!TextUtils.isEmpty(sdkUrls))
        {
            return new ArrayList<String>(Arrays.asList(sdkUrls.split(",")));
        }
        return null;
    }

    public void setSdkInterfaceUrls(List<String> sdkUrls)
    {
        if (sdkUrls != null && sdkUrls.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sdkUrls.size(); i++)
            {
                sb.append(sdkUrls.get(i) + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
            String urls = sb.toString();
            LogUtil.logWithTag("netinterface", "--setSdkInterfaceUrl. urls=" + urls);
            putString("cgx_sdk_interface_url", urls);
        }
    }

    public List<String> getPushInterfaceUrls()
    {
        String pushUrls = getString("cgx_push_interface_url", "");
        if (!TextUtils.isEmpty(pushUrls))
        {
            return new ArrayList<String>(Arrays.asList(pushUrls.split(",")));
        }
        return null;
    }

    public void setPushInterfaceUrls(List<String> pushUrls)
    {
        // Follows the same rules as the base URL setter: empty input is ignored, and the trailing
        // comma is trimmed before storing.
        if (pushUrls != null && pushUrls.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pushUrls.size(); i++)
            {
                sb.append(pushUrls.get(i) + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
            String urls = sb.toString();
            LogUtil.logWithTag("netinterface", "--setPushInterfaceUrl. urls=" + urls);
            putString("cgx_push_interface_url", urls);
        }
    }

    public void clearBaseInterfaceUrls()
    {
        // Storing an empty string, rather than removing the key, makes the matching getter return
        // null.
        putString("cgx_base_interface_url", "");
        LogUtil.logWithTag("netinterface", "--clearBaseInterfaceUrl.");
    }

    public void clearSdkInterfaceUrls()
    {
        putString("cgx_sdk_interface_url", "");
        LogUtil.logWithTag("netinterface", "--clearSdkInterfaceUrl.");
    }

    public void clearPushInterfaceUrls()
    {
        putString("cgx_push_interface_url", "");
        LogUtil.logWithTag("netinterface", "--clearPushInterfaceUrl.");
    }
}
