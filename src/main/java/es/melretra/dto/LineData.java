/*
 * Parcelable holder of a line's PUK and ICC and the device's brand, model and IMEI. All five are
 * strings with getters and setters, parcelled in that order.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of the customer's line and device.
 */
public class LineData implements Parcelable {

    private String puk;
    private String icc;
    private String brand;
    private String model;
    private String imei;

    public LineData() {}

    /**
     * Must mirror the order in writeToParcel. Because every field is a string, a mismatch would
     * swap values, for example icc and puk, without any error.
     */
    public LineData(Parcel in) {
        puk = in.readString();
        icc = in.readString();
        brand = in.readString();
        model = in.readString();
        imei = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puk);
        dest.writeString(icc);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(imei);
    }

    /**
     * Android uses this CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<LineData> CREATOR = new Creator<LineData>() {
        @Override
        public LineData createFromParcel(Parcel in) {
            return new LineData(in);
        }

        @Override
        public LineData[] newArray(int size) {
            return new LineData[size];
        }
    };

    public String getPuk() {
        return puk;
    }

    public void setPuk(String puk) {
        this.puk = puk;
    }

    public String getIcc() {
        return icc;
    }

    public void setIcc(String icc) {
        this.icc = icc;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
