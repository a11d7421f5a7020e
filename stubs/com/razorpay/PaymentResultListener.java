/*
 * Stand-in for the Razorpay checkout SDK (a billing service that can't be had here; not the real SDK).
 * Every payment answers unpaid (cancelled), unless a test has called Checkout.succeedNextPayment.
 */
package com.razorpay;

/** Implemented by the Activity passed to Checkout.open, which gets the answer. */
public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
