/*
 * Holds the outcome of a prepay bond creation, a validity flag and a validation code, and passes
 * it between Android components as a Parcelable. The flag is kept as a byte so it can travel
 * through writeByte and readByte, and the boolean accessors translate between that byte and true
 * or false.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CreatePrepayBondResultData implements Parcelable
{
    private byte   isValid;
    private String validationCode;

    public CreatePrepayBondResultData()
    {

    }

    public CreatePrepayBondResultData(Parcel source)
    {
        isValid        = source.readByte();
        validationCode = source.readString();
    }

    public static final Parcelable.Creator<CreatePrepayBondResultData> CREATOR =
            new Parcelable.Creator<CreatePrepayBondResultData>()
            {
                public CreatePrepayBondResultData createFromParcel(Parcel in)
                {
                    return new CreatePrepayBondResultData(in);
                }

                public CreatePrepayBondResultData[] newArray(int size)
                {
                    return new CreatePrepayBondResultData[size];
                }
            };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(isValid);
        dest.writeString(validationCode);
    }

    /**
     * Returns true only when the byte is exactly 1. The default 0 and any other byte, such as 2
     * read from a Parcel, give false.
     */
    public boolean getIsValid()
    {
        return isValid == 1;
    }

    /**
     * Stores only 1 or 0, so a flag set here comes back through a Parcel as the same boolean.
     */
    public void setIsValid(boolean isValid)
    {
        if(isValid)
        {
            this.isValid = 1;
        }
        else
        {
            this.isValid = 0;
        }

    }

    public String getValidationCode()
    {
        return validationCode;
    }

    public void setValidationCode(String validationCode)
    {
        this.validationCode = validationCode;
    }
}
