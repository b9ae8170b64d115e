/*
 * Describes one prepay bond (id, description, up date, type, status, type class, duration,
 * expiration date) plus a list of Detail entries giving per-unit consumption and size. Both the
 * bond and its nested Detail are Parcelables. writeToParcel emits scalars and dates first and the
 * detail list last as a typed list. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order and rebuilds each Detail with Detail.CREATOR.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Datos de un bono de prepago.
 */
public class PrepayBondItemData implements Parcelable {
    public static final int ARG_PREPAY_BOND_ITEM_DATA_TYPE_CLASS_ID_ACTIVE = 1;
    public static final String ARG_PREPAY_BOND_ITEM_DATA_LIST = "prepayBondItemDataList";
    public static final String ARG_PREPAY_BOND_ITEM_DATA_ID = "PrepayBondId";
    public static final String ARG_PREPAY_BOND_ITEM_DATA_EXPIRATION_DATE = "PrepayBondExpirationDate";
    public static final String ARG_PREPAY_BOND_ITEM_DATA_TYPE_ID = "PrepayBondTypeId";
    public static final String ARG_PREPAY_BOND_ITEM_DATA_TYPE_NAME = "PrepayBondTypeName";
    public static final String ARG_PREPAY_BOND_ITEM_DATA_CLASS_ID = "PrepayBondTypeClassId";

    private long id;
    private String description;
    private Date upDate;
    private long typeId;
    private long statusId;
    private String statusName;
    private long typeClassId;
    private String typeClassName;
    private long duration;
    /**
     * Initialized to an empty list, so the Parcel constructor has a list to read the details into
     * and getDetailList returns an empty list rather than null on a new instance.
     */
    private ArrayList<Detail> detailList = new ArrayList<Detail>();
    /**
     * Declared last but parcelled sixth, between statusId and statusName; the position in
     * writeToParcel and the constructor is what counts.
     */
    private Date expirationDate;

    public PrepayBondItemData() {
        super();
    }

    public static final Creator<PrepayBondItemData> CREATOR = new Creator<PrepayBondItemData>() {
        public PrepayBondItemData createFromParcel(Parcel in) {
            return new PrepayBondItemData(in);
        }

        public PrepayBondItemData[] newArray(int size) {
            return new PrepayBondItemData[size];
        }
    };

    /**
     * Reads in writeToParcel's order; the two dates come back through readSerializable, so a null
     * date stays null.
     */
    public PrepayBondItemData(Parcel in) {
        super();
        this.id = in.readLong();
        this.description = in.readString();
        this.upDate = (Date) in.readSerializable();
        this.typeId = in.readLong();
        this.statusId = in.readLong();
        this.expirationDate = (Date) in.readSerializable();
        this.statusName = in.readString();
        this.typeClassId = in.readLong();
        this.typeClassName = in.readString();
        this.duration = in.readLong();
        // Fills the list from the field initializer, creating each entry with Detail.CREATOR. This
        // must stay the last read because the detail list is the last value written.
        in.readTypedList(detailList, Detail.CREATOR);
    }

    /**
     * {@inheritDoc}
     */
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeSerializable(this.upDate);
        dest.writeLong(this.typeId);
        dest.writeLong(this.statusId);
        dest.writeSerializable(this.expirationDate);
        dest.writeString(this.statusName);
        dest.writeLong(this.typeClassId);
        dest.writeString(this.typeClassName);
        dest.writeLong(this.duration);
        // Writes the count and then each Detail in turn through its own writeToParcel.
        dest.writeTypedList(detailList);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getUpDate() {
        return upDate;
    }

    public void setUpDate(Date upDate) {
        this.upDate = upDate;
    }

    /**
     * Returns the live list, so entries added or removed through it change this bond and what is
     * later parcelled.
     */
    public ArrayList<Detail> getDetailList() {
        return detailList;
    }

    /**
     * Replaces the list instance outright, so later changes to the passed list show up in this
     * bond.
     */
    public void setDetailList(ArrayList<Detail> detailList) {
        this.detailList = detailList;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public long getTypeClassId() {
        return typeClassId;
    }

    public void setTypeClassId(long typeClassId) {
        this.typeClassId = typeClassId;
    }

    public String getTypeClassName() {
        return typeClassName;
    }

    public void setTypeClassName(String typeClassName) {
        this.typeClassName = typeClassName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Detalle.
     */
    public static class Detail implements Parcelable {
        /**
         * Unit type names for GPRS, voice and SMS; unitType is a free string, and setUnitType does
         * not check it against them.
         */
        public static final String ARG_GPRS = "GPRS";
        public static final String ARG_VOICE = "VOICE";
        public static final String ARG_SMS = "SMS";

        private String unitType;
        private long consumedUnits;
        private long size;
        /**
         * Byte flag, 1 for unlimited and 0 otherwise, so it can be parcelled with writeByte; a new
         * Detail starts at 0, which isUnlimited reports as false.
         */
        private byte unlimited;
        private long unlimitedMaxValueToShow;
        private long unlimitedMonthlyRenewalValue;

        public Detail() {
            super();
        }

        /**
         * Reads the six values in the same order writeToParcel emits them; PrepayBondItemData
         * reaches it through CREATOR when it reads its detail list.
         */
        public Detail(Parcel in) {
            super();
            this.unitType = in.readString();
            this.consumedUnits = in.readLong();
            this.size = in.readLong();
            this.unlimited = in.readByte();
            this.unlimitedMaxValueToShow = in.readLong();
            this.unlimitedMonthlyRenewalValue = in.readLong();
        }

        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            public Detail createFromParcel(Parcel in) {
                return new Detail(in);
            }

            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };

        /**
         * {@inheritDoc}
         */
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the constructor: unitType, consumedUnits, size, the unlimited byte,
            // then the two unlimited values.
            dest.writeString(unitType);
            dest.writeLong(consumedUnits);
            dest.writeLong(this.size);
            dest.writeByte(unlimited);
            dest.writeLong(unlimitedMaxValueToShow);
            dest.writeLong(unlimitedMonthlyRenewalValue);
        }

        public String getUnitType() {
            return unitType;
        }

        public void setUnitType(String unitType) {
            this.unitType = unitType;
        }

        public long getConsumedUnits() {
            return consumedUnits;
        }

        public void setConsumedUnits(long consumedUnits) {
            this.consumedUnits = consumedUnits;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        /**
         * Only the byte 1 counts as unlimited; any other value read from a parcel counts as
         * limited.
         */
        public boolean isUnlimited() {
            return this.unlimited == 1;
        }

        public void setUnlimited(boolean unlimited) {
            this.unlimited = (byte) (unlimited ? 1 : 0);
        }

        public long getUnlimitedMaxValueToShow() {
            return unlimitedMaxValueToShow;
        }

        public void setUnlimitedMaxValueToShow(long unlimitedMaxValueToShow) {
            this.unlimitedMaxValueToShow = unlimitedMaxValueToShow;
        }

        public long getUnlimitedMonthlyRenewalValue() {
            return unlimitedMonthlyRenewalValue;
        }

        public void setUnlimitedMonthlyRenewalValue(long unlimitedMonthlyRenewalValue) {
            this.unlimitedMonthlyRenewalValue = unlimitedMonthlyRenewalValue;
        }
    }
}
