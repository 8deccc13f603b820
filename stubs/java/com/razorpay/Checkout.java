// Stand-in for Razorpay's Checkout, a billing service that is not rebuilt here. It takes no payment:
// open always answers unpaid through the activity's onPaymentError, and nothing here can make it pay.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(0, "Payment service not available");
        }
    }
}
