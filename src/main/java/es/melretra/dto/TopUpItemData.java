/*
 * Holds a daily top-up limit, a validity flag and a list of selectable amount labels, parcelled in
 * that order. The labels are produced by setDailyLimit and cannot be set directly. The Parcel
 * constructor replaces the initial empty list with the one read from the parcel.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopUpItemData implements Parcelable {

    public TopUpItemData() {}

    public TopUpItemData(Parcel in) {
        this.dailyLimit = in.readFloat();
        this.isValid = in.readByte();
        this.topUpAmountList = (ArrayList<String>) in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.dailyLimit);
        dest.writeByte(this.isValid);
        dest.writeList(this.topUpAmountList);
    }

    public static final Creator<TopUpItemData> CREATOR = new Creator<TopUpItemData>() {
        @Override
        public TopUpItemData createFromParcel(Parcel in) {
            return new TopUpItemData(in);
        }

        @Override
        public TopUpItemData[] newArray(int size) {
            return new TopUpItemData[size];
        }
    };

    private float dailyLimit;
    private byte isValid;
    private ArrayList<String> topUpAmountList = new ArrayList<>();


    /**
     * Appends one label for each multiple of 5 up to the limit, each a number, a space and the
     * euro sign. A limit of 17.5 gives 5, 10 and 15, while 3 gives no labels at all. A limit of
     * exactly 0 gives a single 0 label. Labels go onto the list as it stands, so each call adds to
     * the entries from earlier calls.
     */
    public void setDailyLimit(float dailyLimit) {
        this.dailyLimit = dailyLimit;
        if(dailyLimit!=0) {
            for (int i = 5; i <= dailyLimit; i = i + 5) {
                String topUpAmountItem = String.valueOf(i) + " \u20ac";
                topUpAmountList.add(topUpAmountItem);
            }
        } else {
            String topUpAmountItem = String.valueOf("0") + " \u20ac";
            topUpAmountList.add(topUpAmountItem);
        }
    }
    public float getDailyLimit() {
        return dailyLimit;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = (byte) (isValid ? 1 : 0);
    }
    public boolean getIsValid() {
        boolean result = false;
        if(isValid == 1)
            result = true;
        return result;
    }

    public ArrayList<String> getTopUpAmountList() {
        return topUpAmountList;
    }

}
