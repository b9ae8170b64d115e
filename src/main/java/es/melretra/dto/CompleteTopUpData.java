/*
 * Parcelable holder of a top-up completion: bank transaction id, external reference, result code
 * and description, parcelled in that order. The description has a setter but no getter.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of completing a top up. The result code starts empty, never null, so entries rebuilt from the preferences can be compared.
 */
public class CompleteTopUpData implements Parcelable {

    private long bankTransactionId;
    private String externalReference;
    /**
     * The empty default only holds for objects built with the no-argument constructor.
     * setResultCode(null) or a null that was parcelled is read back as null.
     */
    private String resultCode = "";
    private String description;

    public CompleteTopUpData() {}

    public CompleteTopUpData(Parcel in) {
        bankTransactionId = in.readLong();
        externalReference = in.readString();
        // Reads the same order that writeToParcel writes.
        resultCode = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bankTransactionId);
        dest.writeString(externalReference);
        dest.writeString(resultCode);
        dest.writeString(description);
    }

    /**
     * Android uses this CREATOR to rebuild the object, for example from an Intent extra.
     */
    public static final Creator<CompleteTopUpData> CREATOR = new Creator<CompleteTopUpData>() {
        @Override
        public CompleteTopUpData createFromParcel(Parcel in) {
            return new CompleteTopUpData(in);
        }

        @Override
        public CompleteTopUpData[] newArray(int size) {
            return new CompleteTopUpData[size];
        }
    };

    public long getBankTransactionId() {
        return bankTransactionId;
    }

    public void setBankTransactionId(long bankTransactionId) {
        this.bankTransactionId = bankTransactionId;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
