package com.zenlanor.sdk.record;

import android.text.TextUtils;

import com.zenlanor.sdk.core.CachePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 保存在公共目录(common/config)下的支付记录和设备标识，应用数据清除后仍保留：
 * 设备mac、uuid，上次使用的支付方式页签，支付成功的订单号
 */
public class PayRecordManager {

    private static final String RECORD_FILE = CachePaths.commonConfigDir + "pay_record";

    private static final String KEY_MAC = "mac_addr";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_PAY_TAB = "last_pay_tab";
    private static final String KEY_ORDERS = "pay_orders";

    private static PayRecordManager instance;

    private Properties props = new Properties();

    private PayRecordManager() {
        try {
            File file = new File(RECORD_FILE);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized PayRecordManager getInstance() {
        if (instance == null) {
            instance = new PayRecordManager();
        }
        return instance;
    }

    public String getMacAddress() {
        return props.getProperty(KEY_MAC, "");
    }

    public void saveMacAddress(String mac) {
        put(KEY_MAC, mac);
    }

    public String getUuid() {
        return props.getProperty(KEY_UUID, "");
    }

    public void saveUuid(String uuid) {
        put(KEY_UUID, uuid);
    }

    /**
     * 上次支付使用的页签：0 C币，1 支付宝，2 储蓄卡，3 信用卡，4 充值卡，5 微信，6 PayPal
     */
    public int getLastPayTabIndex() {
        try {
            return Integer.parseInt(props.getProperty(KEY_PAY_TAB, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 记录本次支付使用的页签
     */
    public void recordPayType(int tabIndex) {
        put(KEY_PAY_TAB, String.valueOf(tabIndex));
    }

    /**
     * 记录支付成功的订单号
     */
    public void saveOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String list = getPayRecordList();
        put(KEY_ORDERS, TextUtils.isEmpty(list) ? orderId : list + "|" + orderId);
    }

    /**
     * 支付成功的订单号，以'|'分隔
     */
    public String getPayRecordList() {
        return props.getProperty(KEY_ORDERS, "");
    }

    private synchronized void put(String key, String value) {
        props.setProperty(key, value == null ? "" : value);
        try {
            File file = new File(RECORD_FILE);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                props.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
