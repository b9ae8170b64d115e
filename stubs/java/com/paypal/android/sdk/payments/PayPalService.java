// Stand-in for the PayPal Android SDK, written for this project: a billing service that always answers unpaid.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The payment service. It does nothing. */
public class PayPalService extends Service {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.configuration";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
