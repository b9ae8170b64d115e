/*
 * Parcelable holder of a top-up list entry: the date as epoch milliseconds, the channel and the
 * amount, parcelled in that order, with getters and setters for each.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One completed top up: date in milliseconds, channel and amount.
 */
public class TopUpListItemData implements Parcelable {

    /**
     * Epoch milliseconds, so new Date(getDate()) gives back the date.
     */
    private long date;
    private String channel;
    /**
     * A boxed Double, so a missing amount stays null instead of becoming 0.0.
     */
    private Double amount;

    public TopUpListItemData() {}

    public TopUpListItemData(Parcel in) {
        date = in.readLong();
        channel = in.readString();
        // readValue returns what writeValue stored, a Double or null; the null class loader is
        // enough because Double is a built-in parcel type.
        amount = (Double) in.readValue(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeString(channel);
        dest.writeValue(amount);
    }

    public static final Creator<TopUpListItemData> CREATOR = new Creator<TopUpListItemData>() {
        @Override
        public TopUpListItemData createFromParcel(Parcel in) {
            return new TopUpListItemData(in);
        }

        @Override
        public TopUpListItemData[] newArray(int size) {
            return new TopUpListItemData[size];
        }
    };

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
