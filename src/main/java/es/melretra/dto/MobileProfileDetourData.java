/*
 * Describes one call detour on a mobile profile: whether it is on, a description, a key, the
 * target msisdn, a time-out and the related MobileProfileServiceData. writeToParcel parcels the
 * fields in declaration order, and the Parcel constructor reads them back in that order, with the
 * service as a nested Parcelable.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileProfileDetourData implements Parcelable {
    /**
     * Candidate values for key; setKey does not check its argument against them, so any string is
     * kept.
     */
    public static final String DETOUR_CFB = "CFB";
    public static final String DETOUR_CFNRC = "CFNRC";
    public static final String DETOUR_CFNRY = "CFNRY";

    /**
     * 1 means active and 0 inactive; setActive writes only these two values, and a new instance
     * starts at 0.
     */
    private byte active;
    private String description;
    private String key;
    private String msisdn;
    private int timeOut;
    private MobileProfileServiceData mobileProfileService;

    public MobileProfileDetourData() {
        super();
    }

    public MobileProfileDetourData(Parcel in) {
        super();
        active = in.readByte();
        description = in.readString();
        key = in.readString();
        msisdn = in.readString();
        timeOut = in.readInt();
        // Passing the service class's loader lets the nested type be resolved; a service left null
        // on the writing side reads back as null.
        mobileProfileService = in.readParcelable(MobileProfileServiceData.class.getClassLoader());
    }

    public static final Creator<MobileProfileDetourData> CREATOR = new Creator<MobileProfileDetourData>() {
        public MobileProfileDetourData createFromParcel(Parcel in) {
            return new MobileProfileDetourData(in);
        }

        public MobileProfileDetourData[] newArray(int size) {
            return new MobileProfileDetourData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(active);
        dest.writeString(description);
        dest.writeString(key);
        dest.writeString(msisdn);
        dest.writeInt(timeOut);
        dest.writeParcelable(mobileProfileService, flags);
    }

    /**
     * Only the byte 1 gives true; any other value read from a parcel gives false.
     */
    public boolean getActive() {
        boolean result = false;

        if (active == 1) {
            result = true;
        }

        return result;
    }

    public void setActive(boolean active) {
        if (active) {
            this.active = 1;
        }
        else {
            this.active = 0;
        }

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public MobileProfileServiceData getMobileProfileService() {
        return mobileProfileService;
    }

    public void setMobileProfileService(MobileProfileServiceData value) {
        mobileProfileService = value;
    }
}
