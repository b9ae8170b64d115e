/*
 * Fetches the automatic top-up subscription of one phone number from the customer SOAP service and
 * maps it onto an AutomaticTopUpSubscriptionData. The request carries only the Msisdn, and the
 * first element of the response is read field by field. Fields read without a hasProperty check
 * must be present and parse as numbers. Optional fields are copied only when sent, so absent ones
 * keep the DTO's defaults. Dates come back as XML dates and are stored as day-month-year text.
 */
package es.melretra.webservices;

import es.melretra.core.IAutomaticTopUpService;
import es.melretra.dto.AutomaticTopUpSubscriptionData;
import es.melretra.utils.DateFunctions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class AutomaticTopUpService implements IAutomaticTopUpService {

	@Override
	public AutomaticTopUpSubscriptionData findAutomaticTopUpSubscription(String msisdn)
			throws IOException, XmlPullParserException {
		
		// The operation name is appended straight to the base action, so a base given through the
		// system-property override in Connections must end with its own separator.
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetAutomaticTopUpSubscription";
		
		// SimpleDateFormat is not thread-safe, so a new one is built on every call. It uses the
		// default locale, so the month abbreviation, as in "05-Mar-2014", follows that locale.
		DateFormat newdf = new SimpleDateFormat("dd-MMM-yyyy");
		SimpleDateFormat newdf2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
		
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		// Action, customer namespace, customer endpoint and the request name are all resolved on
		// each call, so a changed system property takes effect on the next request.
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetAutomaticTopUpSubscriptionRequest");
		AutomaticTopUpSubscriptionData automaticTopUpSubscriptionData = new AutomaticTopUpSubscriptionData();
		
		//Introducir MSISDN como parametro de entrada
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(msisdn);
        propertyInfo.add(propertyMSISDN);
		
		// Index 0 holds the subscription object. An empty response makes elementAt throw
		// ArrayIndexOutOfBoundsException, not return null.
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		SoapObject suscriptionData = response.elementAt(0);
		
		// These eight fields are read without a presence check and parsed with
		// parseLong/parseDouble. Text that is not numeric throws NumberFormatException, and the
		// caller gets no partial result.
		automaticTopUpSubscriptionData.setAutomaticTopUpSubscriptionId(Long.parseLong(suscriptionData.getProperty("Id").toString()));
		automaticTopUpSubscriptionData.setAmount(Double.parseDouble(suscriptionData.getProperty("Amount").toString()));
		automaticTopUpSubscriptionData.setAutomaticTopUpStatusId(Long.parseLong(suscriptionData.getProperty("AutomaticTopUpStatusId").toString()));
		automaticTopUpSubscriptionData.setPaymentMethodId(Long.parseLong(suscriptionData.getProperty("PaymentMethodId").toString()));
		automaticTopUpSubscriptionData.setPaymentMethodName(suscriptionData.getProperty("PaymentMethodName").toString());
		automaticTopUpSubscriptionData.setAutomaticTopUpTypeId(Long.parseLong(suscriptionData.getProperty("AutomaticTopUpTypeId").toString()));
		automaticTopUpSubscriptionData.setAutomaticTopUpTypeName(suscriptionData.getProperty("AutomaticTopUpTypeName").toString());
		automaticTopUpSubscriptionData.setMonthlyRisk(Double.parseDouble(suscriptionData.getProperty("MonthlyRisk").toString()));
				
		// Each date is converted from the XML form and formatted without its time, so
		// "2014-03-05T10:00:00" is stored as "05-Mar-2014".
		if (suscriptionData.hasProperty("StartDate")){
			Date d = DateFunctions.ConvertFromXMLGregorianToDate(suscriptionData.getProperty("StartDate").toString());
			automaticTopUpSubscriptionData.setStartDate(newdf.format(d));
		}
			
		if (suscriptionData.hasProperty("EndDate")){
			Date d = DateFunctions.ConvertFromXMLGregorianToDate(suscriptionData.getProperty("EndDate").toString());
			automaticTopUpSubscriptionData.setEndDate(newdf.format(d));
		}
			
		// The numeric optional fields are set only when present, so a missing WeekDay or MonthDay
		// is left unset instead of being turned into zero.
		if (suscriptionData.hasProperty("BalanceLimit"))
			automaticTopUpSubscriptionData.setBalanceLimit(Double.parseDouble(suscriptionData.getProperty("BalanceLimit").toString()));
		if (suscriptionData.hasProperty("WeekDay"))
			automaticTopUpSubscriptionData.setWeekDay(Integer.parseInt(suscriptionData.getProperty("WeekDay").toString()));
		if (suscriptionData.hasProperty("MonthDay"))
			automaticTopUpSubscriptionData.setMonthDay(Integer.parseInt(suscriptionData.getProperty("MonthDay").toString()));
		if (suscriptionData.hasProperty("LastTopUpDate")){
			Date d = DateFunctions.ConvertFromXMLGregorianToDate(suscriptionData.getProperty("LastTopUpDate").toString());
			automaticTopUpSubscriptionData.setLastTopUpDate(newdf.format(d));
		}
			
			if (suscriptionData.hasProperty("NextTopUpDate")){
				Date d = DateFunctions.ConvertFromXMLGregorianToDate(suscriptionData.getProperty("NextTopUpDate").toString());
				automaticTopUpSubscriptionData.setNextTopUpDate(newdf.format(d));
			}
			
	
		return automaticTopUpSubscriptionData;
		
		
	}

}
