package com.zenlanor.sdk.resource;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.pay.PayRecord;
import com.zenlanor.sdk.request.PaymentVerifier;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * PayPal支付凭证校验(cmd 205)失败时保存凭证(PayRecord，每条一个文件)，SDK初始化时重新上报，成功后删除
 */
public class PayFailReporter {

    /**
     * 保存一条校验失败的凭证
     */
    public static void report(String userId, String userName, int payType, String orderId, String certificate,
            int uploadNums) {
        PayRecord record = new PayRecord(userName, payType, orderId, certificate, uploadNums);
        save(new File(CachePaths.paypalCertDir, userId + "_" + orderId), record);
    }

    /**
     * 在后台重新上报保存的凭证
     */
    public static void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = new File(CachePaths.paypalCertDir).listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    PayRecord record = new PayRecord();
                    if (!file.isFile() || !record.fromJson(read(file))) {
                        continue;
                    }
                    PaymentVerifier.VerifyResult result = new PaymentVerifier().verifyPayment(record.getUserName(),
                            record.getPayType(), record.getOrderId(), record.getPaypalCertificate());
                    if (result != null && result.isSuccess()) {
                        file.delete();
                    } else {
                        record.incrementUploadNums();
                        save(file, record);
                    }
                    LogUtil.d("cysdk", "paypal certificate " + record.getOrderId() + " resent: "
                            + (result != null && result.isSuccess()));
                }
            }
        }).start();
    }

    private static void save(File file, PayRecord record) {
        JSONObject json = record.toJson();
        if (json == null) {
            return;
        }
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data;
            try {
                data = SdkUtils.readStream(in);
            } finally {
                in.close();
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
