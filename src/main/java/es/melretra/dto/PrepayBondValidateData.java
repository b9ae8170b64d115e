/*
 * Holds the outcome of a prepaid bond validation and carries it between Android components as a
 * Parcelable: a success flag, a result code, an operation type, an optional id of a bond to cancel
 * and a charge string. The Parcel constructor and writeToParcel must keep the same field order,
 * since the parcel carries values with no tags.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PrepayBondValidateData implements Parcelable {

    public PrepayBondValidateData() {}

    public PrepayBondValidateData(Parcel in) {
        // Reads in the order writeToParcel writes. The long read here is boxed into
        // prepayBondIdCancel, so that field is never null after this constructor runs.
        this.isOk = in.readByte();
        this.resultCode = in.readInt();
        this.operationType = in.readString();
        this.prepayBondIdCancel = in.readLong();
        this.chargePrepayBond = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isOk);
        dest.writeInt(this.resultCode);
        dest.writeString(this.operationType);
        // writeLong takes a primitive, so a null id is written as 0. That reads back as 0L, and
        // null and 0 look the same after a round trip.
        if(this.prepayBondIdCancel != null) {
            dest.writeLong(this.prepayBondIdCancel);
        } else {
            dest.writeLong(0);
        }
        dest.writeString(this.chargePrepayBond);
    }

    public static final Creator<PrepayBondValidateData> CREATOR = new Creator<PrepayBondValidateData>() {
        @Override
        public PrepayBondValidateData createFromParcel(Parcel in) {
            return new PrepayBondValidateData(in);
        }

        @Override
        public PrepayBondValidateData[] newArray(int size) {
            return new PrepayBondValidateData[size];
        }
    };

    private byte isOk;
    private int resultCode;
    private String operationType;
    private Long prepayBondIdCancel;
    private String chargePrepayBond;


    public void setIsOk(boolean ok) {
        isOk = (byte) (ok ? 1 : 0);
    }
    /**
     * Only a stored 1 counts as true; a new instance starts at 0 and reads as false.
     */
    public boolean getIsOk() {
        boolean result = false;
        if(isOk == 1)
            result = true;
        return result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
    public int getResultCode() {
        return resultCode;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
    public String getOperationType() {
        return operationType;
    }

    public void setPrepayBondIdCancel(Long prepayBondIdCancel) {
        this.prepayBondIdCancel = prepayBondIdCancel;
    }
    public Long getPrepayBondIdCancel() {
        return prepayBondIdCancel;
    }

    public void setChargePrepayBond(String chargePrepayBond) { this.chargePrepayBond = chargePrepayBond; }
    public String getChargePrepayBond() {
        return chargePrepayBond;
    }

}
