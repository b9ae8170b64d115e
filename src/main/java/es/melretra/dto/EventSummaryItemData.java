/*
 * Parcelable holder of one kind of event: a type string, consumption and cost as doubles, and an
 * integer percent, parcelled in that order. Only consumption and cost have getters; type and
 * percent are set only.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Consumption of one kind of event: type, consumed units, cost and percent of the units consumed.
 */
public class EventSummaryItemData implements Parcelable {

    private String type;
    private double consumption;
    private double cost;
    /**
     * A whole-number percent; the setter does not check it against a 0 to 100 range.
     */
    private int percentConsumedUnits;

    public EventSummaryItemData() {}

    /**
     * A parcel holds no field names, so these reads must use the same types in the same order as
     * writeToParcel. Reading the int before the doubles would misread the bytes.
     */
    public EventSummaryItemData(Parcel in) {
        type = in.readString();
        consumption = in.readDouble();
        cost = in.readDouble();
        percentConsumedUnits = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeDouble(consumption);
        dest.writeDouble(cost);
        dest.writeInt(percentConsumedUnits);
    }

    public static final Creator<EventSummaryItemData> CREATOR = new Creator<EventSummaryItemData>() {
        @Override
        public EventSummaryItemData createFromParcel(Parcel in) {
            return new EventSummaryItemData(in);
        }

        @Override
        public EventSummaryItemData[] newArray(int size) {
            return new EventSummaryItemData[size];
        }
    };

    public void setType(String type) {
        this.type = type;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setPercentConsumedUnits(int percentConsumedUnits) {
        this.percentConsumedUnits = percentConsumedUnits;
    }
}
