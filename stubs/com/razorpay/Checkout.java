/*
 * Stand-in for the Razorpay checkout SDK (a billing service that can't be had here; not the real SDK).
 * Every payment answers unpaid (cancelled), unless a test has called Checkout.succeedNextPayment.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;
    private static int payments;
    private static boolean succeedNext;

    /** For tests only: the next payment opened succeeds; the one after answers unpaid again. */
    public static void succeedNextPayment() { succeedNext = true; }

    public static void preload(Context context) { }

    /** Answers on the main looper, on the activity (a PaymentResultListener). */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        boolean paid = succeedNext;
        succeedNext = false;
        String paymentId = "pay_" + (++payments);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) listener.onPaymentSuccess(paymentId);
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user");
        });
    }
}
