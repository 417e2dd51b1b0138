/*
 * Stand-in for the ipaynow (现在支付) plugin SDK's result bean, which no registry here serves: only the fields the
 * project reads. respCode: "00" paid, "01" failed, "02" cancelled, "03" unknown.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {

    public String respCode;
    public String errorCode;
    public String respMsg;
}
