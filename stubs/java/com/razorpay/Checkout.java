// Stand-in for Razorpay's Checkout, a billing service that is not rebuilt here. It takes no payment:
// open always answers unpaid through the activity's onPaymentError, and nothing here can make it pay.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment service not available");
        }
    }
}
