/*
 * Carries one customer's profile between Android components as a Parcelable: identity, price plan,
 * phone line, contact details, postal address, birth date, nationality, language, account and
 * remote status. writeToParcel flattens the fields in a fixed sequence. The Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, and the address and account
 * travel as nested Parcelables. The class keeps no checks of its own, and every setter stores its
 * argument as given.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos del cliente
 */
public class CustomerData implements Parcelable {
    /**
     * Status ids 1 to 6 pair by suffix with the REMOTE_STATUS_NAME_ strings below.
     * customerRemoteStatusId and customerRemoteStatusName are plain fields, and nothing here keeps
     * them consistent with each other or with these constants.
     */
    public static final int REMOTE_STATUS_ID_PENDING = 1;
    public static final int REMOTE_STATUS_ID_ACTIVE = 2;
    public static final int REMOTE_STATUS_ID_TERMINATED = 3;
    public static final int REMOTE_STATUS_ID_REJECTED = 4;
    public static final int REMOTE_STATUS_ID_PREACTIVE = 5;
    public static final int REMOTE_STATUS_ID_REGULATORY = 6;

    public static final String REMOTE_STATUS_NAME_PENDING = "PENDIENTE";
    public static final String REMOTE_STATUS_NAME_ACTIVE = "EST\u0411NDAR";
    public static final String REMOTE_STATUS_NAME_TERMINATED = "TERMINADO";
    public static final String REMOTE_STATUS_NAME_REJECTED = "RECHAZADO";
    public static final String REMOTE_STATUS_NAME_PREACTIVE = "PREACTIVO";
    public static final String REMOTE_STATUS_NAME_REGULATORY = "REGULATORIO";

    private String customerId;
    private String customerName;
    private String pricePlanId;
    private String pricePlan;
    private String msisdn;
    /**
     * Starts as a two-slot array of nulls, and its length matters. The Parcel constructor reads
     * into this same array, and Parcel.readStringArray(String[]) throws when the written length
     * differs. A parcel can therefore be read back only if the array written had exactly two
     * entries.
     */
    private String[] contactPhoneNumber = new String[2];
    private String contactEmail;
    private CustomerPostalAddressData customerPostalAddressData;
    private String birthdayDate;
    private String nationality;
    private String language;
    private AccountData accountData;
    private long customerRemoteStatusId;
    private String customerRemoteStatusName;

    public CustomerData() {
        super();
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel, with each read matching the
     * write at the same position. Adding, removing or reordering a field means changing both
     * methods together.
     */
    public CustomerData(Parcel in) {
        super();
        customerId = in.readString();
        customerName = in.readString();
        pricePlanId = in.readString();
        pricePlan = in.readString();
        msisdn = in.readString();
        in.readStringArray(contactPhoneNumber);
        contactEmail = in.readString();
        // The class loader lets the nested address type be resolved while unparceling; a null
        // written by writeParcelable comes back as null.
        customerPostalAddressData = in.readParcelable(CustomerPostalAddressData.class.getClassLoader());
        birthdayDate = in.readString();
        nationality = in.readString();
        language = in.readString();
        accountData = in.readParcelable(AccountData.class.getClassLoader());
        // Read as a long because the status id is written as a long, even though the id constants
        // are ints.
        customerRemoteStatusId = in.readLong();
        customerRemoteStatusName = in.readString();
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to build each object and
     * newArray to size typed arrays.
     */
    public static final Creator<CustomerData> CREATOR = new Creator<CustomerData>() {
        public CustomerData createFromParcel(Parcel in) {
            return new CustomerData(in);
        }

        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(pricePlanId);
        dest.writeString(pricePlan);
        dest.writeString(msisdn);
        // Writes the array's length followed by its entries, which is what the constructor's read
        // into the fixed two-slot array expects.
        dest.writeStringArray(contactPhoneNumber);
        dest.writeString(contactEmail);
        dest.writeParcelable(customerPostalAddressData, flags);
        dest.writeString(birthdayDate);
        dest.writeString(nationality);
        dest.writeString(language);
        dest.writeParcelable(accountData, flags);
        dest.writeLong(customerRemoteStatusId);
        dest.writeString(customerRemoteStatusName);
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String value) {
        customerId = value;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPricePlanId() {
        return pricePlanId;
    }

    public void setPricePlanId(String pricePlanId) {
        this.pricePlanId = pricePlanId;
    }

    public String getPricePlan() {
        return pricePlan;
    }

    public void setPricePlan(String pricePlan) {
        this.pricePlan = pricePlan;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object.
     */
    public String[] getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String[] contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public CustomerPostalAddressData getCustomerPostalAddressData() {
        return customerPostalAddressData;
    }

    public void setCustomerPostalAddressData(CustomerPostalAddressData customerPostalAddressData) {
        this.customerPostalAddressData = customerPostalAddressData;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public AccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(AccountData accountData) {
        this.accountData = accountData;
    }

    public long getCustomerRemoteStatusId() {
        return customerRemoteStatusId;
    }

    public void setCustomerRemoteStatusId(long customerRemoteStatusId) {
        this.customerRemoteStatusId = customerRemoteStatusId;
    }

    public String getCustomerRemoteStatusName() {
        return customerRemoteStatusName;
    }

    public void setCustomerRemoteStatusName(String customerRemoteStatusName) {
        this.customerRemoteStatusName = customerRemoteStatusName;
    }
}
