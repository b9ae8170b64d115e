/*
 * Holds one automatic top-up subscription as plain fields and moves it between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must keep the same fifteen-value order
 * and types, because a Parcel has no field names and each read takes the next value of the
 * expected type. CREATOR is the static hook Android uses to rebuild instances and arrays. Dates
 * stay as unparsed strings and amounts as doubles, and no setter validates its input.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AutomaticTopUpSubscriptionData implements Parcelable
{
	/**
	 * Distinct public int codes 1, 2 and 3, one for each limit kind; nothing in this class stores
	 * or compares them.
	 */
	public static final int LIMIT_BY_WEEK      = 1;
    public static final int LIMIT_BY_MONTH     = 2;
    public static final int LIMIT_BY_THRESHOLD = 3;

	private long   automaticTopUpSubscriptionId;
    private String startDate;
    private String endDate;
    private double amount;
    private double balanceLimit;
    private int    monthDay;
    private int   weekDay;
    private long   automaticTopUpStatusId;
    private long   paymentMethodId;
    private String paymentMethodName;
    private long   automaticTopUpTypeId;
    private String automaticTopUpTypeName;
    private String lastTopUpDate;
    private String nextTopUpDate;
    private double monthlyRisk;
		
	/**
	 * Leaves numbers at zero and strings null until setters run; such an object can still be
	 * written, because Parcel.writeString accepts null and readString returns it.
	 */
	public AutomaticTopUpSubscriptionData() 
	{
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: long, two strings, two doubles, two ints,
	 * two longs, string, long, three strings, double. For example, swapping amount and
	 * balanceLimit in only one of the two methods silently exchanges their values on the receiving
	 * side, and widening weekDay to long in only one of them shifts every later read.
	 */
	public AutomaticTopUpSubscriptionData(Parcel source)
	{
		automaticTopUpSubscriptionId = source.readLong();
		startDate                    = source.readString();
        endDate                      = source.readString();
        amount                       = source.readDouble();
        balanceLimit                 = source.readDouble();
        monthDay                     = source.readInt();
        weekDay                      = source.readInt();
        automaticTopUpStatusId       = source.readLong();
        paymentMethodId              = source.readLong();
        paymentMethodName            = source.readString();
        automaticTopUpTypeId         = source.readLong();
        automaticTopUpTypeName       = source.readString();
        lastTopUpDate                = source.readString();
        nextTopUpDate                = source.readString();
        monthlyRisk                  = source.readDouble();
	}
	
	/**
	 * Required by the Parcelable contract: Android looks up this static field to unmarshal
	 * instances, and newArray allocates typed arrays of the requested size.
	 */
	public static final Parcelable.Creator<AutomaticTopUpSubscriptionData> CREATOR =
		    new Parcelable.Creator<AutomaticTopUpSubscriptionData>() 
		{
		        public AutomaticTopUpSubscriptionData createFromParcel(Parcel in) 
		        {
		            return new AutomaticTopUpSubscriptionData(in);
		        }
		
		        public AutomaticTopUpSubscriptionData[] newArray(int size) 
		        {
		            return new AutomaticTopUpSubscriptionData[size];
		        }
		};
	
	/**
	 * Zero means no file descriptors are among the parcelled values.
	 */
	@Override
	public int describeContents() 
	{
		
		return 0;
	}

	/**
	 * The flags argument is not used. Each field is written as one primitive or string, in the
	 * fixed order read back by the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(automaticTopUpSubscriptionId);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeDouble(amount);
		dest.writeDouble(balanceLimit);
		dest.writeInt(monthDay);
		dest.writeInt(weekDay);	
		dest.writeLong(automaticTopUpStatusId);
		dest.writeLong(paymentMethodId);
		dest.writeString(paymentMethodName);
		dest.writeLong(automaticTopUpTypeId);
		dest.writeString(automaticTopUpTypeName);
		dest.writeString(lastTopUpDate);
		dest.writeString(nextTopUpDate);
		dest.writeDouble(monthlyRisk);
	}

	public long getAutomaticTopUpSubscriptionId() {
		return automaticTopUpSubscriptionId;
	}

	public void setAutomaticTopUpSubscriptionId(long automaticTopUpSubscriptionId) {
		this.automaticTopUpSubscriptionId = automaticTopUpSubscriptionId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBalanceLimit() {
		return balanceLimit;
	}

	public void setBalanceLimit(double balanceLimit) {
		this.balanceLimit = balanceLimit;
	}

	public int getMonthDay() {
		return monthDay;
	}

	/**
	 * No range check: any int is stored as given, including values outside a calendar month.
	 */
	public void setMonthDay(int monthDay) {
		this.monthDay = monthDay;
	}

	public int getWeekDay() {
		return weekDay;
	}

	/**
	 * Stores any int unchecked; no weekday numbering is enforced here.
	 */
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public long getAutomaticTopUpStatusId() {
		return automaticTopUpStatusId;
	}

	public void setAutomaticTopUpStatusId(long automaticTopUpStatusId) {
		this.automaticTopUpStatusId = automaticTopUpStatusId;
	}

	public long getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(long paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	public long getAutomaticTopUpTypeId() {
		return automaticTopUpTypeId;
	}

	public void setAutomaticTopUpTypeId(long automaticTopUpTypeId) {
		this.automaticTopUpTypeId = automaticTopUpTypeId;
	}

	public String getAutomaticTopUpTypeName() {
		return automaticTopUpTypeName;
	}

	public void setAutomaticTopUpTypeName(String automaticTopUpTypeName) {
		this.automaticTopUpTypeName = automaticTopUpTypeName;
	}

	public String getLastTopUpDate() {
		return lastTopUpDate;
	}

	public void setLastTopUpDate(String lastTopUpDate) {
		this.lastTopUpDate = lastTopUpDate;
	}

	public String getNextTopUpDate() {
		return nextTopUpDate;
	}

	public void setNextTopUpDate(String nextTopUpDate) {
		this.nextTopUpDate = nextTopUpDate;
	}

	public double getMonthlyRisk() {
		return monthlyRisk;
	}

	/**
	 * monthlyRisk is the last value written and read, so a new field must be appended after it in
	 * both the writer and the Parcel constructor.
	 */
	public void setMonthlyRisk(double monthlyRisk) {
		this.monthlyRisk = monthlyRisk;
	}
}
