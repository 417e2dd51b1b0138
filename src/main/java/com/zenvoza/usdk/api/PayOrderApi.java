/*
 * Places a payment order and, in the same round trip, asks which payment types are enabled.
 * requestPayOrder packs two command maps, 2201 for the order and 203 for the pay-type query, into
 * one request sent to the backup SDK address. PayOrderResponseHandler reads both replies into one
 * PayResponse. A failure to send or handle returns null, while server errors come back as a
 * response with success false and the server message.
 */
package com.zenvoza.usdk.api;

import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.core.UrlDispatcher;
import com.zenvoza.usdk.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付下单
 *
 */

public class PayOrderApi {

    /**
     * 创建支付订单，同时查询微信支付方式是否开启
     */
    public AbsSDKPlugin.PayResponse requestPayOrder(String userid, long appid,
            int money, String outOrderId, String serverId, String role,
            String extras, String orientation, int lpt, int alIn, int wxIn) {

        AbsSDKPlugin.PayResponse outRespObj = null;
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        // Hashtable rejects null values, so every string argument must be non-null or put throws;
        // that exception escapes this method because it happens outside the try block.
        Hashtable<String, Object> data = new Hashtable<String, Object>(); // 基本付款内容
        data.put("cmd", 2201);
        data.put("userid", userid);
        data.put("appid", appid);
        data.put("money", money);
        data.put("outorderid", outOrderId);
        data.put("serverid", serverId);
        data.put("role", role);
        data.put("ext1", extras);
        data.put("ext2", orientation);

        data.put("lpt", lpt); // 上次支付选中的支付方式
        data.put("ai", alIn); // 支付宝是否安装
        data.put("wi", wxIn); // 微信是否安装

        dataArr.add(data);

        // 查询微信支付方式是否开启
        Hashtable<String, Object> dataWechat = new Hashtable<String, Object>();
        dataWechat.put("cmd", 203);
        // The pay-type query sends the same userid under the key username.
        dataWechat.put("username", userid);
        dataWechat.put("appid", appid);
        dataArr.add(dataWechat);

        PayOrderRequest req = new PayOrderRequest();
        PayOrderResponseHandler respHandler = new PayOrderResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            outRespObj = new AbsSDKPlugin.PayResponse();
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            e.printStackTrace();
            outRespObj = null;
        }
        return outRespObj;
    }

    class PayOrderRequest extends BaseRequest {

        public PayOrderRequest() {
            super();
        }

        @Override
        public String getUrl() {
            // Resolves the backup SDK address once and keeps it in requestUrl; an empty stored
            // value triggers a new lookup.
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = UrlDispatcher.getBackupSdkUrl();
            }

            return requestUrl;
        }

    }

    /**
     * 下单及支付方式查询的响应处理器
     */

    class PayOrderResponseHandler extends BaseResponseHandler<AbsSDKPlugin.PayResponse> {

        @Override
        protected void parseResponse(AbsSDKPlugin.PayResponse outRespObj, String respJsonStr) {
            try {
                JSONArray reJsonArr = new JSONArray(respJsonStr);
                int size = reJsonArr.length();
                int code;
                int cmd;
                String msg;
                for (int i = 0; i < size; i++) {
                    JSONObject reJsonObj = reJsonArr.getJSONObject(i);
                    cmd = reJsonObj.getInt("cmd");
                    code = reJsonObj.getInt("code");
                    msg = reJsonObj.getString("message");
                    if (cmd == 2201) { // 下单的响应结果
                        if (code != 1) {// 返回结果有错误直接赋值返回
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg(msg);
                            return;
                        }
                        // 解析订单号
                        JSONObject dataObj = reJsonObj.getJSONObject("data");
                        String orderId = dataObj.getString("orderid");
                        String channelorderid = dataObj
                                .getString("channelorderid");
                        String payData = dataObj.getString("paydata");
                        // flag is optional; optString yields an empty string when it is absent.
                        String flagMsg = dataObj.optString("flag");
                        outRespObj.setOrderId(orderId);
                        outRespObj.setChannelOrderId(channelorderid);
                        outRespObj.setPayData(payData);
                        outRespObj.setFlagMsg(flagMsg);

                        // A reply counts as failed here only when both flag and order id are
                        // empty.
                        if (TextUtils.isEmpty(outRespObj.getFlagMsg())
                                && TextUtils.isEmpty(orderId)) {
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg("orderid为空");
                            return;
                        }
                    } else if (cmd == 203) {
                        if (code != 1) {// 返回结果有错误直接赋值返回
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg(msg);
                            return;
                        }
                        // data为数组，每项包含paytype和state，state为1表示该支付方式开启
                        JSONArray dataObj = reJsonObj.getJSONArray("data");

                        boolean isWechatEnble = false;
                        boolean isYaeePayEnble = false;
                        for (int j = 0; j < dataObj.length(); j++) {
                            JSONObject dataObjChild = dataObj.getJSONObject(j);
                            int paytype = dataObjChild.optInt("paytype");
                            int state = dataObjChild.optInt("state");
                            // Only entries with state 1 count. Type 3 takes precedence over type 5
                            // when both are enabled, and if neither is enabled the weixin type is
                            // left unchanged.
                            if (paytype == 3 && state == 1) {
                                isWechatEnble = true;
                            } else if (paytype == 5 && state == 1) {
                                isYaeePayEnble = true;
                            }
                        }
                        if (isWechatEnble) {
                            outRespObj.setWeixinType(3);
                        } else if (isYaeePayEnble) {
                            outRespObj.setWeixinType(5);
                        }
                    }
                }
                // Entries may arrive in any order because this check runs after all of them; a
                // reply without a 2201 entry leaves success resting on whatever order id the fresh
                // response started with.
                outRespObj.setSuccess(outRespObj.getOrderId() != null);
            } catch (Exception e) {
                e.printStackTrace();
                // Fields stored before the exception, such as the order id, remain set.
                outRespObj.setSuccess(false);
            }

        }
    }
}
