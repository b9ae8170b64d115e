/*
 * Holds the amounts, date and identifiers of one invoice and moves them between components as a
 * Parcelable. readFromParcel is the single reading path, used by the Parcel constructor that
 * CREATOR calls. writeToParcel writes the same ten values in the same order. The money amounts are
 * boxed Doubles but are parcelled as primitive doubles.
 */
package es.melretra.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos de una factura
 */
public class InvoiceDetailItemData implements Parcelable
{
    String billingEntityName;
    Double amountToPay;
    Double discountAfterTotal;
    /**
     * Stored as a raw long and parcelled with writeLong; the class does not interpret it.
     */
    long invoiceDate;
    Double invoiceRetentions;
    Double invoiceSubtotal;
    Double invoiceTaxes;
    Double invoiceTotal;
    String invoiceId;
    String customerName;

    /**
     * Leaves every Double field null, so the setters must fill them all before the object is
     * parcelled.
     */
    public InvoiceDetailItemData() {

    }

    public InvoiceDetailItemData(Parcel in) {

        readFromParcel(in);
    }

    public Double getAmountToPay()
    {
        return amountToPay;
    }

    public void setAmountToPay(Double value)
    {
        amountToPay = value;
    }

    public String getBillingEntityName()
    {
        return billingEntityName;
    }

    public void setBillingEntityName(String value)
    {
        billingEntityName = value;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName(String value)
    {
        customerName = value;
    }

    public Double getDiscountAfterTotal()
    {
        return discountAfterTotal;
    }

    public void setDiscountAfterTotal(Double value)
    {
        discountAfterTotal = value;
    }

    public long getInvoiceDate()
    {
        return invoiceDate;
    }

    public void setInvoiceDate(long value)
    {
        invoiceDate = value;
    }

    public String getInvoiceId()
    {
        return invoiceId;
    }

    public void setInvoiceId(String value)
    {
        invoiceId = value;
    }

    public Double getInvoiceRetentions()
    {
        return invoiceRetentions;
    }

    public void setInvoiceRetentions(Double value)
    {
        invoiceRetentions = value;
    }

    public Double getInvoiceSubtotal()
    {
        return invoiceSubtotal;
    }

    public void setInvoiceSubtotal(Double value)
    {
        invoiceSubtotal = value;
    }

    public Double getInvoiceTaxes()
    {
        return invoiceTaxes;
    }

    public void setInvoiceTaxes(Double value)
    {
        invoiceTaxes = value;
    }

    public Double getInvoiceTotal()
    {
        return invoiceTotal;
    }

    public void setInvoiceTotal(Double value)
    {
        invoiceTotal = value;
    }

    /**
     * Public, so it can also refill an existing instance. Reads follow writeToParcel's order,
     * which is alphabetical by field name rather than the declaration order above, so a change to
     * one list must be mirrored in the other. After reading, no amount is null, because readDouble
     * returns a primitive that is boxed on assignment.
     */
    public void readFromParcel(Parcel in) {
        amountToPay = in.readDouble();
        billingEntityName = in.readString();
        customerName = in.readString();
        discountAfterTotal = in.readDouble();
        invoiceDate = in.readLong();
        invoiceId = in.readString();
        invoiceRetentions = in.readDouble();
        invoiceSubtotal = in.readDouble();
        invoiceTaxes = in.readDouble();
        invoiceTotal = in.readDouble();
    }

    public static final Parcelable.Creator<InvoiceDetailItemData> CREATOR = new Parcelable.Creator<InvoiceDetailItemData>() {

        public InvoiceDetailItemData createFromParcel(Parcel in) {
            return new InvoiceDetailItemData(in);
        }

        public InvoiceDetailItemData[] newArray(int size) {
            return new InvoiceDetailItemData[size];
        }
    };

    public int describeContents() {

        return 0;
    }

    /**
     * Each Double is unboxed for writeDouble, so a null amount throws NullPointerException here
     * before the values after it are written.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeDouble(amountToPay);
        dest.writeString(billingEntityName);
        dest.writeString(customerName);
        dest.writeDouble(discountAfterTotal);
        dest.writeLong(invoiceDate);
        dest.writeString(invoiceId);
        dest.writeDouble(invoiceRetentions);
        dest.writeDouble(invoiceSubtotal);
        dest.writeDouble(invoiceTaxes);
        dest.writeDouble(invoiceTotal);
    }
}
