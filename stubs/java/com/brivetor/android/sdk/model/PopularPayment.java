/*
 * Stand-in for the card-payment SDK's popular-payment bean (com.brivetor.android.sdk.model), which no registry here
 * serves: only the member the bundled util.DeviceUtils calls.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;

public class PopularPayment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pmId;

    public String getPMId() {
        return pmId;
    }
}
