package com.zenlanor.pay;

import com.zenlanor.sdk.pay.PayRange;
import com.zenlanor.sdk.pay.PaySettings;

import java.util.ArrayList;

/**
 * 登录时服务器下发的支付方式(cmd 203)，以及按支付方式计算C币：
 * payrange为金额对应的兑换比例，coinrange为金额对应的赠送比例，都按"min|max|value"匹配金额所在区间
 */
public class CoinCalculator {

    private static ArrayList<PaySettings> payModes = new ArrayList<PaySettings>();

    /**
     * 保存服务器下发的支付方式
     */
    public static void setPayModes(ArrayList<PaySettings> modes) {
        payModes = modes;
    }

    /**
     * 支付方式的配置；没有下发时返回只有支付类型的配置
     */
    public static PaySettings getPaySettings(int payType) {
        for (PaySettings ps : payModes) {
            if (ps.getPayType() == payType) {
                return ps;
            }
        }
        PaySettings ps = new PaySettings();
        ps.setPayType(payType);
        return ps;
    }

    /**
     * 支付方式是否开通(已下发且state不为0)
     */
    public static boolean isPayTypeEnabled(int payType) {
        for (PaySettings ps : payModes) {
            if (ps.getPayType() == payType && ps.getState() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前使用的支付宝通道：2 支付宝，12 现在支付，7 威富通，9 SYF；都未开通时为2
     */
    public static int getAlipayPayType() {
        return firstEnabled(new int[] {
                2, 12, 7, 9
        });
    }

    /**
     * 当前使用的微信通道：3 威富通，13 现在支付，8 SYF，14 小程序，16 插件；都未开通时为3
     */
    public static int getWeixinPayType() {
        return firstEnabled(new int[] {
                3, 13, 8, 14, 16
        });
    }

    /**
     * money元可兑换的C币
     */
    public static int calculate(int payType, int money) {
        return (int) (money * findValue(getPaySettings(payType).getPayRangeInfos(), money));
    }

    /**
     * 支付money元赠送的C币
     */
    public static int calculatePresent(int payType, int money) {
        return (int) (money * findValue(getPaySettings(payType).getCoinRangeInfos(), money));
    }

    private static int firstEnabled(int[] payTypes) {
        for (int payType : payTypes) {
            if (isPayTypeEnabled(payType)) {
                return payType;
            }
        }
        return payTypes[0];
    }

    /**
     * 金额所在区间的值，不在任何区间时为0
     */
    private static float findValue(ArrayList<PayRange> ranges, int money) {
        if (ranges != null) {
            for (PayRange range : ranges) {
                if (money >= range.getMin() && money <= range.getMax()) {
                    return range.getValue();
                }
            }
        }
        return 0;
    }
}
