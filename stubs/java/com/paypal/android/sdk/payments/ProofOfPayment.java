// Stand-in for the PayPal Android SDK, written for this project: a billing service that always answers unpaid.
package com.paypal.android.sdk.payments;

/** The id of a paid payment. */
public class ProofOfPayment {

	private final String paymentId;

	ProofOfPayment(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentId() {
		return paymentId;
	}
}
