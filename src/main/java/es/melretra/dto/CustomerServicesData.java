/*
 * Holds three yes/no service flags for a customer: prepay bond, prepay bond bundle and automatic
 * top-up subscription. They are kept as bytes so they can be parcelled with writeByte and read
 * back in the same order by the Parcel constructor. The setters store 1 or 0, and the is… getters
 * turn the byte back into a boolean.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servicios asociados al cliente
 */
public class CustomerServicesData implements Parcelable {
    /**
     * Each flag is 1 for true and 0 for false; a new instance starts at 0, which every getter
     * reports as false.
     */
    private byte hasPrepayBond;
    private byte hasPrepayBondBundle;
    private byte hasAutomaticTopUpSubscription;

    public CustomerServicesData() {
        super();
    }

    public CustomerServicesData(Parcel in) {
        super();
        hasPrepayBond = in.readByte();
        hasPrepayBondBundle = in.readByte();
        hasAutomaticTopUpSubscription = in.readByte();
    }

    public static final Creator<CustomerServicesData> CREATOR = new Creator<CustomerServicesData>() {
        public CustomerServicesData createFromParcel(Parcel in) {
            return new CustomerServicesData(in);
        }

        public CustomerServicesData[] newArray(int size) {
            return new CustomerServicesData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Byte order here must match the reads in the Parcel constructor, or the flags come back
     * swapped.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(hasPrepayBond);
        dest.writeByte(hasPrepayBondBundle);
        dest.writeByte(hasAutomaticTopUpSubscription);
    }

    /**
     * Only the exact value 1 counts as true; any other byte, for instance 2 read from a parcel,
     * yields false.
     */
    public boolean isHasPrepayBond() {
        boolean result = false;

        if (hasPrepayBond == 1) {
            result = true;
        }

        return result;
    }

    public void setHasPrepayBond(boolean value) {
        if (value) {
            hasPrepayBond = 1;
        } else {
            hasPrepayBond = 0;
        }
    }

    public boolean isHasPrepayBondBundle() {
        boolean result = false;

        if (hasPrepayBondBundle == 1) {
            result = true;
        }

        return result;
    }

    public void setHasPrepayBondBundle(boolean value) {
        if (value) {
            hasPrepayBondBundle = 1;
        } else {
            hasPrepayBondBundle = 0;
        }
    }

    public boolean isHasAutomaticTopUpSubscription() {
        boolean result = false;

        if (hasAutomaticTopUpSubscription == 1) {
            result = true;
        }

        return result;
    }

    public void setHasAutomaticTopUpSubscription(boolean value) {
        if (value) {
            hasAutomaticTopUpSubscription = 1;
        } else {
            hasAutomaticTopUpSubscription = 0;
        }
    }
}
