/*
 * Parcelable holder of five address strings, parcelled in the order streetType, streetName,
 * zipCode, town, stateProvince. The fields have setters only. A null string comes back as null
 * after the round trip.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Postal address of a customer.
 */
public class CustomerPostalAddressData implements Parcelable {

    private String streetType;
    private String streetName;
    private String zipCode;
    private String town;
    private String stateProvince;

    public CustomerPostalAddressData() {}

    /**
     * All five fields are strings, so an order mismatch with writeToParcel would raise no error;
     * it would silently swap values such as zipCode and town.
     */
    public CustomerPostalAddressData(Parcel in) {
        streetType = in.readString();
        streetName = in.readString();
        zipCode = in.readString();
        town = in.readString();
        stateProvince = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streetType);
        dest.writeString(streetName);
        dest.writeString(zipCode);
        dest.writeString(town);
        dest.writeString(stateProvince);
    }

    /**
     * Android uses this CREATOR to rebuild the address from a parcel.
     */
    public static final Creator<CustomerPostalAddressData> CREATOR = new Creator<CustomerPostalAddressData>() {
        @Override
        public CustomerPostalAddressData createFromParcel(Parcel in) {
            return new CustomerPostalAddressData(in);
        }

        @Override
        public CustomerPostalAddressData[] newArray(int size) {
            return new CustomerPostalAddressData[size];
        }
    };

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }
}
