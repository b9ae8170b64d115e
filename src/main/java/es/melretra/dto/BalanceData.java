/*
 * Parcelable holder of a balance and its expiry date. The balance travels as its string form, so
 * the value and scale survive: "12.50" comes back as 12.50, not 12.5. The date travels as epoch
 * milliseconds.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Balance of a customer and the date it expires.
 */
public class BalanceData implements Parcelable {

    private BigDecimal balance;
    private Date expirationDate;

    public BalanceData() {}

    public BalanceData(Parcel in) {
        // Reads the same order that writeToParcel writes: balance text first, then the date in
        // milliseconds.
        balance = new BigDecimal(in.readString());
        expirationDate = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are dereferenced, so both must be set before the object is parcelled; a null
        // balance or date throws NullPointerException.
        dest.writeString(balance.toString());
        dest.writeLong(expirationDate.getTime());
    }

    public static final Creator<BalanceData> CREATOR = new Creator<BalanceData>() {
        @Override
        public BalanceData createFromParcel(Parcel in) {
            return new BalanceData(in);
        }

        @Override
        public BalanceData[] newArray(int size) {
            return new BalanceData[size];
        }
    };

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
