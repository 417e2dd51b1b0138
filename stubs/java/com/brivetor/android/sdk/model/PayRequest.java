/*
 * Stand-in for the card-payment SDK's pay request (com.brivetor.android.sdk.model), which no registry here serves:
 * only the members the project calls.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;

public class PayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean liveMode;
    private String apiKey;
    private double amount;
    private String currency;
    private String description;
    private String orderId;
    private String secretKey;
    private String payerEmail;
    private String payerName;

    public PayRequest setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        return this;
    }

    public PayRequest setAPIKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public PayRequest setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayRequest setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PayRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public PayRequest setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayRequest setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public PayRequest setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
        return this;
    }

    public PayRequest setPayerName(String payerName) {
        this.payerName = payerName;
        return this;
    }
}
