/*
 * Parcelable holder of an account's ids and names. The Parcel constructor reads the fields in
 * exactly the order that writeToParcel writes them: accountId, statusId, statusName, typeId,
 * typeName. Changing one order without the other shifts values between fields. Only statusId can
 * be read back; the other fields have setters only.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account of a customer: its id, status and type.
 */
public class AccountData implements Parcelable {

    private long accountId;
    private long statusId;
    private String statusName;
    private long typeId;
    private String typeName;

    public AccountData() {}

    /**
     * These reads must mirror writeToParcel in order and type. A string written as null is read
     * back as null.
     */
    public AccountData(Parcel in) {
        accountId = in.readLong();
        statusId = in.readLong();
        statusName = in.readString();
        typeId = in.readLong();
        typeName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeLong(statusId);
        dest.writeString(statusName);
        dest.writeLong(typeId);
        dest.writeString(typeName);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel; newArray
     * creates typed arrays.
     */
    public static final Creator<AccountData> CREATOR = new Creator<AccountData>() {
        @Override
        public AccountData createFromParcel(Parcel in) {
            return new AccountData(in);
        }

        @Override
        public AccountData[] newArray(int size) {
            return new AccountData[size];
        }
    };

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
