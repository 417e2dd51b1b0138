/*
 * Stand-in for the SwiftPass (威富通) SDK's pay request bean, which no registry here serves: only the members the
 * project calls (toString shows what reached the stand-in).
 */
package com.swiftfintech.pay.bean;

import java.io.Serializable;

public class RequestMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenId;
    private String outTradeNo;
    private String tradeType;
    private String appId;
    private String miniProgramId;
    private int miniProgramType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    @Override
    public String toString() {
        return "tokenId=" + tokenId + ", outTradeNo=" + outTradeNo + ", tradeType=" + tradeType + ", appId=" + appId
                + ", miniProgramId=" + miniProgramId + ", miniProgramType=" + miniProgramType;
    }
}
