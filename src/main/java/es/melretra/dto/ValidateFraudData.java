/*
 * Carries a fraud validation result between Android components as a Parcelable: a validity flag
 * kept as a byte and a validation code string, written and read in that order.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ValidateFraudData implements Parcelable{

    public ValidateFraudData() {}

    public ValidateFraudData(Parcel in) {
        this.isValid = in.readByte();
        this.validationCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isValid);
        dest.writeString(this.validationCode);
    }

    public static final Creator<ValidateFraudData> CREATOR = new Creator<ValidateFraudData>() {
        @Override
        public ValidateFraudData createFromParcel(Parcel in) {
            return new ValidateFraudData(in);
        }

        @Override
        public ValidateFraudData[] newArray(int size) {
            return new ValidateFraudData[size];
        }
    };

    private byte isValid;
    private String validationCode;

    /**
     * Only a stored 1 reads as true; setIsValid stores 1 or 0, and a new instance starts at 0.
     */
    public boolean getIsValid() {
        return (isValid) == 1;
    }
    public void setIsValid(boolean isValid) {
        this.isValid = isValid ? (byte)1 : (byte)0;
    }


    public String getValidationCode() {
        return validationCode;
    }
    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

}
