// Stand-in for the PayPal Android SDK, written for this project: a billing service that always answers unpaid.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/** The service configuration. It only holds the environment. */
public class PayPalConfiguration implements Parcelable {

	public static final String ENVIRONMENT_PRODUCTION = "live";

	private String environment;

	public PayPalConfiguration() {}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
	}

	public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration().environment(in.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
