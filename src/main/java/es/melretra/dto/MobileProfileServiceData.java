/*
 * Parcelable holder of a profile service: description, key and an optional numeric value,
 * parcelled in that order. All three have getters and setters.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service of a call forwarding profile.
 */
public class MobileProfileServiceData implements Parcelable {

    private String description;
    private String key;
    /**
     * A boxed Long, so a missing value stays null instead of becoming 0.
     */
    private Long value;

    public MobileProfileServiceData() {}

    public MobileProfileServiceData(Parcel in) {
        description = in.readString();
        key = in.readString();
        // writeValue records a type tag with the value, including null, so readValue returns a
        // Long or null. The null class loader is enough because Long is one of Parcel's built-in
        // types.
        value = (Long) in.readValue(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(key);
        dest.writeValue(value);
    }

    public static final Creator<MobileProfileServiceData> CREATOR = new Creator<MobileProfileServiceData>() {
        @Override
        public MobileProfileServiceData createFromParcel(Parcel in) {
            return new MobileProfileServiceData(in);
        }

        @Override
        public MobileProfileServiceData[] newArray(int size) {
            return new MobileProfileServiceData[size];
        }
    };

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

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
