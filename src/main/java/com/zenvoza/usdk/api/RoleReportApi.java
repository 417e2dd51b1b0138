/*
 * Reports a player's role, server and level with command 602 and turns the reply into a success
 * flag and message. requestRoleReport sends one map through RoleReportRequest, which keeps
 * BaseRequest's default address since it overrides nothing. RoleReportResponseHandler then reads
 * the reply. Any exception while sending or handling returns null instead of a response.
 */
package com.zenvoza.usdk.api;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色上报API
 *
 *
 */
public class RoleReportApi {

    /**
     * 角色上报
     */
    public RoleReportResponse requestRoleReport(String userid, String username,
            String role, String rolename, String serverid, String servername,
            String rolelevel) {

        RoleReportResponse outRespObj = null;
        // 拼装data属性的值,通过属性的名称, 设置值
        ArrayList<Hashtable<String, Object>> dataArr = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("cmd", 602);
        // Null arguments become empty strings because Hashtable rejects null values; without this
        // a missing name would throw before the request is built.
        data.put("userid", userid == null ? "" : userid);
        data.put("username", username == null ? "" : username);
        data.put("role", role == null ? "" : role);
        data.put("rolename", rolename == null ? "" : rolename);
        data.put("serverid", serverid == null ? "" : serverid);
        data.put("servername", servername == null ? "" : servername);
        data.put("rolelevel", rolelevel == null ? "" : rolelevel);
        dataArr.add(data);

        RoleReportRequest req = new RoleReportRequest();
        // 创建封装 响应对象的 RoleReportResponseHandler
        RoleReportResponseHandler respHandler = new RoleReportResponseHandler();
        req.setData(dataArr);
        try {
            HttpExecutor.execute(req, respHandler);
            outRespObj = new RoleReportResponse();
            respHandler.handleResponse(outRespObj);
        } catch (Exception e) {
            // Unlike the other calls, the exception is dropped here without being printed.
            outRespObj = null;
        }
        return outRespObj;
    }

    class RoleReportRequest extends BaseRequest {
    }

    /**
     * 角色上报API的返回结果<br>
     * 上报成功: isSuccess的值返回true<br>
     * 上报失败: isSuccess的值返回false
     */
    public static class RoleReportResponse extends BaseResponse {
    }

    /**
     * 角色上报API的响应处理器
     */
    class RoleReportResponseHandler extends BaseResponseHandler<RoleReportResponse> {

        // 解析角色上报请求的返回值
        @Override
        protected void parseResponse(RoleReportResponse outRespObj, String respJsonStr) {
            // Only the first entry with cmd 602 decides the result, since both of its branches
            // return. With no such entry, or when parsing throws, the success flag is left as the
            // base class set it, because the catch only prints the error and changes nothing.
            try {
                JSONArray reJsonArr = new JSONArray(respJsonStr);
                int size = reJsonArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject reJsonObj = reJsonArr.getJSONObject(i);

                    int cmd = reJsonObj.getInt("cmd");
                    int code = reJsonObj.getInt("code");
                    String msg = reJsonObj.getString("message");

                    if (cmd == 602) { // 角色上报的响应结果
                        if (code != 1) {// 返回结果有错误直接赋值返回
                            outRespObj.setSuccess(false);
                            outRespObj.setMsg(msg);
                            return;
                        } else {
                            outRespObj.setSuccess(true);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
