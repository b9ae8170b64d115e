/*
 * Groups a usage summary for one date into six per-category EventSummaryItemData items: gprs, sms,
 * internationalVoice, nationalVoice, voice and roaming. It is parcelled field by field, the date
 * as a Serializable and then each item as a nested Parcelable. The Parcel constructor reads them
 * back in that exact order. Every field starts as null and may stay null through a round trip.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Resumen de eventos
 */
public class EventSummaryData implements Parcelable {
    /**
     * Null until setSummaryDate is called; writeSerializable and readSerializable carry a null
     * date through unchanged.
     */
    private Date summaryDate = null;
    private EventSummaryItemData gprs = null;
    private EventSummaryItemData sms = null;
    private EventSummaryItemData internationalVoice = null;
    private EventSummaryItemData nationalVoice = null;
    private EventSummaryItemData voice = null;
    private EventSummaryItemData roaming = null;

    public EventSummaryData() {
        super();
    }

    public EventSummaryData(Parcel in) {
        super();
        // Passing the EventSummaryItemData class loader lets the item class be resolved when the
        // parcel is read. The date comes first, null when it was not set.
        summaryDate = (Date) in.readSerializable();
        gprs = in.readParcelable(EventSummaryItemData.class.getClassLoader());
        sms = in.readParcelable(EventSummaryItemData.class.getClassLoader());
        internationalVoice = in.readParcelable(EventSummaryItemData.class.getClassLoader());
        nationalVoice = in.readParcelable(EventSummaryItemData.class.getClassLoader());
        voice = in.readParcelable(EventSummaryItemData.class.getClassLoader());
        roaming = in.readParcelable(EventSummaryItemData.class.getClassLoader());
    }

    /**
     * Creator the framework uses to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Creator<EventSummaryData> CREATOR = new Creator<EventSummaryData>() {
        public EventSummaryData createFromParcel(Parcel in) {
            return new EventSummaryData(in);
        }

        public EventSummaryData[] newArray(int size) {
            return new EventSummaryData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Items are written as Parcelables with the caller's flags. They must stay in the same order
     * as the reads in the constructor: gprs, sms, internationalVoice, nationalVoice, voice,
     * roaming.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(summaryDate);
        dest.writeParcelable(gprs, flags);
        dest.writeParcelable(sms, flags);
        dest.writeParcelable(internationalVoice, flags);
        dest.writeParcelable(nationalVoice, flags);
        dest.writeParcelable(voice, flags);
        dest.writeParcelable(roaming, flags);
    }

    /**
     * Returns the stored Date object itself rather than a copy, so changing it changes this
     * summary.
     */
    public Date getSummaryDate() {
        return summaryDate;
    }

    public void setSummaryDate(Date value) {
        summaryDate = value;
    }

    public EventSummaryItemData getGprs() {
        return gprs;
    }

    public void setGprs(EventSummaryItemData value) {
        gprs = value;
    }

    public EventSummaryItemData getSms() {
        return sms;
    }

    public void setSms(EventSummaryItemData value) {
        sms = value;
    }

    public EventSummaryItemData getInternationalVoice() {
        return internationalVoice;
    }

    public void setInternationalVoice(EventSummaryItemData value) {
        internationalVoice = value;
    }

    public EventSummaryItemData getNationalVoice() {
        return nationalVoice;
    }

    public void setNationalVoice(EventSummaryItemData value) {
        nationalVoice = value;
    }

    public EventSummaryItemData getVoice() {
        return voice;
    }

    public void setVoice(EventSummaryItemData value) {
        voice = value;
    }

    public EventSummaryItemData getRoaming() {
        return roaming;
    }

    public void setRoaming(EventSummaryItemData value) {
        roaming = value;
    }
}
