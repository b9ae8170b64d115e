/*
 * Holds one call detail entry and carries it across Android components as a Parcelable. Both the
 * Parcel constructor and CREATOR go through readFromParcel, which must read the same ten values in
 * the same order that writeToParcel writes them. That parcel order puts initHour before cost,
 * unlike the field declarations. Fields are package-private, so other classes in this package can
 * set them directly without the setters.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CallDetailItemData implements Parcelable{

	String customerNumber;
	String destinationNumber;
	int    units;
	long   date;
	/**
	 * Boxed Double, so it can be null in memory, while the Parcel format stores it as a primitive
	 * double.
	 */
	Double cost;
	String initHour;
	String type;
	int roaming;
	String description;
	String ratePlan;
		
	public CallDetailItemData() {
		
		
	}
	
	public CallDetailItemData(Parcel source)
	{
		readFromParcel(source);
	}
	
	public static final Parcelable.Creator<CallDetailItemData> CREATOR =
		    new Parcelable.Creator<CallDetailItemData>() 
		{
		        public CallDetailItemData createFromParcel(Parcel in) 
		        {
		        	return new CallDetailItemData(in);
		        }
		
		        public CallDetailItemData[] newArray(int size) 
		        {
		            return new CallDetailItemData[size];
		        }
		};

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDestinationNumber() {
		return destinationNumber;
	}

	public void setDestinationNumber(String destinationNumber) {
		this.destinationNumber = destinationNumber;
	}

	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getInitHour() {
		return initHour;
	}

	public void setInitHour(String initHour) {
		this.initHour = initHour;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public int getRoaming() {
		return roaming;
	}

	public void setRoaming(int roaming) {
		this.roaming = roaming;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getRatePlan() {
		return ratePlan;
	}

	public void setRatePlan(String ratePlan) {
		this.ratePlan = ratePlan;
	}
	
	/**
	 * Public, so an existing instance can be refilled from a Parcel. The read order is string,
	 * string, int, long, string, double, string, int, string, string, matching writeToParcel;
	 * readDouble's result is autoboxed into cost.
	 */
	public void readFromParcel(Parcel in) 
	{
		customerNumber    = in.readString();
		destinationNumber = in.readString();
		units             = in.readInt();
		date              = in.readLong();
		initHour          = in.readString();
		cost              = in.readDouble();
		type              = in.readString();
		roaming           = in.readInt();
		description       = in.readString();
		ratePlan          = in.readString();

	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(customerNumber);
		out.writeString(destinationNumber);
		out.writeInt(units);
		out.writeLong(date);
		out.writeString(initHour);
		// writeDouble takes a primitive, so cost is unboxed here and must be non-null before the
		// object is written.
		out.writeDouble(cost);
		out.writeString(type);
		out.writeInt(roaming);
		out.writeString(description);
		out.writeString(ratePlan);
	}

}
