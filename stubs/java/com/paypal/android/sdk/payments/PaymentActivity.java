// Stand-in for the PayPal Android SDK, written for this project: a billing service that always answers unpaid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

/** The payment screen. It finishes at once with RESULT_CANCELED: nothing is ever paid. */
public class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.payments.confirmation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
