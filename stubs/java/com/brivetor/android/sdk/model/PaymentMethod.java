/*
 * Stand-in for the card-payment SDK's payment-method bean (com.brivetor.android.sdk.model), which no registry here
 * serves; the bundled util.DeviceUtils only holds one.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    private static final long serialVersionUID = 1L;
}
