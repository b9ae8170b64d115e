/*
 * Carries one prepaid bond type between Android components as a Parcelable: its price, renewal
 * costs, tax data, category and flags, plus two nested lists of detail entries and rate classes.
 * Flags are kept as bytes holding 1 or 0 so they can be parcelled as single bytes, and boolean
 * getters and setters convert them. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them. Each nested list is rebuilt through its nested class's own
 * CREATOR, so the nested classes must also keep their read and write order in step. Monetary
 * values travel as plain decimal strings.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PrepayBondTypeData implements Parcelable {

    /**
     * Fixed string constants for callers; nothing in this class reads them.
     */
    public static final String ARG_PREPAY_BOND_TYPE_DATA_LIST = "prepayBondTypeDataList";
    public static final String ARG_PREPAY_BOND_TYPE_DATA_PREPAGO = "PREPAGO";
    public static final String ARG_PREPAY_BOND_TYPE_DATA_TARIFAPLANA = "TARIFAPLANA";

    public PrepayBondTypeData() {
    }

    private long id;

    private String name;

    /**
     * Kept as a byte so it can go through Parcel.writeByte; setRenewable stores 1 or 0, and
     * isRenewable treats only 1 as true.
     */
    private byte renewable;

    private String description;

    private int daysPeriod;

    /**
     * Crosses the parcel as a plain decimal string and is rebuilt with new BigDecimal, so a price
     * of 9.90 keeps its scale of 2 after the round trip. writeToParcel calls toPlainString on it,
     * so it must be set before the object is parcelled.
     */
    private BigDecimal price;

    private String remoteId;

    private byte active;

    private long categoryId;

    private String categoryName;

    private long accountStatementConceptId;

    private String prepayBondTypeClass;

    private String prepayBondTypeClassName;

    /**
     * Written with writeTypedList and rebuilt with createTypedArrayList using
     * PrepayBondTypeDetailData.CREATOR, so every element must be a PrepayBondTypeDetailData.
     */
    private ArrayList<PrepayBondTypeDetailData> prepayBondTypeDetailData;

    private ArrayList<PrepayBondTypeRateClassData> prepayBondTypeRateClassData;

    private long orderId;

    private byte contracted;

    private BigDecimal taxApplicationPercentValue;

    private String taxTypeName;

    /**
     * firstRenewalCost and secondRenewalCost, like price, cross the parcel as plain decimal
     * strings and must be set before writeToParcel runs.
     */
    private BigDecimal firstRenewalCost;

    private BigDecimal secondRenewalCost;



    /**
     * Reads the fields back in the sequence writeToParcel wrote them. The parcel carries no field
     * tags, so one read out of step shifts every later value, for example reading a long where a
     * string was written.
     */
    protected PrepayBondTypeData(Parcel in) {
        id = in.readLong();
        name = in.readString();
        renewable = in.readByte();
        description = in.readString();
        daysPeriod = in.readInt();
        price = new BigDecimal(in.readString());
        remoteId = in.readString();
        active = in.readByte();
        categoryId = in.readLong();
        categoryName = in.readString();
        accountStatementConceptId = in.readLong();
        prepayBondTypeClass = in.readString();
        prepayBondTypeClassName = in.readString();
        prepayBondTypeDetailData = in.createTypedArrayList(PrepayBondTypeDetailData.CREATOR);
        prepayBondTypeRateClassData = in.createTypedArrayList(PrepayBondTypeRateClassData.CREATOR);
        orderId = in.readLong();
        contracted = in.readByte();
        // taxTypeName is read before taxApplicationPercentValue to match the write order, not the
        // order the fields are declared in.
        taxTypeName = in.readString();
        taxApplicationPercentValue = new BigDecimal(in.readString());
        firstRenewalCost = new BigDecimal(in.readString());
        secondRenewalCost = new BigDecimal(in.readString());
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel, nor into the nested
     * lists.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them. A new field needs a write
     * here and a read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeByte(renewable);
        parcel.writeString(description);
        parcel.writeInt(daysPeriod);
        // toPlainString avoids exponent notation, so a value such as 1E+3 is written as 1000,
        // which the reading side parses with new BigDecimal.
        parcel.writeString(price.toPlainString());
        parcel.writeString(remoteId);
        parcel.writeByte(active);
        parcel.writeLong(categoryId);
        parcel.writeString(categoryName);
        parcel.writeLong(accountStatementConceptId);
        parcel.writeString(prepayBondTypeClass);
        parcel.writeString(prepayBondTypeClassName);
        parcel.writeTypedList(prepayBondTypeDetailData);
        parcel.writeTypedList(prepayBondTypeRateClassData);
        parcel.writeLong(orderId);
        parcel.writeByte(contracted);
        parcel.writeString(taxTypeName);
        parcel.writeString(taxApplicationPercentValue.toPlainString());
        parcel.writeString(firstRenewalCost.toPlainString());
        parcel.writeString(secondRenewalCost.toPlainString());
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<PrepayBondTypeData> CREATOR = new Creator<PrepayBondTypeData>() {
        @Override
        public PrepayBondTypeData createFromParcel(Parcel in) {
            return new PrepayBondTypeData(in);
        }

        @Override
        public PrepayBondTypeData[] newArray(int size) {
            return new PrepayBondTypeData[size];
        }
    };

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Any stored byte other than 1 reads as false; the setter only ever stores 1 or 0.
     */
    public boolean isRenewable() {
        return renewable == 1;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = (byte) (renewable ? 1 : 0);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDaysPeriod() {
        return daysPeriod;
    }

    public void setDaysPeriod(int daysPeriod) {
        this.daysPeriod = daysPeriod;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public boolean isActive() {
        return active == 1;
    }

    public void setActive(boolean active) {
        this.active = (byte) (active ? 1 : 0);
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getAccountStatementConceptId() {
        return this.accountStatementConceptId;
    }

    public void setAccountStatementConceptId(long accountStatementConceptId) {
        this.accountStatementConceptId = accountStatementConceptId;
    }

    public String getPrepayBondTypeClass() {
        return this.prepayBondTypeClass;
    }

    public void setPrepayBondTypeClass(String prepayBondTypeClass) {
        this.prepayBondTypeClass = prepayBondTypeClass;
    }

    public String getPrepayBondTypeClassName() {
        return prepayBondTypeClassName;
    }

    public void setPrepayBondTypeClassName(String prepayBondTypeClassName) {
        this.prepayBondTypeClassName = prepayBondTypeClassName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are what writeToParcel
     * later writes.
     */
    public ArrayList<PrepayBondTypeDetailData> getPrepayBondTypeDetailData() {
        return this.prepayBondTypeDetailData;
    }

    public void setPrepayBondTypeDetailData(ArrayList<PrepayBondTypeDetailData> prepayBondTypeDetailData) {
        this.prepayBondTypeDetailData = prepayBondTypeDetailData;
    }

    public ArrayList<PrepayBondTypeRateClassData> getPrepayBondTypeRateClassData() {
        return prepayBondTypeRateClassData;
    }

    public void setPrepayBondTypeRateClassData(ArrayList<PrepayBondTypeRateClassData> prepayBondTypeRateClassData) {
        this.prepayBondTypeRateClassData = prepayBondTypeRateClassData;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public boolean isContracted() {
        return contracted == 1;
    }

    public void setContracted(boolean contracted) {
        this.contracted = (byte) (contracted ? 1 : 0);
    }

    public BigDecimal getTaxApplicationPercentValue() {
        return taxApplicationPercentValue;
    }

    public void setTaxApplicationPercentValue(BigDecimal taxApplicationPercentValue) {
        this.taxApplicationPercentValue = taxApplicationPercentValue;
    }

    public String getTaxTypeName() {
        return taxTypeName;
    }

    public void setTaxTypeName(String taxTypeName) {
        this.taxTypeName = taxTypeName;
    }

    public BigDecimal getFirstRenewalCost() {
        return firstRenewalCost;
    }

    public void setFirstRenewalCost(BigDecimal firstRenewalCost) {
        this.firstRenewalCost = firstRenewalCost;
    }

    public BigDecimal getSecondRenewalCost() {
        return secondRenewalCost;
    }

    public void setSecondRenewalCost(BigDecimal secondRenewalCost) {
        this.secondRenewalCost = secondRenewalCost;
    }


    /**
     * One entry of the bond's detail list, parcelled as unit type, size, name and unlimited flag
     * in that order. The outer class reads a list of these through CREATOR.
     */
    public static class PrepayBondTypeDetailData implements Parcelable {

        /**
         * Unit type strings for callers; this class never compares unitType against them.
         */
        public static final String VOICE = "VOICE";
        public static final String SMS = "SMS";
        public static final String GPRS = "GPRS";

        private String unitType;

        private long size;

        private String name;

        /**
         * Byte flag written with writeByte; setUnlimited stores 1 or 0.
         */
        private byte unlimited;

        public PrepayBondTypeDetailData() {}

        /**
         * Must read the four fields in the order writeToParcel writes them, or the outer class's
         * list read falls out of step.
         */
        protected PrepayBondTypeDetailData(Parcel in) {
            unitType = in.readString();
            size = in.readLong();
            name = in.readString();
            unlimited = in.readByte();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(unitType);
            parcel.writeLong(size);
            parcel.writeString(name);
            parcel.writeByte(unlimited);
        }

        public static final Creator<PrepayBondTypeDetailData> CREATOR = new Creator<PrepayBondTypeDetailData>() {
            @Override
            public PrepayBondTypeDetailData createFromParcel(Parcel in) {
                return new PrepayBondTypeDetailData(in);
            }

            @Override
            public PrepayBondTypeDetailData[] newArray(int size) {
                return new PrepayBondTypeDetailData[size];
            }
        };

        public String getUnitType() {
            return unitType;
        }

        public void setUnitType(String unitType) {
            this.unitType = unitType;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Only a stored 1 yields true; a new instance holds the default 0 and reads as false.
         */
        public boolean isUnlimited() {
            boolean ret = false;
            if (this.unlimited==1)
                ret = true;
            return ret;
        }

        public void setUnlimited(boolean unlimited) {
            this.unlimited = (byte) (unlimited ? 1 : 0);
        }

    }

    /**
     * A rate class entry holding only an id and a name, parcelled in that order. It is rebuilt
     * through CREATOR when the outer class reads its rate class list.
     */
    public static class PrepayBondTypeRateClassData implements Parcelable {

        private long id;

        private String name;


        public PrepayBondTypeRateClassData() {
        }

        protected PrepayBondTypeRateClassData(Parcel in) {
            id = in.readLong();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeString(name);
        }

        public static final Creator<PrepayBondTypeRateClassData> CREATOR = new Creator<PrepayBondTypeRateClassData>() {
            @Override
            public PrepayBondTypeRateClassData createFromParcel(Parcel in) {
                return new PrepayBondTypeRateClassData(in);
            }

            @Override
            public PrepayBondTypeRateClassData[] newArray(int size) {
                return new PrepayBondTypeRateClassData[size];
            }
        };

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
