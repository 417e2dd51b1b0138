package com.zenlanor.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.SdkUtils;

/**
 * 计数记录：每天可发送短信验证码的剩余次数(按短信类型)，更新提示的次数，已读的服务消息
 */
public class SendCountManager {

    /** 每种短信每天可发送的次数 */
    private static final int SMS_COUNT_PER_DAY = 5;

    private static SendCountManager instance;

    private SharedPreferences prefs;

    private SendCountManager() {
        prefs = SdkCore.getAppContext().getSharedPreferences("cy_send_count", Context.MODE_PRIVATE);
    }

    public static synchronized SendCountManager getInstance() {
        if (instance == null) {
            instance = new SendCountManager();
        }
        return instance;
    }

    /**
     * 今天还可以发送的短信验证码次数，新的一天重新计数
     *
     * @param smsType 1 注册，2 找回密码，3 绑定手机，4 解绑手机
     */
    public int getCount(int smsType) {
        String today = SdkUtils.getCurrentDate();
        if (!today.equals(prefs.getString("sms_date_" + smsType, ""))) {
            setCount(smsType, SMS_COUNT_PER_DAY);
        }
        return prefs.getInt("sms_count_" + smsType, SMS_COUNT_PER_DAY);
    }

    public void setCount(int smsType, int count) {
        prefs.edit().putString("sms_date_" + smsType, SdkUtils.getCurrentDate())
                .putInt("sms_count_" + smsType, count).commit();
    }

    /**
     * 更新包已下载后启动的次数
     */
    public int getUpdateCount() {
        return prefs.getInt("update_count", 0);
    }

    public void setUpdateCount(int count) {
        prefs.edit().putInt("update_count", count).commit();
    }

    /**
     * 最后一条已读服务消息的id
     */
    public long getLastMsgId() {
        return prefs.getLong("last_msg_id", 0);
    }

    public void markMsgRead(long msgId) {
        prefs.edit().putLong("last_msg_id", msgId).commit();
    }
}
