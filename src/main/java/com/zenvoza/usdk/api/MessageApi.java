/*
 * Fetches pending push messages from the push server and sorts them into text, app push and update
 * slots of one response object. requestMessages builds a single command 20101 entry and sends it
 * through a MessageRequest whose URL comes from the push address. MessageResponseHandler then
 * parses the reply into a fresh MessageResponse. Any exception from sending or handling makes
 * requestMessages return null, so callers must treat null as a failed call rather than as an empty
 * result.
 */
package com.zenvoza.usdk.api;

import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.core.UrlDispatcher;
import com.zenvoza.usdk.model.PushMsgInfo;
import com.zenvoza.usdk.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息API
 *
 * 目前消息包括推送消息
 *
 */
public class MessageApi {

    /**
     * 获取消息
     */
    public MessageResponse requestMessages() {

        // Stays null unless both the send and the handling finish without throwing.
        MessageResponse outRespObj = null;
        // 拼装data属性的值,通过属性的名称, 设置值
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("cmd", 20101);
        // The filter is sent as a JSON string inside the map, not as a nested object, with msgtype
        // left empty.
        data.put("infojson", "{\"msgtype\":\"\"}");
        dataArr.add(data);

        MessageRequest req = new MessageRequest();
        // 创建封装 响应对象的 MessageResponseHandler
        MessageResponseHandler respHandler = new MessageResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            // If execute throws, no response object is created and the method returns null.
            outRespObj = new MessageResponse();
            // The handler fills this object, and its body parsing lives in parseResponse below.
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            e.printStackTrace();
            outRespObj = null;
        }
        return outRespObj;
    }



    class MessageRequest extends BaseRequest {

        /**
         * Resolves the push address on first use and keeps it in requestUrl, so later calls on the
         * same request reuse that value instead of asking UrlDispatcher again; an empty stored
         * value triggers a new lookup.
         */
        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = UrlDispatcher.getPushUrl();
            }

            return requestUrl;
        }

    }

    /**
     * 获取消息API的返回结果<br>
     * 分别保存文本消息、应用推送消息和更新消息
     */
    public static class MessageResponse extends BaseResponse {
        /**
         * Each slot holds the last item of its msgtype (10000, 10001 and 10002 in that order)
         * found in the reply, and stays null when no such item arrived.
         */
        public PushMsgInfo textMessage;
        public PushMsgInfo appPushMessage;
        public PushMsgInfo updateMessage;

    }

    /**
     * 获取消息API的响应处理器
     *
     *
     */
    class MessageResponseHandler extends BaseResponseHandler<MessageResponse> {
        /**
         * Walks the reply array and acts only on entries whose cmd is 20101; entries for other
         * commands are skipped. A code other than 1 marks failure with the server message and
         * stops at once. Success is set true only when an item of a known msgtype is stored, so a
         * reply with no such items leaves the success flag as the base class set it.
         */
        @Override
        protected void parseResponse(MessageResponse outRespObj, String respJsonStr) {
            try {
                JSONArray reJsonArr = new JSONArray(respJsonStr);
                int size = reJsonArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject reJsonObj = reJsonArr.getJSONObject(i);

                    // getInt and getString throw when a key is missing or of the wrong type, which
                    // sends control to the catch below and marks failure.
                    int cmd = reJsonObj.getInt("cmd");
                    int code = reJsonObj.getInt("code");
                    String msg = reJsonObj.getString("message");

                    if (cmd == 20101) { // 获取消息的响应结果
                        if (code != 1) { // 返回结果有错误直接赋值返回
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg(msg);
                            return;
                        }

                        JSONArray msgArr = reJsonObj.getJSONArray("data");
                        int dataLen = msgArr.length();
                        // Items are read in order, so two items of the same msgtype leave only the
                        // later one in the response; items with any other msgtype are ignored.
                        for (int j = 0; j < dataLen; j++) {
                            JSONObject objData = msgArr.getJSONObject(j);

                            String msgtype = objData.getString("msgtype");
                            if ("10000".equals(msgtype)) {

                                PushMsgInfo textMessage = new PushMsgInfo();
                                textMessage.type = msgtype;
                                textMessage.msgId = objData.getString("msgid");
                                textMessage.time = objData.getLong("time");
                                textMessage.showType = objData
                                        .getInt("showtype");
                                textMessage.title = objData.getString("title");
                                textMessage.content = objData
                                        .getString("content");
                                // isforce is optional here and defaults to 0, unlike update
                                // messages, where it is required.
                                textMessage.isForce = objData.optInt("isforce",
                                        0);

                                outRespObj.textMessage = textMessage;
                                outRespObj.setSuccess(true);

                            } else if ("10001".equals(msgtype)) {

                                PushMsgInfo appPushMessage = new PushMsgInfo();
                                appPushMessage.type = msgtype;
                                appPushMessage.msgId = objData
                                        .getString("msgid");

                                appPushMessage.time = objData.getLong("time");

                                appPushMessage.showType = objData
                                        .getInt("showtype");

                                appPushMessage.title = objData
                                        .getString("title");
                                appPushMessage.content = objData
                                        .getString("content");

                                // App push items carry an extra name field that update messages do
                                // not read; every other field below is required and throws if
                                // absent.
                                appPushMessage.name = objData.getString("name");
                                appPushMessage.fileSize = objData
                                        .getLong("filesize");
                                appPushMessage.fileHash = objData
                                        .getString("filehash");
                                appPushMessage.versionCode = objData
                                        .getString("versioncode");
                                appPushMessage.versionName = objData
                                        .getString("versionname");
                                appPushMessage.packageName = objData
                                        .getString("packagename");
                                appPushMessage.downloadUrl = objData
                                        .getString("downloadurl");
                                appPushMessage.icon = objData.getString("icon");
                                appPushMessage.actType = objData
                                        .getInt("acttype");
                                appPushMessage.isForce = objData.optInt(
                                        "isforce", 0);

                                outRespObj.appPushMessage = appPushMessage;
                                outRespObj.setSuccess(true);

                            } else if ("10002".equals(msgtype)) {

                                PushMsgInfo updateMessage = new PushMsgInfo();
                                updateMessage.type = msgtype;

                                updateMessage.msgId = objData.getString("msgid");

                                updateMessage.time = objData.getLong("time");

                                updateMessage.showType = objData
                                        .getInt("showtype");

                                updateMessage.title = objData
                                        .getString("title");
                                updateMessage.content = objData
                                        .getString("content");
                                // Here isforce uses getInt, so an update item without it throws
                                // and the whole parse is marked failed.
                                updateMessage.isForce = objData
                                        .getInt("isforce");

                                updateMessage.fileSize = objData
                                        .getLong("filesize");
                                updateMessage.fileHash = objData
                                        .getString("filehash");
                                updateMessage.versionCode = objData
                                        .getString("versioncode");
                                updateMessage.versionName = objData
                                        .getString("versionname");
                                updateMessage.packageName = objData
                                        .getString("packagename");
                                updateMessage.downloadUrl = objData
                                        .getString("downloadurl");
                                updateMessage.icon = objData.getString("icon");
                                updateMessage.actType = objData
                                        .getInt("acttype");

                                outRespObj.updateMessage = updateMessage;
                                outRespObj.setSuccess(true);

                            }
                        }
                    }
                }// for-end
            } catch (Exception e) {
                // Slots filled by earlier items are kept, so after a failure a caller may still
                // find some messages set alongside a false success flag.
                e.printStackTrace();
                outRespObj.setSuccess(false);
            }
        }
    }
}
