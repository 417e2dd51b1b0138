/*
 * Stand-in for the card-payment SDK's pay response (com.brivetor.android.sdk.model), which no registry here serves:
 * only the members the project calls, and the constructor the stand-in BrivetorActivity answers with.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;

public class PayResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String transactionId;
    private final String orderId;
    private final String firstTodoStr;
    private final String stateStr;

    public PayResponse(String transactionId, String orderId, String firstTodoStr, String stateStr) {
        this.transactionId = transactionId;
        this.orderId = orderId;
        this.firstTodoStr = firstTodoStr;
        this.stateStr = stateStr;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    /** "redirect", "fillform", "instruct" or another state. */
    public String getFirstTodoStr() {
        return firstTodoStr;
    }

    public String getStateStr() {
        return stateStr;
    }
}
