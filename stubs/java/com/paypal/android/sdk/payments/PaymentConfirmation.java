// Stand-in for the PayPal Android SDK, written for this project: a billing service that always answers unpaid.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/** What a paid payment returns. The stand-in never returns one. */
public class PaymentConfirmation implements Parcelable {

	private final ProofOfPayment proofOfPayment;

	public PaymentConfirmation(String paymentId) {
		proofOfPayment = new ProofOfPayment(paymentId);
	}

	public ProofOfPayment getProofOfPayment() {
		return proofOfPayment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(proofOfPayment.getPaymentId());
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
